/*
 * Tests the fancy number screen, the fancy report and the reports menu, reusing RechargeTest's
 * home, tile, text and texts helpers. search picks an operator, types digits, taps Search and
 * waits for the list to get a new adapter. book confirms a row and waits for the answer, which
 * messageSince finds among the dialogs shown since the confirm. Results are checked against
 * StubServer balances and its fancybookings rows. The report tests pick a from date and a status
 * and read the rows of the report screen that each submit opens.
 */
package com.zenranex;

import static com.zenranex.RechargeTest.home;
import static com.zenranex.RechargeTest.text;
import static com.zenranex.RechargeTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.models.UserSession;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Fancy numbers, the fancy report and the reports menu. */
public class FancyTest extends ScreenTestBase {

    /** The rows' values of one column, scrolling each row into view. */
    private static String column(RecyclerView list, int id) {
        // Joins one column over every adapter position with single spaces, so an empty list gives
        // "".
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to before it is read, because a RecyclerView keeps view
            // holders only for rows near the screen and findViewHolderForAdapterPosition returns
            // null for the others.
            list.scrollToPosition(i);
            idle();
            values.append(text(list.findViewHolderForAdapterPosition(i).itemView, id)).append(' ');
        }
        return values.toString().trim();
    }

    /** Picks operator (spinner position), types the digits, taps Search and waits for the new list. */
    private static RecyclerView search(Activity screen, int operator, String digits) {
        ((Spinner) screen.findViewById(R.id.fncyoprList)).setSelection(operator);
        idle();
        ((TextView) screen.findViewById(R.id.pCustomermobile)).setText(digits);
        RecyclerView list = screen.findViewById(R.id.last_recharge);
        RecyclerView.Adapter<?> old = list.getAdapter();
        screen.findViewById(R.id.submit_fancy).performClick();
        // The wait ends only when the screen sets a different adapter object; a result shown by
        // refilling the old adapter would make it time out.
        waitFor("the new list", () -> list.getAdapter() != old);
        idle();
        return list;
    }

    /** Taps Book on a row and CONFIRM; returns the answer shown. */
    private static String book(RecyclerView list, int row, String confirmText) {
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.fancy_pay).performClick();
        // The confirm dialog's message lists operator, mobile and amount on three lines, as passed
        // in confirmText.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirmText, shadowOf(confirm).getMessage().toString());
        // The dialog count before the confirm is taken so messageSince skips the confirm and every
        // earlier dialog.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the answer", () -> messageSince(shownBefore) != null);
        return messageSince(shownBefore);
    }

    /** The newest message dialog shown after the first `shownBefore` dialogs and still showing (the list reload's progress dialog may come after it). */
    private static String messageSince(int shownBefore) {
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to shownBefore, skipping dismissed dialogs,
        // progress dialogs and dialogs without a message view; it returns null while no answer has
        // shown, so waitFor keeps polling.
        for (int i = shown.size() - 1; i >= shownBefore; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog) && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void bookFancyNumberFromHomeTile() {
        Activity screen = tile(home(RETAILER, RETAILER_PWD), R.string.fancynumber);
        RecyclerView list = screen.findViewById(R.id.last_recharge);
        waitFor("the first list", () -> list.getAdapter() != null);
        // Six numbers are listed before any search.
        assertEquals(6, list.getAdapter().getItemCount());

        // Operator position 1 with no digits lists three numbers; the one at index 1 is booked for
        // 350.00.
        search(screen, 1, "");
        assertEquals("9999900000 9898989898 9000090000", column(list, R.id.fancy_mobilenumber));
        String answer = book(list, 1, "Operator : Airtel\nMobile No : 9898989898\nAmount : 350.00");
        assertTrue(answer, answer.startsWith("Fancy number 9898989898 booked"));
        // After the booking, the list reloads with two rows, and the booked auto number 502 is
        // gone from between 501 and 503.
        waitFor("the refreshed list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("501 503", column(list, R.id.fancy_autonumber));
        // The member's balance after the 350.00 booking is 1150.00, and the newest booking row is
        // a Success for auto number 502.
        assertEquals("1150.00", StubServer.balanceOf(RETAILER));
        List<Map<String, String>> bookings = StubServer.rows("fancybookings");
        Map<String, String> booked = bookings.get(bookings.size() - 1);
        assertEquals(RETAILER + " 502 Success", booked.get("MEMBER") + " " + booked.get("ANO") + " " + booked.get("ST"));
    }

    /** One number found (a single object), none found (a message), and a booking the backend refuses. */
    @Test
    public void fancySearchShapesAndRefusedBooking() {
        Activity screen = tile(home(RETAILER2, RETAILER2_PWD), R.string.fancynumber);
        waitFor("the first list", () -> ((RecyclerView) screen.findViewById(R.id.last_recharge)).getAdapter() != null);
        // Operator position 3 with "7777" finds one number, sent back as a single object, which is
        // still shown as a one-row list.
        RecyclerView list = search(screen, 3, "7777");
        assertEquals("7777777777", column(list, R.id.fancy_mobilenumber));
        assertEquals("Jio", column(list, R.id.fancy_operator));

        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) screen.findViewById(R.id.pCustomermobile)).setText("12345");
        screen.findViewById(R.id.submit_fancy).performClick();
        // No match gives a message dialog, titled FancyNumber and with two spaces as shown,
        // instead of a new list, so search's adapter wait is not used here.
        assertEquals("FancyNumber  No fancy number available", messageAfter(before));

        // Booking 999.00 against a balance of 800.00 is refused, the balance stays at 800.00 and
        // no booking row is added.
        assertEquals("Insufficient balance. Your balance is Rs. 800.00",
                book(list, 0, "Operator : Jio\nMobile No : 7777777777\nAmount : 999.00"));
        assertEquals("800.00", StubServer.balanceOf(RETAILER2));
        assertEquals(3, StubServer.rows("fancybookings").size());
    }

    private static void pickDate(Activity screen, int view, LocalDate date) {
        screen.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so getMonthValue() - 1 is passed; a date in March
        // goes in as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Submits the report and returns the rows of the report screen it opens. */
    private static RecyclerView report(Activity screen) {
        screen.findViewById(R.id.btn_FancySubmit).performClick();
        // Each submit starts a fresh report screen, and followNext returns it so its list can be
        // read.
        RecyclerView rows = followNext(screen).findViewById(R.id.listfancy);
        idle();
        return rows;
    }

    @Test
    public void reportListOpensReportsAndTheirBackReturns() {
        Activity menu = tile(home(RETAILER, RETAILER_PWD), R.string.txt_reports);
        ListView reports = menu.findViewById(R.id.report_list);
        // The menu lists two reports, each followed by a newline as texts joins them.
        assertEquals("Top-up List\nFancy Report\n", RechargeTest.texts(reports));
        // Position 0 opens TopupList and position 1 opens FancyReport; back from either finishes
        // it and starts ReportList.
        for (int i = 0; i < 2; i++) {
            shadowOf(reports).performItemClick(i);
            Activity report = followNext(menu);
            assertEquals(i == 0 ? TopupList.class : FancyReport.class, report.getClass());
            report.onBackPressed();
            assertTrue(report.isFinishing());
            assertEquals(ReportList.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        }
        menu.onBackPressed();
        // Back from the reports menu starts HomePage.
        assertEquals(HomePage.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** The member's bookings in the range and status: several (array), one (object), none (message: empty list). */
    @Test
    public void fancyReportRowShapes() {
        Activity menu = tile(home(RETAILER, RETAILER_PWD), R.string.txt_reports);
        shadowOf((ListView) menu.findViewById(R.id.report_list)).performItemClick(1);
        Activity screen = followNext(menu);

        // A from date ten days back lists three bookings, one per status.
        pickDate(screen, R.id.setFancyFromdate, LocalDate.now().minusDays(10));
        RecyclerView rows = report(screen);
        assertEquals("F902 F901 F903", column(rows, R.id.fancy_autonumber));
        assertEquals("Pending Success Failed", column(rows, R.id.fancy_mnpstatus));
        assertEquals("Jio Airtel Airtel", column(rows, R.id.fancy_operator));

        ((Spinner) screen.findViewById(R.id.trn_status)).setSelection(1);
        rows = report(screen);
        assertEquals("F901", column(rows, R.id.fancy_autonumber));
        assertEquals("9988776655 250.00", column(rows, R.id.fancy_mobilenumber) + " " + column(rows, R.id.fancy_amount));

        // A from date one day back lists no bookings; the screen shows an empty list, not a
        // message.
        pickDate(screen, R.id.setFancyFromdate, LocalDate.now().minusDays(1));
        rows = report(screen);
        assertEquals(0, rows.getAdapter().getItemCount());
        Activity report = (Activity) rows.getContext();
        report.onBackPressed();
        // Back from the report screen sets RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertTrue(report.isFinishing());

        // the password was changed elsewhere: the refusal shows with no spinner left over it
        UserSession.setSmsPassword("old-password");
        // The session password no longer matches, so the report request is refused with Invalid
        // login under the FancyReport title.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_FancySubmit).performClick();
        assertEquals("FancyReport\nInvalid login", messageAfter(before));
        assertFalse(progressShowing());
    }
}
