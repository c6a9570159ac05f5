/*
 * Drives the SendBalance screen as a signed-in distributor and checks the stub server's wallet
 * balances and the form afterwards. The helpers build on each other: openAsDistributor fills the
 * shared screen field, lookUp types a mobile and waits for the lookup, and transfer goes through
 * submit, the wallet chooser and the confirm dialog, then returns the message that follows. field,
 * text, lookUp and transfer all read screen, so each test opens the screen before calling them.
 * One test checks the submit checks in order, and a nested content provider answers the contact
 * picker's phone query.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allmodulelib.models.UserSession;
import com.nornenix.AepsTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Balance transfer from the distributor to a retailer below it. */
public class SendBalanceTest extends ScreenTestBase {

    /**
     * Set only by openAsDistributor. Every other helper reads it, so calling them before a test
     * opens the screen would dereference null.
     */
    private SendBalance screen;

    private SendBalance openAsDistributor() {
        signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
        clearStarted();
        screen = launch(SendBalance.class);
        return screen;
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void lookUp(String mobile) {
        field(R.id.pCustomermobile).setText(mobile);
        // Typing the number is what starts the lookup. The wait ends as soon as the member code
        // view holds any text, so it does not check which member was found.
        waitFor("the member lookup", () -> text(R.id.topup_mcode).length() > 0);
    }

    private static AlertDialog latest() {
        // Returns whichever dialog was shown last. Callers read it right after the click that
        // should open a new one; if nothing opened, an earlier dialog comes back instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills amount and remarks, submits, picks the wallet in the chooser and confirms. */
    private String transfer(String amount, int walletIndex) {
        field(R.id.pAmount).setText(amount);
        field(R.id.remarks).setText("stock");
        screen.findViewById(R.id.button4).performClick();
        AlertDialog chooser = latest();
        assertTrue(chooser.isShowing());
        // Index 0 picks the chooser's first wallet and 1 its second. The refused-transfer test
        // passes 1 and then checks the DMR balance, so the second entry is the DMR wallet.
        chooser.getListView().performItemClick(null, walletIndex, walletIndex);
        AlertDialog confirm = latest();
        // The confirmation lists code, firm and amount on separate lines. The amount must appear
        // exactly as typed, for example "500" and not "500.00".
        assertTrue(dialogMessage().contains("MCode : RT2001\nFirm : Sharma Mobile Point\nAmount : " + amount));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return messageAfter(confirm);
    }

    @Test
    public void transfersToTheFoundMemberAndClearsTheForm() {
        openAsDistributor();
        lookUp(RETAILER);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.topup_layout2).getVisibility());
        assertEquals("Sharma Mobile Point", text(R.id.topup_name));
        assertEquals(RETAILER, text(R.id.topup_mob));

        String reply = transfer("500", 0);

        // Worked numbers: the distributor starts at 50000.00, as the refused-transfer test shows,
        // and ends at 50000 - 500 = 49500.00. The retailer ends at 2000.00, so it held 1500.00
        // before.
        assertTrue(reply, reply.startsWith("Rs. 500.00 transferred to Sharma Mobile Point (RT2001)"));
        assertEquals("49500.00", StubServer.balanceOf(DISTRIBUTOR));
        assertEquals("2000.00", StubServer.balanceOf(RETAILER));
        assertEquals("", text(R.id.pCustomermobile));
        assertEquals("", text(R.id.pAmount));
        assertEquals("", text(R.id.topup_mcode));
        assertEquals(View.GONE, screen.findViewById(R.id.topup_layout2).getVisibility());
        // The session balance is the regular and DMR wallets joined by "|". The regular wallet is
        // 49500.00 after the transfer, and the DMR wallet's 10000.00 is untouched. The test polls
        // because the refresh can land after the success message.
        waitFor("the balance refresh", () -> UserSession.getBalance().equals("49500.00|10000.00"));
        // the same member again: the cleared form looks the member up anew
        lookUp(RETAILER);
        // A second transfer only works if the fresh lookup refilled the firm name, because
        // transfer's confirm check requires it.
        assertTrue(transfer("10", 0).startsWith("Rs. 10.00 transferred to Sharma Mobile Point (RT2001)"));
    }

    @Test
    public void dmrWalletChoiceAndRefusedTransferLeaveTheBalances() {
        openAsDistributor();
        lookUp(RETAILER);
        // 20000 is drawn on the DMR wallet, which holds 10000.00, so the backend refuses. The
        // regular wallet's 50000.00 would have covered it, which shows the wallet choice reaches
        // the request.
        String reply = transfer("20000", 1);
        assertEquals("Insufficient balance. Your balance is Rs. 10000.00", reply);
        assertEquals("10000.00", StubServer.dmrBalanceOf(DISTRIBUTOR));
        assertEquals("50000.00", StubServer.balanceOf(DISTRIBUTOR));
        // a refused transfer keeps the form for another try
        assertEquals("RT2001", text(R.id.topup_mcode));
    }

    @Test
    @Config(shadows = AepsTestBase.CannedReply.class)
    public void submitChecksRunInTheCodesOrder() {
        openAsDistributor();
        EditText mobile = field(R.id.pCustomermobile);
        EditText amount = field(R.id.pAmount);

        // no member found yet: blocked on the number, whatever is typed
        amount.setText("100");
        // The amount is filled but no member has been found, and the error still lands on the
        // mobile field. This shows the mobile check runs before any amount check.
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.plsentermobileno), mobile.getError().toString());

        // the own number is refused without a lookup
        mobile.setText(DISTRIBUTOR);
        // The error appears as soon as the text is set, with no submit. The following assertion
        // confirms no GetMember request went out.
        assertEquals(screen.getString(R.string.pleaseentercorrectmobileno), mobile.getError().toString());
        assertFalse(StubServer.requests().contains("GetMember"));

        // a number not below the signed-in member
        Dialog before = ShadowDialog.getLatestDialog();
        mobile.setText("9123456789");
        assertEquals("Member not found", messageAfter(before));

        lookUp(RETAILER);
        amount.setText("");
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.plsenteramnt), amount.getError().toString());
        // "0" and "." are both rejected with the "correct amount" error, which is separate from
        // the empty-field error. None of the three attempts sends TopupTransfer.
        amount.setText("0");
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.plsentercrectamnt), amount.getError().toString());
        amount.setText(".");
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.plsentercrectamnt), amount.getError().toString());
        assertFalse(StubServer.requests().contains("TopupTransfer"));

        // the lookup is answered with nothing: the spinner goes and the general error shows
        AepsTestBase.CannedReply.replies.add(new String[] {"mRechargeWSA/Service.asmx", ""});
        before = ShadowDialog.getLatestDialog();
        mobile.setText(RETAILER2);
        assertEquals(screen.getString(R.string.error_occured), messageAfter(before));
        // The progress spinner must be dismissed even when the reply is empty, not only on
        // success.
        assertFalse(progressShowing());
    }

    /** The picked contact's phone row: content://com.android.contacts/data/7 -> its NUMBER. */
    public static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("7")) {
                // The row has a single value, so the screen's query must ask for exactly one
                // column; MatrixCursor.addRow throws if the projection has a different length.
                cursor.addRow(new Object[]{"+91 98765-43210"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumberAndLooksItUp() {
        // Registers the provider under ContactsContract.AUTHORITY so the screen's query of the
        // picked data URI reaches it.
        Robolectric.buildContentProvider(PhoneProvider.class).create(ContactsContract.AUTHORITY);
        openAsDistributor();
        EditText mobile = field(R.id.pCustomermobile);
        // The touch lands two pixels inside the field's right edge, and the test expects a tap
        // there to open the contact picker.
        float x = mobile.getRight() - 2;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0);
        // A down event followed by an up event at the same point forms the tap.
        mobile.dispatchTouchEvent(down);
        mobile.dispatchTouchEvent(up);

        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        // The result's data URI ends in /data/7, which is the one URI PhoneProvider returns a row
        // for.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + ContactsContract.AUTHORITY + "/data/7")));

        // The provider returns "+91 98765-43210", and the field must end up equal to RETAILER. So
        // the screen reformats the picked number before filling the field.
        assertEquals(RETAILER, mobile.getText().toString());
        // lookUp sets the same text again and then waits for the member lookup to fill the
        // details.
        lookUp(RETAILER);
        assertEquals("Sharma Mobile Point", text(R.id.topup_name));
    }
}
