/*
 * Robolectric tests that drive the AEPS screens against StubServer. Each test clicks through a
 * form, checks the message shown after every step, and then checks the requests the stub recorded
 * or the rows it stores. A canned reply is queued in CannedReply.replies as a two-element array, a
 * "Method=" text and a reply body, before the click that sends the request. The helpers
 * authenticate and enquire use the same order of steps: queue the reply, capture, keep the dialog
 * on top, press OK, then return what next reads after that dialog.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornenix.adapter.BillCheckAdapter;
import com.nornenix.adapter.npcheckedlist;
import com.nornenix.model.BillItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The checks of the AEPS screens, the back-press result, and every kind of reply the AEPS handler can give. */
public class AepsChecksTest extends AepsTestBase {

    @Test
    public void aepsFormChecksStopAtTheFirstMissingField() throws Exception {
        aepsHome(RETAILER, RETAILER_PWD, null);
        NPAeps aeps = launch(NPAeps.class, new Intent().putExtra("pagenm", "Home"));
        TextView uid = aeps.findViewById(R.id.npet_uid);
        TextView mobile = aeps.findViewById(R.id.npet_mobile);
        View start = aeps.findViewById(R.id.npaepsaddmoney_btn);
        // The first click has every field empty, so the Aadhaar check, which comes first, is the
        // one that fails.
        start.performClick();
        assertEquals("Please enter Aadhaar number", shown());
        uid.setText(CUSTOMER_UID);
        // A five-digit mobile fails with the same message as an empty one, and focus moves to the
        // mobile field.
        mobile.setText("90000");
        start.performClick();
        assertEquals("Please enter mobile number", shown());
        assertTrue(mobile.isFocused());
        mobile.setText(CUSTOMER_MOBILE);
        start.performClick();
        assertEquals("Please Select Device Type", shown());
        // With no device type picked, no activity is started for a result, so capture is never
        // reached.
        assertNull(shadowOf(aeps).getNextStartedActivityForResult());
        pickDevice(aeps);
        // Only once all three fields pass does start go on, and fingerprintDevice follows that
        // click.
        start.performClick();
        fingerprintDevice(aeps);

        chipsFillTheirOwnLabel(aeps);
        TextView amount = aeps.findViewById(R.id.npet_walletamount);

        View confirm = aeps.findViewById(R.id.buttonConfirm);
        // The amount is emptied after the chips filled it, so the amount check further down sees
        // an empty field.
        amount.setText("");
        // Nine digits also fail the mobile check, this time on the confirm step.
        mobile.setText("900000000");
        confirm.performClick();
        assertEquals("Please enter mobile number", shown());
        assertTrue(mobile.isFocused());
        mobile.setText(CUSTOMER_MOBILE);
        ((CheckBox) aeps.findViewById(R.id.chkAgentConsent)).setChecked(false);
        confirm.performClick();
        assertEquals("Please Accept Agent Consent.", shown());
        ((CheckBox) aeps.findViewById(R.id.chkAgentConsent)).setChecked(true);
        confirm.performClick();
        assertEquals("Please enter amount", shown());
        // Zero fails with its own message, separate from the message for an empty amount.
        amount.setText("0");
        confirm.performClick();
        assertEquals("Please enter correct amount", shown());
        amount.setText("700");
        confirm.performClick();
        // The remaining checks run in this order: bank, then agent fingerprint, then customer
        // fingerprint.
        assertEquals("Please Select Bank", shown());
        pickBank(aeps, "State Bank of India");
        confirm.performClick();
        assertEquals("Please capture agent fingerprint data", shown());
        capture(aeps, R.id.buttonagtcap);
        confirm.performClick();
        assertEquals("Please capture Customer fingerprint data", shown());
        // The exact list shows that only the access-key call and AEPS1 reached the stub; none of
        // the refused confirm clicks sent a request.
        assertEquals(Arrays.asList("NWLA_GetAccessKey", "AEPS1"), StubServer.requests());
    }

    /** Each quick-amount chip puts its own label into the amount field. */
    private static void chipsFillTheirOwnLabel(Activity screen) {
        // Each chip is checked right after its own click, so the field always shows the label of
        // the chip just pressed.
        for (int chip : new int[] {R.id.fivehundred, R.id.thousand, R.id.hundred, R.id.txt_twothousand, R.id.txt_threethousand,
                R.id.txt_fivethousand}) {
            screen.findViewById(chip).performClick();
            assertEquals(((TextView) screen.findViewById(chip)).getText().toString(),
                    ((TextView) screen.findViewById(R.id.npet_walletamount)).getText().toString());
        }
    }

    /** A host app that asked for a service gets msg and Sertype back once the session is closed. */
    @Test
    public void backPressClosesTheSessionThenReturnsTheResult() throws Exception {
        // "AEPS" is the service the host asked for, and each screen must send it back as Sertype.
        aepsHome(RETAILER, RETAILER_PWD, "AEPS");
        Intent twoFactorIntent = new Intent().putExtra("AANO", "111122223333").putExtra("Mob", RETAILER)
                .putExtra("Method", "11").putExtra("nextpagenm", "AEPS");
        // The three screens go through the same steps one after another.
        for (Activity screen : new Activity[] {launch(NPAepsFAAuthentication.class, twoFactorIntent),
                launch(NPAeps.class, new Intent()), launch(NPAdharpay.class, new Intent())}) {
            waitFor("the screen's first call", () -> !isShowingProgress());
            screen.onBackPressed();
            // Right after back the screen is still open; it finishes only once the session close
            // has run.
            assertFalse(screen.isFinishing());
            waitFor("the session close", () -> screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("AEPS", shadowOf(screen).getResultIntent().getStringExtra("Sertype"));
            // Only the 2FA screen adds msg, saying its authentication is still pending.
            if (screen instanceof NPAepsFAAuthentication) {
                assertEquals("Agent 2FA Authentication is pending", shadowOf(screen).getResultIntent().getStringExtra("msg"));
            }
        }
        // The close call has to appear among the stub's recorded requests.
        assertTrue(StubServer.requests().contains("NPWA_SessionClose"));

        // Opened from the app's own home (no service asked for), back goes to the AEPS home.
        aepsHome(RETAILER, RETAILER_PWD, null);
        NPAeps aeps = launch(NPAeps.class, new Intent());
        forgetStarted(aeps);
        aeps.onBackPressed();
        // Opened without a service, back finishes at once, with no close call to wait for, and
        // starts NPHomePage.
        assertTrue(aeps.isFinishing());
        assertEquals(NPHomePage.class.getName(), shadowOf(aeps).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refused 2FA state, a refused authentication, and the replies the 2FA screen shows as they come. */
    @Test
    public void twoFactorChecksAndReplies() throws Exception {
        // A home page opened with access key "OLD" refuses the AEPS tile with "Invalid session".
        NPHomePage expired = launch(NPHomePage.class, new Intent().putExtra("sesionkey", "SS1").putExtra("accesskey", "OLD")
                .putExtra("URL", "https://api.novitypay.com/NPWAPI/"));
        expired.findViewById(R.id.np_tileaeps).performClick();
        assertEquals("Invalid session", shown());

        aepsHome(RETAILER2, RETAILER2_PWD, null);
        Intent asked = new Intent().putExtra("AANO", "444455556666").putExtra("Mob", "91234").putExtra("Method", "11")
                .putExtra("nextpagenm", "Aadhaar Pay");
        NPAepsFAAuthentication twoFactor = launch(NPAepsFAAuthentication.class, asked);
        pickDevice(twoFactor);
        twoFactor.findViewById(R.id.buttonConfirm).performClick();
        // Mob 91234 is too short, so confirm stops at the mobile check and no capture is started.
        assertEquals("Please enter mobile number", shown());
        assertNull(shadowOf(twoFactor).getNextStartedActivityForResult());

        // putExtra changes the same Intent, so Mob becomes RETAILER2 while AANO, Method and
        // nextpagenm stay as they were.
        twoFactor = launch(NPAepsFAAuthentication.class, asked.putExtra("Mob", RETAILER2));
        pickDevice(twoFactor);
        // With no canned reply, the stub answers for RETAILER2 itself with "registration pending".
        assertEquals("Agent 2FA registration is pending", authenticate(twoFactor, null));
        // Each pair is a reply body and the text expected on screen. A null Success shows the
        // Error text. A body with neither key is shown without its braces, so {"Message":"An error
        // has occurred."} shows as "Message":"An error has occurred.". Plain text is shown as it
        // is.
        String[][] replies = {{"{\"Success\":null,\"Error\":\"Device not registered\"}", "Device not registered"},
                {"{\"Message\":\"An error has occurred.\"}", "\"Message\":\"An error has occurred.\""},
                {"Service Unavailable", "Service Unavailable"}};
        for (String[] reply : replies) {
            assertEquals(reply[1], authenticate(twoFactor, reply[0]));
        }
        // None of these refusals closes the 2FA screen.
        assertFalse(twoFactor.isFinishing());
        // Row index 1 of the stub's agents table stays unauthenticated after every refusal.
        assertEquals("0", StubServer.rows("agents").get(1).get("AUTHENTICATED"));
    }

    private static String authenticate(Activity twoFactor, String reply) {
        // A null reply queues nothing, so the stub's own answer is the one that gets shown.
        if (reply != null) {
            CannedReply.replies.add(new String[] {"Method=11", reply});
        }
        // An OK is pressed before capture, and a second OK on the dialog that is on top once
        // capture is done; next then reads what follows that dialog.
        press("OK");
        capture(twoFactor, R.id.buttonConfirm);
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("OK");
        return next(confirm);
    }

    /** What NPAeps shows for each kind of reply to a balance enquiry and to the agent step. */
    @Test
    public void aepsReplies() throws Exception {
        NPAeps aeps = openForm(NPAeps.class, null);
        pickBank(aeps, "State Bank of India");
        ((android.widget.Spinner) aeps.findViewById(R.id.sp_trntype)).setSelection(1);

        // A Success text is shown with the receipt question added after a newline.
        assertEquals("Balance checked\n DO you want reciept ?", enquire(aeps, "{\"Success\":\"Balance checked\",\"TrnID\":\"A77\"}"));
        Dialog asked = ShadowDialog.getLatestDialog();
        // With TrnID A77, Yes asks for the receipt data, and the stub has no such transaction.
        press("Yes");
        assertEquals("Transaction not found", next(asked));
        assertTrue(StubServer.requests().contains("NPWA_AEPSTrnRecData"));

        // Without TrnID, Yes sends nothing and no progress indicator is left showing.
        assertEquals("Balance checked\n DO you want reciept ?", enquire(aeps, "{\"Success\":\"Balance checked\"}"));
        press("Yes");
        assertFalse(isShowingProgress());

        assertEquals("Bank is not responding", enquire(aeps, "{\"Success\":null,\"Error\":\"Bank is not responding\"}"));
        assertEquals("Biometric data did not match", enquire(aeps, "{\"Error\":\"Biometric data did not match\"}"));
        // After a refused enquiry, the stored customer capture is empty.
        assertEquals("", aeps.getCustomerRdci());
        assertEquals("\"Message\":\"An error has occurred.\"", enquire(aeps, "{\"Message\":\"An error has occurred.\"}"));
        assertEquals("Service Unavailable", enquire(aeps, "Service Unavailable"));
        // None of these replies produced a receipt page.
        assertTrue(ReceiptPages.pages.isEmpty());

        // An agent step answered without TrnID sends no customer step.
        ((android.widget.Spinner) aeps.findViewById(R.id.sp_trntype)).setSelection(0);
        ((TextView) aeps.findViewById(R.id.npet_walletamount)).setText("500");
        // The agent-step type needs an amount and an agent capture before enquire runs.
        capture(aeps, R.id.buttonagtcap);
        assertEquals("Agent verified", enquire(aeps, "{\"Success\":\"Agent verified\"}"));
        press("Yes");
        assertFalse(isShowingProgress());
    }

    private static String enquire(NPAeps aeps, String reply) {
        // Same order of steps as authenticate, except the customer capture comes first and confirm
        // is clicked directly.
        CannedReply.replies.add(new String[] {"Method=", reply});
        capture(aeps, R.id.buttoncustcap);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press("OK");
        return next(confirm);
    }

    /** A refused payment, and replies other than Success, are shown and then the form starts over. */
    @Test
    public void aadhaarPayRefusalsStartTheFormOver() throws Exception {
        // The first round queues nothing and relies on the stub's own refusal. Later rounds queue
        // a reply and fill the customer in again, because every refusal clears the form.
        String[][] replies = {{null, "Insufficient balance in the customer's account"},
                {"{\"Success\":null,\"Error\":\"Bank is not responding\"}", "Bank is not responding"},
                {"{\"Message\":\"An error has occurred.\"}", "\"Message\":\"An error has occurred.\""},
                {"Service Unavailable", "Service Unavailable"}};
        NPAdharpay pay = openForm(NPAdharpay.class, null);
        chipsFillTheirOwnLabel(pay);
        for (String[] reply : replies) {
            if (reply[0] != null) {
                CannedReply.replies.add(new String[] {"Method=5", reply[0]});
                fillCustomer(pay);
            }
            pickBank(pay, "Bank of Baroda");
            pay.findViewById(R.id.txt_fivethousand).performClick();
            capture(pay, R.id.buttonConfirm);
            Dialog confirm = ShadowDialog.getLatestDialog();
            press("OK");
            assertEquals(reply[1], next(confirm));
            press("OK");
            // After each refusal the Aadhaar field is empty, the bank block is hidden and the
            // start button is back, so the form has started over.
            assertEquals("", ((TextView) pay.findViewById(R.id.npet_uid)).getText().toString());
            assertEquals(View.GONE, pay.findViewById(R.id.llbank).getVisibility());
            assertEquals(View.VISIBLE, pay.findViewById(R.id.npaepsaddmoney_btn).getVisibility());
        }
        // After four tries the balance in row index 1 of accounts is unchanged, and AEPS5 appears
        // exactly once among the recorded requests.
        assertEquals("2000.00", StubServer.rows("accounts").get(1).get("BALANCE"));
        assertEquals(1, Collections.frequency(StubServer.requests(), "AEPS5"));
    }

    /** A bill row reused for another bill shows that bill's own box, and the checked amounts stay right. */
    @Test
    public void reusedBillRowShowsItsOwnBill() {
        final ArrayList<String> reported = new ArrayList<>();
        // Host keeps only the list from the latest onCheckedListChanged call.
        class Host extends ContextWrapper implements npcheckedlist {
            Host() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public void onCheckedListChanged(ArrayList<String> list) {
                reported.clear();
                reported.addAll(list);
            }
        }
        ArrayList<BillItem> bills = new ArrayList<>();
        for (String amount : new String[] {"100", "250"}) {
            BillItem bill = new BillItem();
            bill.setTitle("Bill");
            bill.setAmount(amount);
            bills.add(bill);
        }
        BillCheckAdapter adapter = new BillCheckAdapter(new Host(), bills, R.layout.np_billcheck_row);
        // One holder is bound to bill 0, then bill 1, then bill 0 again, the way a reused row
        // would be.
        BillCheckAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.getCheckBox().setChecked(true);
        adapter.onBindViewHolder(row, 1);
        // Binding bill 1 shows its own unticked box, and the rebind does not untick bill 0, since
        // reported still holds "100".
        assertFalse(row.getCheckBox().isChecked());
        assertEquals(Arrays.asList("100"), reported);
        adapter.onBindViewHolder(row, 0);
        // Rebinding bill 0 brings back its own tick.
        assertTrue(row.getCheckBox().isChecked());
        row.getCheckBox().setChecked(false);
        // Unticking the only checked bill reports an empty list.
        assertTrue(reported.isEmpty());
    }
}
