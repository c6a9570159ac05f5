/*
 * Drives the home screen through the real sign-in flow under Robolectric and checks what each
 * seeded member sees: the tile grid and how it reuses tile views, the news footer, the slider,
 * which list (services or members) is copied into the local DBHelper tables, the update prompt,
 * balance and news broadcasts, the exit dialog on back, the recharge-status menu and sign-out.
 * Each test starts from signIn, then runs the main looper with waitFor or idle until the replies
 * from StubServer arrive. It reads the outcome from views, dialogs, DBHelper row counts or the
 * StubServer request log. The private helpers build an options menu without showing it, wait for
 * the status dialog and count table rows.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allmodulelib.AppState;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.models.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/** Home, news, and recharge status and sign-out from the options menu. */
public class HomeTest extends ScreenTestBase {

    /**
     * The footer after sign-in and the ticker's news view are both compared with this string word
     * for word.
     */
    private static final String NEWS = "Welcome! Mobile, DTH and postpaid recharges are live on all operators."
            + " Fancy numbers now on Airtel and Jio.";

    @Test
    public void retailerHomeShowsTilesSliderNewsAndLoadsTheServiceTable() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        GridView grid = home.findViewById(R.id.gridView1);
        // The retailer's grid has 37 tiles, and the first one must show the Prepaid label with an
        // icon drawable.
        assertEquals(37, grid.getAdapter().getCount());
        assertEquals("Prepaid", ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.item_image)).getDrawable());
        // a tile without an icon hides its label and icon; reused for a tile with one, both show again
        AppState.menuItems.get(0).setImage(0);
        // Passing null as the convertView forces a new tile, so tile 0 is drawn from the changed
        // item whose image is now 0.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, tile.findViewById(R.id.item_text).getVisibility());
        // The same view object is passed back for position 1, so the adapter must set both views
        // visible again on a reused tile instead of leaving them GONE.
        grid.getAdapter().getView(1, tile, grid);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.item_text).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.item_image).getVisibility());
        assertEquals(NEWS, ((TextView) home.findViewById(R.id.home_foter)).getText().toString());
        // at the retailer level (4 >= limit 4) the operators go into the local service table
        waitFor("the service table", () -> rows(home, DBHelper.SERVICE_TABLE) == StubServer.rows("operators").size());
        // The version check must also run for a retailer, but GetMemberList must not be requested,
        // because this member gets the service table.
        waitFor("the version check", () -> StubServer.requests().contains("CheckVersion"));
        assertFalse(StubServer.requests().contains("GetMemberList"));
        // menu() fills a RoboMenu straight from onCreateOptionsMenu, so whether an item is present
        // depends only on that method.
        assertNotNull(menu(home).findItem(R.id.action_recharge_status));
        // the slider shows its first slide (Picasso delivers after its batch delay on the clock)
        ImageView slide = (ImageView) ((FrameLayout) home.findViewById(R.id.slider)).getChildAt(0);
        // Each pass moves the paused main-looper clock forward by 100 ms, so delayed image
        // deliveries fall due; a plain idle would leave them pending.
        waitFor("the first slide", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return slide.getDrawable() != null;
        });
    }

    @Test
    public void distributorHomeLoadsTheMemberListInstead() {
        HomePage home = signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
        // The distributor's member table must reach two rows, and loadMemberList called with an
        // empty string must then return RT2001 first.
        waitFor("the member table", () -> rows(home, DBHelper.MEMBER_TABLE) == 2);
        assertEquals("RT2001", home.loadMemberList(home, "").get(0).getMemberCode());
        waitFor("the version check", () -> StubServer.requests().contains("CheckVersion"));
        // No GetServiceList request shows that the distributor path replaces the service sync
        // rather than adding to it.
        assertFalse(StubServer.requests().contains("GetServiceList"));
        Menu menu = menu(home);
        // Distributors get no recharge-status item, but sign-out is still offered.
        assertNull(menu.findItem(R.id.action_recharge_status));
        assertNotNull(menu.findItem(R.id.action_signout));
    }

    @Test
    public void versionCheckAsksAnOlderAppToUpdate() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        // With 2.20 as the installed version, the backend's 2.21 is newer, so the update message
        // appears; messageAfter(null) accepts any visible non-progress dialog that has a message.
        home.checkVersion(home, "2.20");
        assertEquals("A new version 2.21 is available. Please update the app.", messageAfter(null));
    }

    @Test
    public void balanceBroadcastUpdatesTheBarAndNewsTheFooter() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        // The session balance changes before the broadcast, yet a news-only broadcast must leave
        // the bar at the sign-in value 1500.00; only the later isBal broadcast makes the bar show
        // 1234.50.
        UserSession.setBalance("1234.50");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("home_bal_update").putExtra("isNews", true)
                .putExtra("news", "Offer today"));
        // LocalBroadcastManager hands broadcasts to the main looper, so the looper must go idle
        // before the views are read.
        idle();
        assertEquals("Offer today", ((TextView) home.findViewById(R.id.home_foter)).getText().toString());
        assertEquals("Bal: 1500.00", home.getSupportActionBar().getSubtitle().toString());
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("home_bal_update").putExtra("isBal", true));
        idle();
        assertEquals("Bal: 1234.50", home.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void backAsksBeforeExitAndYesSignsOut() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        // The first back press only opens the exit dialog, and NEGATIVE must leave the screen
        // running.
        home.onBackPressed();
        assertEquals("Do you want to exit?", dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(followNext(home) instanceof LoginActivity);
        assertTrue(home.isFinishing());
        assertEquals("", UserSession.getMobileNo());
    }

    @Test
    public void rechargeStatusListsTheMembersRechargesLatestFirst() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        // Clicking the menu item sends the status request; statusDialog then waits for the list
        // reply dialog.
        shadowOf(home).clickMenuItem(R.id.action_recharge_status);
        CharSequence[] lines = shadowOf(statusDialog()).getItems();
        assertEquals(2, lines.length);
        // The list is newest first, so R902 comes before R901; each line is cut at its Date field
        // so the timestamp does not affect the comparison.
        assertEquals("Trn Id : R902\nOperator : Tata Play\nNumber : 1234567890\nAmount : 399.00\nStatus : Pending",
                lines[0].toString().substring(0, lines[0].toString().indexOf("\nDate")));
        assertTrue(lines[1].toString().startsWith("Trn Id : R901\nOperator : Airtel"));
    }

    @Test
    public void footerTapLoadsTheNewsIntoTheTicker() {
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        BaseActivity.newsText = "";     // so the ticker's text must come from GetNewsList
        // The news cache was just emptied, so the ticker can only show the full text if it fetches
        // GetNewsList itself.
        home.findViewById(R.id.home_foter).performClick();
        Activity ticker = followNext(home);
        assertTrue(ticker instanceof NewsTickerActivity);
        assertEquals(NEWS, ((TextView) ticker.findViewById(R.id.news_text)).getText().toString());
        assertTrue(StubServer.requests().contains("GetNewsList"));
        // Back from the ticker must start HomePage again, not just close the ticker.
        ticker.onBackPressed();
        assertTrue(followNext(ticker) instanceof HomePage);
    }

    @Test
    public void anotherScreensMenuShowsRechargeStatusAndSignsOut() {
        signIn(RETAILER, RETAILER_PWD);
        SendBalance screen = launch(SendBalance.class);
        // The same recharge-status and sign-out items must also work on SendBalance, not only on
        // the home screen.
        assertNotNull(menu(screen).findItem(R.id.action_recharge_status));
        shadowOf(screen).clickMenuItem(R.id.action_recharge_status);
        assertEquals(2, shadowOf(statusDialog()).getItems().length);
        shadowOf(screen).clickMenuItem(R.id.action_signout);
        assertTrue(followNext(screen) instanceof LoginActivity);
        assertEquals("", UserSession.getMobileNo());
    }

    /**
     * Calls onCreateOptionsMenu directly on a RoboMenu so menu items can be checked without an
     * action bar, and returns the filled menu.
     */
    private static Menu menu(Activity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded; otherwise the loading spinner would
     * match before the reply. The title check then confirms that this is the status list.
     */
    private static AlertDialog statusDialog() {
        waitFor("the recharge status", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Recharge Status", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * A null cursor counts as zero rows, so waitFor can poll before the table exists.
     */
    private static int rows(Activity screen, String table) {
        Cursor cursor = new DBHelper(screen).getTableData(table);
        return cursor == null ? 0 : cursor.getCount();
    }
}
