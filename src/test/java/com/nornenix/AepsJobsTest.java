/*
 * Runs the AEPS screens end to end as a user would: each test opens a screen, taps its views,
 * answers the fingerprint-device intents through the base class helpers, and reads or taps the
 * dialogs that follow. The checks cover the screens and dialog texts, the stub server's request
 * log and its table rows, and the HTML pages captured by ReceiptPages, which the base class clears
 * before each test. Dialogs come in chains, so a test saves the current dialog before pressing its
 * button and then passes it to next(), which waits for a different one.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.common.AppUtils;
import com.zenranex.HomePage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** AEPS home, agent 2FA, AEPS and Aadhaar Pay, run as a user runs them against the stand-in. */
public class AepsJobsTest extends AepsTestBase {

    /** Home's live service, AEPS home, the agent's 2FA authentication, then AEPS opens. */
    @Test
    @SuppressWarnings("unchecked")
    public void liveServiceLeadsThroughTwoFactorToAeps() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        GridView tiles = home.findViewById(com.zenranex.R.id.gridView1);
        // Each grid tile's view is built from the adapter and the one labelled Live Service is
        // clicked; the loop does not stop at a match, so every tile with that label gets clicked.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if (((TextView) tile.findViewById(com.zenranex.R.id.item_text)).getText().toString().equals("Live Service")) {
                tile.performClick();
            }
        }
        NPHomePage aepsHome = (NPHomePage) followNext(home);
        assertEquals("Retailer", aepsHome.getTitle().toString());
        // The AEPS home must have received a session id beginning with "SS" from the sign-in.
        assertTrue(AppUtils.getSessionId().startsWith("SS"));
        RecyclerView menu = aepsHome.findViewById(R.id.np_rvmenu);
        assertEquals(13, menu.getAdapter().getItemCount());

        // The refresh tile empties the module's cached tables.
        DatabaseHelper db = new DatabaseHelper(aepsHome, "NPAEPS", null, 1);
        // Seeding a row first means the zero count below shows that Refresh emptied the table, not
        // that it was already empty.
        db.getWritableDatabase().execSQL("INSERT INTO NPService (SERID, SERNM, SERTYPE) VALUES ('11', 'Electricity', '1')");
        RecyclerView.Adapter<RecyclerView.ViewHolder> tilesOfMenu = (RecyclerView.Adapter<RecyclerView.ViewHolder>) menu.getAdapter();
        // The holder is created and bound directly, so position 12 (the last of the 13 items)
        // gives a clickable view without the list having to lay it out.
        RecyclerView.ViewHolder holder = tilesOfMenu.onCreateViewHolder(menu, 0);
        tilesOfMenu.onBindViewHolder(holder, 12);
        View refresh = holder.itemView;
        assertEquals("Refresh", ((TextView) refresh.findViewById(R.id.item_text)).getText().toString());
        refresh.performClick();
        assertEquals(0, db.getReadableDatabase().rawQuery("SELECT * FROM NPService", null).getCount());
        assertEquals("RefreshSuccessfully", ShadowToast.getTextOfLatestToast());

        // Starts left over from earlier steps are drained so that followNext returns the screen
        // the AEPS tile opens.
        forgetStarted(aepsHome);
        aepsHome.findViewById(R.id.np_tileaeps).performClick();
        Activity twoFactor = followNext(aepsHome);
        Intent asked = twoFactor.getIntent();
        // The 2FA screen gets the agent's Aadhaar number, mobile, Method "11" and "AEPS" as the
        // page to open afterwards.
        assertEquals(Arrays.asList("111122223333", "9876543210", "11", "AEPS"), Arrays.asList(asked.getStringExtra("AANO"),
                asked.getStringExtra("Mob"), asked.getStringExtra("Method"), asked.getStringExtra("nextpagenm")));
        assertEquals("Agent 2FA Authentication is pending", shown());
        assertEquals("9876543210", ((TextView) twoFactor.findViewById(R.id.npet_mobile)).getText().toString());

        // Confirm starts two device intents in order: the first fingerprintDevice call answers the
        // INFO check, the second the capture, whose PID options carry the device serial.
        pickDevice(twoFactor);
        twoFactor.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("in.gov.uidai.rdservice.fp.INFO", fingerprintDevice(twoFactor).getAction());
        Intent capture = fingerprintDevice(twoFactor);
        assertEquals("com.mantra.rdservice", capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("<CustOpts><Param name=\"srno\" value=\"RDSTUB0001\"/></CustOpts>"));
        assertTrue(shown().contains("AadhaarNo : 111122223333"));
        // The dialog is saved before OK is pressed so that next() waits for the dialog that
        // replaces it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("OK");
        assertEquals("Agent 2FA authentication successful", next(confirm));
        press("OK");
        // On success the 2FA screen finishes and opens AEPS with pagenm "Home". The agent row is
        // marked authenticated, and the registration request AEPS10 is never sent because only
        // authentication was pending.
        NPAeps aeps = (NPAeps) followNext(twoFactor);
        assertTrue(twoFactor.isFinishing());
        assertEquals("Home", aeps.getIntent().getStringExtra("pagenm"));
        assertEquals("1", StubServer.rows("agents").get(0).get("AUTHENTICATED"));
        assertFalse(StubServer.requests().contains("AEPS10"));

        // Back to the AEPS home, which keeps the session; no 2FA is due now, so AEPS opens at once.
        aeps.onBackPressed();
        // The AEPS home opens again. Its started intents are drained once more so that the tile's
        // own start is the next one.
        NPHomePage again = (NPHomePage) followNext(aeps);
        forgetStarted(again);
        again.findViewById(R.id.np_tileaeps).performClick();
        assertTrue(followNext(again) instanceof NPAeps);
    }

    /** Cash withdraw, agent step (Method 12) then customer step (Method 2), receipt printed. */
    @Test
    public void cashWithdrawTakesAgentThenCustomerStepAndPrintsReceipt() throws Exception {
        // openForm waits for the AEPS1 bank list and for any progress dialog to close. Its device
        // check then shows the bank section checked here.
        NPAeps aeps = openForm(NPAeps.class, null);
        assertEquals(View.VISIBLE, aeps.findViewById(R.id.llbank).getVisibility());
        assertEquals("Cash Withdraw", ((TextView) aeps.findViewById(R.id.txnaction)).getText().toString());
        pickBank(aeps, "State Bank of India");
        aeps.findViewById(R.id.thousand).performClick();
        // capture answers two device intents for the button: the device check, then the
        // fingerprint.
        capture(aeps, R.id.buttonagtcap);
        assertEquals("Agent Finger Print Data Access Successfully.", shown());
        capture(aeps, R.id.buttoncustcap);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(shown().contains("Bank : State Bank of India"));
        assertTrue(shown().endsWith("Amount : 1000"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Three dialogs follow in order: OK on the summary sends the agent step (AEPS12), Yes
        // sends the customer step (AEPS2), and Yes on the result asks for the receipt.
        press("OK");
        assertEquals("Agent authenticated. Do you want to continue the cash withdrawal?", next(dialog));
        dialog = ShadowDialog.getLatestDialog();
        press("Yes");
        // The balance of 5000.00 minus the withdrawal of 1000 leaves 4000.00.
        assertEquals("Cash withdrawal of Rs. 1000.00 successful. Account balance Rs. 4000.00\n DO you want reciept ?", next(dialog));
        press("Yes");

        // The receipt page loads asynchronously; ReceiptPages records its HTML when it goes into
        // the WebView.
        waitFor("the receipt page", () -> !ReceiptPages.pages.isEmpty());
        // The newest aepstxns row is this withdrawal, and its TRNID and ARNO must appear on the
        // receipt joined by " | ".
        Map<String, String> txn = last(StubServer.rows("aepstxns"));
        String receipt = ReceiptPages.pages.get(0);
        for (String field : new String[] {"Sharma Mobile Point", txn.get("TRNID") + " | " + txn.get("ARNO"), "Cash Withdrawal",
                "State Bank of India", "9000000001", "XXXXXXXX1234", ">4000.00<", ">1000.00<", ">1000.0<", "SUCCESS"}) {
            assertTrue(field, receipt.contains(field));
        }
        assertEquals("4000.00", StubServer.rows("accounts").get(0).get("BALANCE"));
        // Index 0 is skipped because it is the request made before the bank list. The receipt
        // record request comes last, after the customer step.
        assertEquals(Arrays.asList("AEPS1", "AEPS12", "AEPS2", "NPWA_AEPSTrnRecData"), StubServer.requests().subList(1, 5));
        // The form is back at its first step for the next customer.
        assertEquals(View.GONE, aeps.findViewById(R.id.llbank).getVisibility());
        // An empty Aadhaar field shows that the form has been reset.
        assertEquals("", ((TextView) aeps.findViewById(R.id.npet_uid)).getText().toString());
    }

    /** Balance enquiry (Method 3) answers the balance; mini statement (Method 4) is printed at once. */
    @Test
    public void balanceEnquiryAndMiniStatement() throws Exception {
        NPAeps aeps = openForm(NPAeps.class, null);
        Spinner type = aeps.findViewById(R.id.sp_trntype);
        // Spinner index 1 selects balance enquiry, which has no agent step, so the agent capture
        // button stays hidden.
        type.setSelection(1);
        pickBank(aeps, "State Bank of India");
        assertEquals(View.GONE, aeps.findViewById(R.id.buttonagtcap).getVisibility());
        capture(aeps, R.id.buttoncustcap);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press("OK");
        assertEquals("Balance enquiry successful. Account balance Rs. 5000.00\n DO you want reciept ?", next(dialog));
        // Declining the receipt leaves the customer's details in place, so the next request needs
        // only a new capture.
        press("No");
        // The details stay for another request on the same customer.
        assertEquals(CUSTOMER_UID, ((TextView) aeps.findViewById(R.id.npet_uid)).getText().toString());

        // Index 2 selects mini statement. It prints straight after one OK, with no receipt
        // question and no dialog to save.
        type.setSelection(2);
        capture(aeps, R.id.buttoncustcap);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        press("OK");
        waitFor("the statement page", () -> !ReceiptPages.pages.isEmpty());
        String page = ReceiptPages.pages.get(0);
        assertTrue(page.contains("SALARY CREDIT") && page.contains("Available balance Rs. 5000.00"));
        assertEquals(View.GONE, aeps.findViewById(R.id.llbank).getVisibility());
        assertEquals(Arrays.asList("AEPS3", "AEPS4"), StubServer.requests().subList(2, 4));
        // A total of four requests shows that neither request here was followed by a receipt
        // record request, unlike the withdrawal.
        assertEquals(4, StubServer.requests().size());
    }

    /** 2FA registration (Method 10, then 11 sent by itself) -> Aadhaar Pay (Method 5) with its receipt. */
    @Test
    public void registrationThenAuthenticationThenAadhaarPay() throws Exception {
        // RETAILER2 still has to register, so the Aadhaar Pay tile leads to registration first.
        NPHomePage aepsHome = aepsHome(RETAILER2, RETAILER2_PWD, null);
        aepsHome.findViewById(R.id.np_tileadharpay).performClick();
        Activity twoFactor = followNext(aepsHome);
        assertEquals("Agent 2FA Registration is pending", shown());
        pickDevice(twoFactor);
        // A single capture on Confirm registers the agent (AEPS10). Authentication (AEPS11) then
        // follows with no second capture.
        capture(twoFactor, R.id.buttonConfirm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        press("OK");
        assertEquals("Agent 2FA registration successful", next(dialog));
        dialog = ShadowDialog.getLatestDialog();
        press("OK");
        assertEquals("Agent 2FA authentication successful", next(dialog));
        press("OK");
        NPAdharpay pay = (NPAdharpay) followNext(twoFactor);
        // Row 1 of agents belongs to RETAILER2; after both steps REGISTERED and AUTHENTICATED must
        // each be 1.
        Map<String, String> agent = StubServer.rows("agents").get(1);
        assertEquals("1|1", agent.get("REGISTERED") + "|" + agent.get("AUTHENTICATED"));

        // The bank list loads asynchronously, so the test waits until all five banks are in it.
        waitFor("the bank list", () -> pay.getBankList().size() == 5);
        fillCustomer(pay);
        pickBank(pay, "Bank of Baroda");
        pay.findViewById(R.id.fivehundred).performClick();
        capture(pay, R.id.buttonConfirm);
        assertTrue(shown().contains("Amount : 500"));
        dialog = ShadowDialog.getLatestDialog();
        press("OK");
        // The Bank of Baroda balance of 2000.00 minus the payment of 500 leaves 1500.00.
        assertEquals("Aadhaar Pay of Rs. 500.00 successful. Account balance Rs. 1500.00\n DO you want reciept ?", next(dialog));
        press("Yes");
        waitFor("the receipt page", () -> !ReceiptPages.pages.isEmpty());
        assertTrue(ReceiptPages.pages.get(0).contains(">Verma Telecom<"));
        assertTrue(ReceiptPages.pages.get(0).contains(">Aadhaar Pay<"));
        assertEquals("1500.00", StubServer.rows("accounts").get(1).get("BALANCE"));
        assertEquals("750.00", StubServer.rows("agents").get(1).get("AEPSBAL"));
        // The two requests made before the AEPS home are skipped. After them come registration,
        // authentication, the bank list, the payment and the receipt record.
        assertEquals(Arrays.asList("AEPS10", "AEPS11", "AEPS1", "AEPS5", "NPWA_AEPSTrnRecData"),
                StubServer.requests().subList(2, 7));
    }

    /**
     * Returns the newest row; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    static Map<String, String> last(List<Map<String, String>> rows) {
        return rows.get(rows.size() - 1);
    }
}
