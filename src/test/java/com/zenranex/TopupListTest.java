/*
 * Runs the distributor's TopupList screen: pick a member from the search suggestions, pick a range
 * in a two-picker dialog, submit, and read TopupListReport. openAsDistributor waits until home has
 * loaded the two members the search suggests, then launches the screen into the shared screen
 * field used by pickMember and pickRange. Dates are set and expected as days back from today using
 * Calendar, so results do not depend on the day the tests run. One test follows a result through
 * to the back step into ReportList; the other checks a refused range and an empty result.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** A member's top-ups between two dates, shown in TopupListReport. */
public class TopupListTest extends ScreenTestBase {

    private TopupList screen;

    /** The distributor's home loads its members (GetMemberList), which the search suggests. */
    private void openAsDistributor() {
        HomePage home = signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
        // loadMemberList with an empty filter returns both members only once GetMemberList has
        // been answered.
        waitFor("the member list", () -> home.loadMemberList(home, "").size() == 2);
        clearStarted();
        screen = launch(TopupList.class);
    }

    private void pickMember(String typed) {
        AutoCompleteTextView search = screen.findViewById(R.id.autoCompleteTextView2);
        search.setText(typed);
        // Filtering runs asynchronously, so the test waits for exactly one suggestion before
        // opening the drop-down.
        waitFor("the suggestions", () -> search.getAdapter().getCount() == 1);
        // a tap on the first suggestion in the drop-down
        search.showDropDown();
        // The drop-down popup is private to AutoCompleteTextView, so it is read by reflection
        // through the mPopup field and its list is clicked like a tap.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Opens the range picker, sets From (unless null) and To as days ago, then OK. */
    private void pickRange(Integer daysAgo, int daysAgoEnd) {
        screen.findViewById(R.id.FromToDate).performClick();
        screen.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("Datepickerdialog")).getDialog();
        List<DatePicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        set(pickers.get(1), daysAgoEnd);
        if (daysAgo != null) {
            set(pickers.get(0), daysAgo);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void set(DatePicker picker, int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Calendar handles month and year boundaries, so, for example, 10 days back from the third
        // of a month lands in the previous month.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static void collect(View view, List<DatePicker> found) {
        if (view instanceof DatePicker) {
            found.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String dmy(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Day and month are not zero-padded, and the month gets +1. For example, the fifth day of
        // the third month in year Y gives "5/3/Y".
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    @Test
    public void showsTheChosenMembersTopupsInTheRange() {
        openAsDistributor();
        pickMember("verm");
        assertEquals("Verma Telecom", ((TextView) screen.findViewById(R.id.autoCompleteTextView2)).getText().toString());
        pickRange(10, 0);
        // The range button's label shows From and To joined by " - ", both in day/month/year form.
        assertEquals(dmy(10) + " - " + dmy(0), ((TextView) screen.findViewById(R.id.FromToDate)).getText().toString());

        screen.findViewById(R.id.btn_ledgerSubmit).performClick();
        // Submitting starts the report and finishes TopupList.
        TopupListReport report = (TopupListReport) followNext(screen);
        assertTrue(screen.isFinishing());

        // T902 (2 days ago) is in the range, T903 (40 days ago) is not, nor T901 (another member)
        ListView rows = report.findViewById(R.id.topup_report_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        String shown = ((TextView) row.findViewById(R.id.desc)).getText().toString();
        assertTrue(shown, shown.startsWith("Verma Telecom (RT2002)\nOrder : "));
        assertTrue(shown, shown.contains("Amount : 1000.00\nMode : Voucher\nTop-up : "));

        report.onBackPressed();
        // Back from the report explicitly starts ReportList and finishes the report.
        Intent back = shadowOf(report).getNextStartedActivity();
        assertEquals(ReportList.class.getName(), back.getComponent().getClassName());
        assertTrue(report.isFinishing());
    }

    @Test
    public void refusedRangeAndEmptyListStayOnTheScreen() {
        openAsDistributor();
        pickMember("RT2002");
        // the picker's From (today) after its To: nothing is sent
        pickRange(null, 5);
        screen.findViewById(R.id.btn_ledgerSubmit).performClick();
        assertEquals("To date must not be before From date", dialogMessage());
        assertFalse(StubServer.requests().contains("GetTopupList"));

        // today only: the member had no top-up today
        Dialog refused = ShadowDialog.getLatestDialog();
        pickRange(0, 0);
        screen.findViewById(R.id.btn_ledgerSubmit).performClick();
        assertEquals("No record found", messageAfter(refused));
        // An empty result shows "No record found" and leaves TopupList open.
        assertFalse(screen.isFinishing());
    }
}
