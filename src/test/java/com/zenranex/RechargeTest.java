/*
 * Runs the recharge flows end to end: sign in, wait for the service table, tap a home tile, pick
 * an operator in OperatorGrid, fill in the Postpaid or DTH form, and submit through its
 * confirmation dialog. The helpers find tiles and operators by their visible text, flatten a view
 * tree into lines of text, and submit a form either to read a check message or to confirm and read
 * the backend's reply. The tests then check the reply, StubServer's balance and the fields of the
 * last recorded transaction. They also cover the order of the checks, a PIN refusal that resets
 * the form, and the DTH customer lookup.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.models.OperatorItem;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Operator grid, postpaid bill and DTH recharge: home tile -> grid -> screen -> recharge. */
public class RechargeTest extends ScreenTestBase {

    @After
    public void rechargeTypeOff() {
        // showRechargeType is static on BaseActivity and freshState does not reset it, so it is
        // set back to false after every test.
        BaseActivity.showRechargeType = false;
    }

    /** Signs in, waits for the service table GetServiceList fills, and drops the home page's permission request. */
    static HomePage home(String mobile, String password) {
        HomePage home = signIn(mobile, password);
        // getOperators("1") returns rows only once the service list has been stored; each DBHelper
        // opened while polling is closed again.
        waitFor("the service table", () -> {
            DBHelper db = new DBHelper(home);
            int n = db.getOperators("1").size();
            db.close();
            return n > 0;
        });
        // Empties the queue of started intents so that a later followNext returns the screen
        // opened by the tile, not an earlier intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request HomePage makes on creation is no screen
        }
        return home;
    }

    /** Taps the home tile with this title and returns the screen it opens. */
    static Activity tile(HomePage home, int title) {
        GridView grid = home.findViewById(R.id.gridView1);
        // Each tile is drawn as a new view and its label is compared with the string resource; the
        // first match is clicked, and if none matches the test fails with the missing title.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (home.getString(title).equals(text(tile, R.id.item_text))) {
                tile.performClick();
                return followNext(home);
            }
        }
        throw new AssertionError("no tile " + home.getString(title));
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts under a view, one per line. */
    static String texts(View view) {
        // A TextView adds its text and a newline; a group adds its children's texts in order; any
        // other view adds nothing. Three operator labels give "A\nB\nC\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The operator grid's tile titles; taps the one named and returns the screen it opens. */
    private static Activity pickOperator(Activity grid, String expectedTiles, String name) {
        // idle lets the RecyclerView lay out its children; only attached children are searched,
        // and tapping one must finish the grid before the next screen is followed.
        RecyclerView tiles = grid.findViewById(R.id.operator_grid);
        idle();
        assertEquals(expectedTiles, texts(tiles));
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (name.equals(text(tiles.getChildAt(i), R.id.item_text))) {
                tiles.getChildAt(i).performClick();
                assertTrue(grid.isFinishing());
                return followNext(grid);
            }
        }
        throw new AssertionError("no operator " + name);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Runs pending main-looper work after the selection, so its listener has acted before the next
     * step.
     */
    private static void selectOperator(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.oprList)).setSelection(position);
        idle();
    }

    /** Taps the screen's button; returns the message shown (a check) or, after CONFIRM, the backend's answer. */
    private static String submit(Activity screen, int button, String confirmText) {
        // The newest dialog is noted before the click so messageAfter waits for a new one. With
        // null confirmText, a check message is expected. Otherwise the confirmation must match,
        // the button must be disabled while the confirmation shows, and POSITIVE sends the
        // request.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        if (confirmText == null) {
            return messageAfter(before);
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirmText, shadowOf(confirm).getMessage().toString());
        assertFalse(screen.findViewById(button).isClickable());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return messageAfter(confirm);
    }

    /**
     * The newest entry in StubServer's transaction log is the request the test just made.
     */
    private static Map<String, String> lastTransaction() {
        List<Map<String, String>> all = StubServer.transactions();
        return all.get(all.size() - 1);
    }

    @Test
    public void postpaidBillFromHomeTile() {
        Activity grid = tile(home(RETAILER, RETAILER_PWD), R.string.lbl_postpaid);
        assertEquals("Postpaid", ((OperatorGrid) grid).getSupportActionBar().getTitle().toString());
        Postpaid screen = (Postpaid) pickOperator(grid, "Airtel Postpaid\nVi Postpaid\nJio Postpaid\n", "Vi Postpaid");
        // The grid passes the chosen operator's code in the oprCode extra, and the form's spinner
        // then preselects the same operator.
        assertEquals("PV", screen.getIntent().getStringExtra("oprCode"));
        idle();
        assertEquals("Vi Postpaid", ((OperatorItem) ((Spinner) screen.findViewById(R.id.oprList)).getSelectedItem()).getOperatorName());
        assertEquals("Vi Postpaid", text(screen, R.id.oprName));
        // This retailer's form has no PIN field, so the submit needs no PIN.
        assertEquals(View.GONE, screen.findViewById(R.id.pPin).getVisibility());

        type(screen, R.id.pCustomermobile, "9822222222");
        type(screen, R.id.pAmount, "300");
        String answer = submit(screen, R.id.button2, "Operator : Vi Postpaid\nMobile No : 9822222222\nAmount : 300");
        assertTrue(answer, answer.startsWith("Vi Postpaid recharge of Rs. 300.00 for 9822222222 is successful"));
        // The balance falls from 1500.00 by the 300.00 bill to 1200.00.
        assertEquals("1200.00", StubServer.balanceOf(RETAILER));
        Map<String, String> t = lastTransaction();
        // Joining the fields into one string checks the operation, service id, number, amount and
        // route 0 together.
        assertEquals("PostPaidBillPay 22 9822222222 300.00 0", t.get("OP") + " " + t.get("SERVICEID") + " "
                + t.get("CUSTNO") + " " + t.get("AMT") + " " + t.get("ROUTE"));
        // The submit button must be clickable again once the reply is shown.
        assertTrue(screen.findViewById(R.id.button2).isClickable());

        // Back from the form starts the operator grid with TAG postpaid, and back from the grid
        // starts HomePage.
        screen.onBackPressed();
        Activity back = followNext(screen);
        assertEquals("postpaid", back.getIntent().getStringExtra("TAG"));
        back.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dthRechargeWithCustomerInfo() {
        Activity grid = tile(home(RETAILER, RETAILER_PWD), R.string.lbl_dth);
        DTH screen = (DTH) pickOperator(grid, "Tata Play\nDish TV\nAirtel Digital TV\n", "Tata Play");
        type(screen, R.id.pCustomermobile, "1234567890");
        screen.findViewById(R.id.info_btn).performClick();
        waitFor("the customer info", () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Customer Name"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "Customer Name : Suresh Patel\nPlan : Hindi Value Pack\nMonthly Recharge : Rs. 399\n"
                + "Balance : Rs. 12.50\nNext Recharge Date : 05/01/2027\nStatus : Active\n"));
        // The customer lookup has also filled in the amount field with the monthly amount, 399.
        assertEquals("399", text(screen, R.id.pAmount));

        String answer = submit(screen, R.id.button4,
                "Operator : Tata Play\nType : Topup\nCustomer ID : 1234567890\nAmount : 399");
        assertTrue(answer, answer.startsWith("Tata Play recharge of Rs. 399.00 for 1234567890 is successful"));
        // 1500.00 minus 399.00 leaves 1101.00.
        assertEquals("1101.00", StubServer.balanceOf(RETAILER));
        Map<String, String> t = lastTransaction();
        // RTYPE is 0 here, where the type choice stays hidden; the Scheme test sends 1.
        assertEquals("DTHRecharge 41 0 0", t.get("OP") + " " + t.get("SERVICEID") + " " + t.get("RTYPE") + " " + t.get("ROUTE"));
        assertTrue(screen.findViewById(R.id.button4).isClickable());
    }

    /** Each check shows only the first failure, in the code's order; none reaches the backend. */
    @Test
    public void postpaidChecksInCodeOrder() {
        Activity screen = pickOperator(tile(home(RETAILER2, RETAILER2_PWD), R.string.lbl_postpaid),
                "Airtel Postpaid\nVi Postpaid\nJio Postpaid\n", "Airtel Postpaid");
        // Spinner position 0 counts as no operator chosen, so the first check fails; position 1
        // passes it.
        selectOperator(screen, 0);
        assertEquals("Please select operator", submit(screen, R.id.button2, null));
        selectOperator(screen, 1);
        assertEquals("Please enter mobile number", submit(screen, R.id.button2, null));
        type(screen, R.id.pCustomermobile, "9822222222");
        assertEquals("Please enter amount", submit(screen, R.id.button2, null));
        type(screen, R.id.pAmount, "0");
        assertEquals("Please enter correct amount", submit(screen, R.id.button2, null));
        type(screen, R.id.pAmount, "300");
        // This member's form shows a PIN field, so an empty PIN is the last check; no failed check
        // sends PostPaidBillPay.
        assertEquals("Please enter PIN", submit(screen, R.id.button2, null));
        assertFalse(StubServer.requests().contains("PostPaidBillPay"));
    }

    /**
     * 9123456780 needs a PIN (the backend checks it) and takes the alternate route (level 5 > limit 4,
     * mode "1"); a refusal resets the form and leaves balance and transactions as they were.
     */
    @Test
    public void postpaidPinAlternateRouteAndRefusal() {
        Activity screen = pickOperator(tile(home(RETAILER2, RETAILER2_PWD), R.string.lbl_postpaid),
                "Airtel Postpaid\nVi Postpaid\nJio Postpaid\n", "Airtel Postpaid");
        // The count taken before lets the test show that only the successful payment adds a
        // transaction.
        int before = StubServer.transactions().size();
        type(screen, R.id.pCustomermobile, "9822222222");
        type(screen, R.id.pAmount, "300");
        type(screen, R.id.pPin, "1111");
        String confirm = "Operator : Airtel Postpaid\nMobile No : 9822222222\nAmount : 300";
        // The wrong PIN 1111 passes the form's checks but is refused after confirmation.
        assertEquals("Invalid PIN", submit(screen, R.id.button2, confirm));
        // The refusal empties all three fields and sets the spinner back to position 0.
        assertEquals("", text(screen, R.id.pCustomermobile) + text(screen, R.id.pAmount) + text(screen, R.id.pPin));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.oprList)).getSelectedItemPosition());
        assertTrue(screen.findViewById(R.id.button2).isClickable());

        selectOperator(screen, 1);
        type(screen, R.id.pCustomermobile, "9822222222");
        type(screen, R.id.pAmount, "300");
        type(screen, R.id.pPin, "1234");
        assertTrue(submit(screen, R.id.button2, confirm).contains("is successful"));
        // The main balance of 800.00 falls by 300 to 500.00.
        assertEquals("500.00", StubServer.balanceOf(RETAILER2));
        assertEquals("PostPaidBillPay 21 1", lastTransaction().get("OP") + " " + lastTransaction().get("SERVICEID")
                + " " + lastTransaction().get("ROUTE"));

        selectOperator(screen, 1);
        type(screen, R.id.pCustomermobile, "9822222222");
        type(screen, R.id.pAmount, "900");
        type(screen, R.id.pPin, "1234");
        // 900 is more than 500.00, so the payment is refused; the log grows only by the earlier
        // success, to before + 1.
        assertEquals("Insufficient balance. Your balance is Rs. 500.00", submit(screen, R.id.button2,
                "Operator : Airtel Postpaid\nMobile No : 9822222222\nAmount : 900"));
        assertEquals("500.00", StubServer.balanceOf(RETAILER2));
        assertEquals(before + 1, StubServer.transactions().size());
    }

    /** DTH: its own checks, the info errors, the Scheme type when shown, and the alternate route. */
    @Test
    public void dthChecksSchemeTypeAndAlternateRoute() {
        // Set before the screen opens so the DTH form shows its recharge-type radio group.
        BaseActivity.showRechargeType = true;
        Activity screen = pickOperator(tile(home(RETAILER2, RETAILER2_PWD), R.string.lbl_dth),
                "Tata Play\nDish TV\nAirtel Digital TV\n", "Dish TV");
        // The info button has its own empty-number check; 5555 reaches the backend and gets the
        // not-found message.
        assertEquals("Please Enter Customer Number", submit(screen, R.id.info_btn, null));
        type(screen, R.id.pCustomermobile, "5555");
        assertEquals("No customer found with ID 5555", submit(screen, R.id.info_btn, null));

        type(screen, R.id.pCustomermobile, "");
        // The number is cleared and the spinner set to position 0 so the submit checks run again
        // from the first one.
        selectOperator(screen, 0);
        assertEquals("Please select operator", submit(screen, R.id.button4, null));
        selectOperator(screen, 2);
        assertEquals("Please enter customer id", submit(screen, R.id.button4, null));
        type(screen, R.id.pCustomermobile, "9876501234");
        assertEquals("Please enter amount", submit(screen, R.id.button4, null));
        type(screen, R.id.pAmount, "0");
        assertEquals("Please enter correct amount", submit(screen, R.id.button4, null));
        // the customer info fills in the amount as the backend writes it
        screen.findViewById(R.id.info_btn).performClick();
        // The lookup writes the amount exactly as the backend sends it, 250.00, and only then does
        // the PIN check remain.
        waitFor("the customer's amount", () -> text(screen, R.id.pAmount).equals("250.00"));
        assertEquals("Please enter PIN", submit(screen, R.id.button4, null));
        assertFalse(StubServer.requests().contains("DTHRecharge"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.rtypeRadio).getVisibility());
        // radio1 selects Scheme, which the confirmation shows as "Type : Scheme" and the request
        // sends as RTYPE 1.
        screen.findViewById(R.id.radio1).performClick();
        type(screen, R.id.pPin, "1234");
        assertTrue(submit(screen, R.id.button4,
                "Operator : Dish TV\nType : Scheme\nCustomer ID : 9876501234\nAmount : 250.00").contains("is successful"));
        // 800.00 minus 250.00 leaves 550.00.
        assertEquals("550.00", StubServer.balanceOf(RETAILER2));
        Map<String, String> t = lastTransaction();
        assertEquals("DTHRecharge 42 1 1", t.get("OP") + " " + t.get("SERVICEID") + " " + t.get("RTYPE") + " " + t.get("ROUTE"));
    }
}
