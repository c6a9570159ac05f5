/*
 * Tests the add-money screen, which posts an order to the backend and then opens that order's
 * payment URL with ACTION_VIEW. fill types the amount and remarks and taps the UPI button, and
 * paymentIntent waits for the started activity and takes it. Each test checks the started intent
 * and the upiorders rows StubServer recorded: member, amount with two decimals, wallet type and
 * remarks. A distributor picks a wallet from a chooser first. The last test walks the amount and
 * remarks checks in order, then a backend refusal and an empty reply supplied through CannedReply.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.allmodulelib.models.UserSession;
import com.nornenix.AepsTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Add money online: the backend's order is paid at its URL, opened with ACTION_VIEW. */
public class AddMoneyTest extends ScreenTestBase {

    /**
     * Set by each test before fill or paymentIntent runs; both read the screen through this field.
     */
    private ADDMoneyRoboticsActivity screen;

    private void fill(String amount, String remarks) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.et_remarks)).setText(remarks);
        screen.findViewById(R.id.upibtn).performClick();
    }

    private Intent paymentIntent() {
        // peek leaves the intent queued, so the getNextStartedActivity below can still take it.
        waitFor("the payment page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void opensThePaymentUrlOfTheRecordedOrder() {
        signIn(RETAILER, RETAILER_PWD);
        clearStarted();
        screen = launch(ADDMoneyRoboticsActivity.class);
        fill("250", "cash & card");

        Intent pay = paymentIntent();
        List<Map<String, String>> orders = StubServer.rows("upiorders");
        assertEquals(1, orders.size());
        Map<String, String> order = orders.get(0);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The payment URL is the fixed pay address followed by the ORDID of the single recorded
        // order.
        assertEquals("https://www.topup-portal.example/pay/" + order.get("ORDID"), pay.getDataString());
        assertEquals(RETAILER, order.get("MEMBER"));
        // The typed "250" is stored with two decimals as "250.00"; WT is "1" for the retailer.
        assertEquals("250.00", order.get("AMT"));
        assertEquals("1", order.get("WT"));
        assertEquals("cash & card", order.get("REM"));
        // A successful order empties both fields.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_amount)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_remarks)).getText().toString());
    }

    @Test
    public void twoWalletMemberChoosesTheWallet() {
        signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
        clearStarted();
        screen = launch(ADDMoneyRoboticsActivity.class);
        fill("100", "dmr top-up");
        // A distributor first gets a wallet chooser, and no order is posted until a wallet is
        // picked.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StubServer.rows("upiorders").isEmpty());
        // Position 1 in the chooser is stored as WT "2".
        chooser.getListView().performItemClick(null, 1, 1);
        assertTrue(paymentIntent().getDataString().startsWith("https://www.topup-portal.example/pay/"));
        assertEquals("2", StubServer.rows("upiorders").get(0).get("WT"));
    }

    @Test
    @Config(shadows = AepsTestBase.CannedReply.class)
    public void checksInOrderThenARefusedOrder() {
        signIn(RETAILER, RETAILER_PWD);
        clearStarted();
        screen = launch(ADDMoneyRoboticsActivity.class);
        // Checks run in this order: empty amount, then zero or a value that is no number, then
        // empty remarks; the first that fails is shown.
        fill("", "");
        assertEquals(screen.getString(R.string.plsenteramnt), dialogMessage());
        fill("0", "");
        assertEquals(screen.getString(R.string.plsentercrectamnt), dialogMessage());
        fill("50", "");
        assertEquals(screen.getString(R.string.plsenterremarks), dialogMessage());
        Dialog remarksAsked = ShadowDialog.getLatestDialog();
        // "." gets past the empty-amount check but fails as a number, giving the same message as
        // 0; it is read after the remarks prompt because that prompt stays the latest dialog.
        fill(".", "");
        assertEquals(screen.getString(R.string.plsentercrectamnt), messageAfter(remarksAsked));
        assertTrue(StubServer.rows("upiorders").isEmpty());

        // the password was changed elsewhere: the backend refuses, nothing opens, the form stays
        UserSession.setSmsPassword("old-password");
        // Only the session password changes here, so the backend answers Invalid login, no payment
        // page starts and the typed amount stays in the form.
        Dialog before = ShadowDialog.getLatestDialog();
        fill("50", "stock");
        assertEquals("Invalid login", messageAfter(before));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals("50", ((EditText) screen.findViewById(R.id.et_amount)).getText().toString());

        // the backend answers nothing: the spinner goes and the general error shows
        UserSession.setSmsPassword(RETAILER_PWD);
        // Queues an empty body for the next OtherService.asmx call, which the screen handles by
        // showing error_occured and closing its progress dialog.
        AepsTestBase.CannedReply.replies.add(new String[] {"mRechargeWSA/OtherService.asmx", ""});
        before = ShadowDialog.getLatestDialog();
        fill("50", "stock");
        assertEquals(screen.getString(R.string.error_occured), messageAfter(before));
        assertFalse(progressShowing());
    }
}
