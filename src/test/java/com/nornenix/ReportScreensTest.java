/*
 * Signs in as the seed retailer, opens screens from a home-grid tile or from the AEPS home's menu,
 * and checks the rows those screens list against fixed expected strings. Each list is read with
 * rows, which lays the list out over and over until children appear, and with text, which reads
 * one TextView of a row. The receipt and complaint test swaps WebView and PrintManager for
 * ReceiptWebView and ReceiptPrinter. These keep the loaded receipt HTML and the print job name in
 * static fields, so the test clears ReceiptPrinter.job and waits for it to be set again after each
 * print. Registered complaints are checked against the rows StubServer recorded in billcomplaints.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenranex.HomePage;
import com.zenranex.ScreenTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stub.server.StubServer;

/** The AEPS module's report and category screens, reached from NPHomePage's menu, and the complaint status. */
public class ReportScreensTest extends ScreenTestBase {

    @Test
    @Config(shadows = {ReceiptWebView.class, ReceiptPrinter.class})
    public void utilityReportReceiptAndComplaint() {
        // ReceiptPrinter.job is static and outlives a test, so it is cleared here; otherwise the
        // first waitFor below could pass on a job left from an earlier run.
        ReceiptPrinter.job = null;
        NPHomePage np = aepsHome();
        Activity report = openMenu(np, R.string.utilityreport);
        List<View> rows = rows(report.findViewById(R.id.np_rvreport));
        assertEquals(2, rows.size());
        assertEquals("UT902", text(rows.get(0), R.id.nps_tranid));
        assertEquals("Failed", text(rows.get(0), R.id.nps_trnstatus));
        // The failed row hides its receipt button, so only the paid row at index 1 is used for the
        // receipt and complaint steps.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.nps_btn_show).getVisibility());
        View paid = rows.get(1);
        assertEquals("UT901 Electricity 170012345678 1240.00 Bill paid", text(paid, R.id.nps_tranid) + " "
                + text(paid, R.id.nps_trnsername) + " " + text(paid, R.id.nps_tcusno) + " "
                + text(paid, R.id.nps_trn_amount) + " " + text(paid, R.id.nps_trnstmsg));

        // Receipt with a charge of 10: printed from the receipt page. A charge that is no number counts as none.
        paid.findViewById(R.id.nps_btn_show).performClick();
        // The newest dialog is the charge prompt opened by the row's show button; its et_amt and
        // downlaod_btn are reused for both prints.
        Dialog charge = ShadowDialog.getLatestDialog();
        ((TextView) charge.findViewById(R.id.et_amt)).setText(".");
        // With "." the receipt must still carry the bill amount unchanged, 1240.00.
        charge.findViewById(R.id.downlaod_btn).performClick();
        waitFor("the receipt printed", () -> ReceiptPrinter.job != null);
        assertTrue(ReceiptWebView.html.contains("1240.00"));
        // Cleared again so the next wait only ends on the second print, not on the first one's job
        // name.
        ReceiptPrinter.job = null;
        ((TextView) charge.findViewById(R.id.et_amt)).setText("10");
        charge.findViewById(R.id.downlaod_btn).performClick();
        waitFor("the receipt printed", () -> ReceiptPrinter.job != null);
        assertTrue(ReceiptWebView.html.contains("Maharashtra State Electricity"));
        // The charge is added to the bill: 1240.00 + 10 gives 1250.0, written with one decimal
        // place, unlike the two-decimal row amount.
        assertTrue(ReceiptWebView.html.contains("1250.0"));

        // Complaint on this row: reasons from the backend, registered against the row's transaction.
        paid.findViewById(R.id.npsimg_confirm).performClick();
        // The complaint dialog belongs to the row whose confirm image was tapped, which is why the
        // stored REFNO below is UT901 and not the AP9901 typed into et_tranrefid.
        Dialog complaint = ShadowDialog.getLatestDialog();
        ((TextView) complaint.findViewById(R.id.et_tranrefid)).setText("AP9901");
        ((TextView) complaint.findViewById(R.id.et_details)).setText("Amount taken twice");
        // Registered before the reasons have come: a reason is asked for.
        complaint.findViewById(R.id.btn_register).performClick();
        // The spinner has no reasons yet at this point, so registering is refused with this prompt
        // before any request is made.
        assertEquals("Please select complaint reason", messageAfter(complaint));
        // Kept so the next messageAfter looks only at dialogs shown after this prompt and does not
        // return it a second time.
        Dialog asked = ShadowDialog.getLatestDialog();
        Spinner reasons = complaint.findViewById(R.id.spiiner_desc);
        // Polls until the backend's five reasons fill the spinner; a count other than 5 makes the
        // wait time out.
        waitFor("the complaint reasons", () -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 5);
        reasons.setSelection(1);
        complaint.findViewById(R.id.btn_register).performClick();
        String registered = messageAfter(asked);
        // Index 1 is the row this registration is expected to write; the message must quote its
        // CMPID and the assigned biller.
        Map<String, String> row = StubServer.rows("billcomplaints").get(1);
        assertEquals("Complaint registered successfully\nComplaint Id : " + row.get("CMPID")
                + "\nComplaint Assigned : Maharashtra State Electricity", registered);
        // Spinner position 1 is stored as reason 2, and DESC keeps the typed details as they were
        // typed.
        assertEquals("UT901 2 Amount taken twice", row.get("REFNO") + " " + row.get("SREAS") + " " + row.get("DESC"));

        // Its status: the row's dialog again, on its status tab.
        paid.findViewById(R.id.npsimg_confirm).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        // The same dialog on its status tab: the radio button switches to it, and the complaint id
        // is then typed in.
        status.findViewById(R.id.complaint_rb).performClick();
        ((TextView) status.findViewById(R.id.et_complaintid)).setText(row.get("CMPID"));
        status.findViewById(R.id.btn_checkstatus).performClick();
        assertEquals("Complaint registered, under review\nComplaint Id : " + row.get("CMPID")
                + "\nComplaint Assigned : Maharashtra State Electricity", messageAfter(status));

        // The other utility report: the same screen asking for the other page.
        List<View> other = rows(launch(NPOtherUtilitytransactionReport.class).findViewById(R.id.np_rvreport));
        // The other utility report lists a single row, UT903, which does not appear in the first
        // report.
        assertEquals(1, other.size());
        assertEquals("UT903", text(other.get(0), R.id.nps_tranid));
    }

    @Test
    public void utilityCategoryOpensItsService() {
        NPHomePage np = aepsHome();
        Activity categories = openMenu(np, R.string.utility);
        List<View> tiles = rows(categories.findViewById(R.id.np_rvreport));
        // Six category tiles; the first, Electricity, leads to NPUtilityService with sertype "1".
        assertEquals(6, tiles.size());
        assertEquals("Electricity", text(tiles.get(0), R.id.item_text));
        tiles.get(0).performClick();
        // Picking a category finishes the category screen instead of leaving it on the back stack.
        assertTrue(categories.isFinishing());
        Intent service = shadowOf(categories).getNextStartedActivity();
        assertEquals(NPUtilityService.class.getName(), service.getComponent().getClassName());
        assertEquals("1", service.getStringExtra("sertype"));

        // The pagenm extra set to the otherutility string makes the same screen lead to
        // NPOtherUtilityService; the tile at index 5 sends sertype "6", so in both cases checked
        // here sertype is the position plus one.
        Activity other = launch(NPUtilityCategory.class, new Intent().putExtra("pagenm", np.getString(R.string.otherutility)));
        rows(other.findViewById(R.id.np_rvreport)).get(5).performClick();
        Intent otherService = shadowOf(other).getNextStartedActivity();
        assertEquals(NPOtherUtilityService.class.getName(), otherService.getComponent().getClassName());
        assertEquals("6", otherService.getStringExtra("sertype"));
    }

    @Test
    public void settlementReportShowsTheMembersRows() {
        Activity report = openMenu(aepsHome(), R.string.np_settlemntrpt);
        List<View> rows = rows(report.findViewById(R.id.np_rvreport));
        assertEquals(2, rows.size());
        // The first row is S902 and the second S901; the row joins id, amount, status, mode,
        // charge and message with single spaces.
        assertEquals("S902 1500.00 Pending NEFT 2.50 In process", text(rows.get(0), R.id.txt_npsettid) + " "
                + text(rows.get(0), R.id.o_amount) + " " + text(rows.get(0), R.id.tstatus) + " "
                + text(rows.get(0), R.id.txt_nptrnmode) + " " + text(rows.get(0), R.id.txt_npcharge) + " "
                + text(rows.get(0), R.id.tstmsg));
        assertEquals("S901", text(rows.get(1), R.id.txt_npsettid));
    }

    @Test
    public void walletReportShowsTheMembersRows() {
        Activity report = openMenu(aepsHome(), R.string.walletreport);
        List<View> rows = rows(report.findViewById(R.id.np_rvreport));
        assertEquals(2, rows.size());
        assertEquals("W902 750.00 30012345678 Failed WB500102", text(rows.get(0), R.id.tranid) + " "
                + text(rows.get(0), R.id.o_amount) + " " + text(rows.get(0), R.id.tmobno) + " "
                + text(rows.get(0), R.id.tstatus) + " " + text(rows.get(0), R.id.tbrefno));
        assertEquals("W901", text(rows.get(1), R.id.tranid));
    }

    @Test
    public void complaintStatusRowsColouredByStatus() {
        // This screen is opened from the main home grid, not from the AEPS menu, and its list id
        // comes from the com.zenranex resources.
        Activity screen = openTile(signIn(RETAILER, RETAILER_PWD), com.zenranex.R.string.txt_complaint_status);
        List<View> rows = rows(screen.findViewById(com.zenranex.R.id.complaint_list));
        assertEquals(3, rows.size());
        assertEquals("C902 Balance Description :Top-up request OR901 pending Reply :Under process Pending",
                text(rows.get(0), R.id.c_id) + " " + text(rows.get(0), R.id.c_type) + " "
                        + text(rows.get(0), R.id.description) + " " + text(rows.get(0), R.id.reply) + " "
                        + text(rows.get(0), R.id.status));
        // Status sets the text colour: Pending is blue, Completed green and Rejected red, one row
        // of each.
        assertEquals(Color.BLUE, ((TextView) rows.get(0).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("C901 Completed", text(rows.get(1), R.id.c_id) + " " + text(rows.get(1), R.id.status));
        assertEquals(Color.GREEN, ((TextView) rows.get(1).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("C904 Rejected", text(rows.get(2), R.id.c_id) + " " + text(rows.get(2), R.id.status));
        assertEquals(Color.RED, ((TextView) rows.get(2).findViewById(R.id.status)).getCurrentTextColor());
    }

    /** Signs in as the seed retailer and opens the AEPS home through the "Live Service" tile. */
    private static NPHomePage aepsHome() {
        // The cast holds only if the Live Service tile starts NPHomePage; any other screen throws
        // ClassCastException here.
        return (NPHomePage) openTile(signIn(RETAILER, RETAILER_PWD), com.zenranex.R.string.lbl_livesevice);
    }

    /**
     * Builds each tile from the grid's adapter with getView instead of reading the grid's
     * children, compares its item_text with the title string, clicks the first match and returns
     * the screen it started; when no tile matches, it throws an AssertionError that names the
     * title.
     */
    private static Activity openTile(HomePage home, int title) {
        GridView grid = home.findViewById(com.zenranex.R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text(tile, R.id.item_text).equals(home.getString(title))) {
                tile.performClick();
                return followNext(home);
            }
        }
        throw new AssertionError("no home tile " + home.getString(title));
    }

    /**
     * Unlike openTile, this reads the menu's laid-out children through rows, then clicks the tile
     * whose label equals the title and follows to the screen it opens.
     */
    private static Activity openMenu(NPHomePage np, int title) {
        for (View tile : rows(np.findViewById(R.id.np_rvmenu))) {
            if (text(tile, R.id.item_text).equals(np.getString(title))) {
                tile.performClick();
                return followNext(np);
            }
        }
        throw new AssertionError("no menu tile " + np.getString(title));
    }

    /** The rows of a list once its reply has come (the screen lays them out). */
    static List<View> rows(ViewGroup list) {
        // Each poll measures the list 1080 px wide and at most 20000 px tall and lays it out,
        // because its rows appear as children only after a layout pass; rows that would fall below
        // that height are not in the result.
        waitFor("the rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.getChildCount() > 0;
        });
        // Copies only the children that are attached now, so a list of zero rows never gets here;
        // the wait above fails first.
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // row lacks the id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Keeps the receipt page and finishes loading it, as a device's WebView does. */
    @Implements(WebView.class)
    public static class ReceiptWebView extends ShadowWebView {
        /**
         * Static, so it holds the last page loaded by any WebView and is overwritten on each load.
         */
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            html = data;
            // The HTML is kept first, then the page-finished callbacks run at once, so a screen
            // that prints on page load goes on to print inside this call.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // Both callbacks are empty, so nothing is laid out or written; the test checks only
            // that a print job was asked for.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes o, PrintAttributes n, android.os.CancellationSignal c,
                                     LayoutResultCallback cb, android.os.Bundle b) {
                }

                @Override
                public void onWrite(android.print.PageRange[] p, android.os.ParcelFileDescriptor d,
                                    android.os.CancellationSignal c, WriteResultCallback cb) {
                }
            };
        }
    }

    /** The print service: records the job. */
    @Implements(PrintManager.class)
    public static class ReceiptPrinter {
        static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the job name is kept, and the method returns null, so a screen that used the
            // returned PrintJob would fail with NullPointerException.
            job = printJobName;
            return null;
        }
    }
}
