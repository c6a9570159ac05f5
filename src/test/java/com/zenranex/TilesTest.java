/*
 * Taps every home grid tile and checks where each one leads, with two separate tests for the Live
 * Service tile. everyTileOpensItsScreenOrAction maps each tile title to an expected outcome string
 * and compares it with what outcome reports. outcome gives the started activity's simple name plus
 * its TAG or activity_name extra, a view intent's data, a dialog title, a snackbar text or the
 * latest toast. A fresh HomePage is launched for each tile because a tap that opens a screen
 * finishes home. The Live Service tests either simulate location fixes and check the AEPS intent's
 * extras, or check the backend's refusal.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allmodulelib.models.MenuItem2;
import com.google.android.material.snackbar.Snackbar;
import com.nornenix.NPHomePage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Every home tile opens what HomeMenuAdapter routes it to; the live-service tile opens the AEPS home. */
public class TilesTest extends ScreenTestBase {

    /** Granted as the member would on the first home page, so no permission request stands in the way. */
    @Before
    public void grantHomePermissions() {
        // Granted on the application's shadow before any screen launches, so the home page finds
        // the permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void everyTileOpensItsScreenOrAction() {
        // Every tile title except Live Service must have an entry here. A missing title makes
        // expected null, and the contains call then throws. The final size check also rules out
        // entries that match no tile.
        Map<String, String> routes = new LinkedHashMap<>();
        routes.put("Prepaid", "OperatorGrid TAG=prepaid");
        routes.put("Postpaid", "OperatorGrid TAG=postpaid");
        routes.put("DTH", "OperatorGrid TAG=DTH");
        routes.put("Balance Transfer", "SendBalance");
        routes.put("Online Top-up", "ADDMoneyRoboticsActivity");
        routes.put("Add Money", "IcIcIUPI");
        routes.put("Fancy Number", "FancyNumber");
        routes.put("Reports", "ReportList");
        routes.put("Topup Request", "TopupRequest");
        routes.put("Topup Request List", "TopupRequestList");
        routes.put("Topup Transfer", "TopupTransfer");
        routes.put("Member Debit", "memberdebit");
        routes.put("Voucher Entry", "VoucherEntry");
        routes.put("Voucher Summary", "VoucherReportsInput activity_name=Homepage");
        routes.put("Transaction Status", "TransactionStatus");
        routes.put("Complaint", "ComplaintRegister");
        routes.put("Complaint Status", "ComplaintStatus");
        routes.put("Registration", "Registration");
        routes.put("DTH Activation", "DTHActivation_connection");
        routes.put("DTH Initialization", "OperatorGrid TAG=dthinit");
        routes.put("DTH Refresh", "OperatorGrid TAG=dthref");
        routes.put("DTH Reversal", "OperatorGrid TAG=dthrev");
        routes.put("DTH GLK Kit", "OperatorGrid TAG=glkkit");
        routes.put("Offline Services", "OSerDynamicOpt");
        routes.put("Money Transfer", "NPPMoneyTransferHome");
        routes.put("AEPS Settlement", "AEPSSettlement");
        routes.put("E-commerce", "toast Coming Soon");
        routes.put("Redeem", "dialog Redeem");
        routes.put("WhatsApp", "view https://wa.me/919000012345");
        routes.put("Settings", "settingList");
        // These six tiles all expect the same "Coming Soon" snackbar.
        for (String later : new String[]{"State Bus", "Private Bus", "Flight Booking", "Hotel Booking",
                "IRCTC Booking", "Movie Booking"}) {
            routes.put(later, "snackbar Coming Soon");
        }
        signIn(RETAILER, RETAILER_PWD);
        // The walk starts only after the home page's startup requests include CheckVersion.
        waitFor("the home calls", () -> StubServer.requests().contains("CheckVersion"));
        int walked = 0;
        // The loop has no fixed bound. Each pass launches a new HomePage and stops when i reaches
        // the tile count read from that launch.
        for (int i = 0; ; i++) {
            HomePage home = launch(HomePage.class);
            ListAdapter tiles = ((GridView) home.findViewById(R.id.gridView1)).getAdapter();
            if (i == tiles.getCount()) {
                break;
            }
            String title = ((MenuItem2) tiles.getItem(i)).getTitle();
            if (title.equals("Live Service")) {
                // Skipped and not counted, which is why routes has no entry for it.
                continue;   // liveServiceOpensAepsHomeWithSessionAndLocation
            }
            String expected = routes.get(title);
            // The view comes from the adapter with the grid as parent, not from the grid itself.
            // So the tap only works if the adapter sets a click listener on the item view; the
            // grid's item-click listener does not run.
            View tile = tiles.getView(i, null, (ViewGroup) home.findViewById(R.id.gridView1));
            assertEquals(title, ((TextView) tile.findViewById(R.id.item_text)).getText().toString());
            tile.performClick();
            // opens is false for the "Coming Soon" toast and snackbars and for the Redeem dialog.
            // For example, "Redeem" expects "dialog Redeem", so the dialog title is read rather
            // than a started screen.
            assertEquals(title, expected, outcome(home, title, !expected.contains(" Coming") && !expected.startsWith("dialog")));
            walked++;
        }
        assertEquals(routes.size(), walked);
    }

    /** What the tap did: the screen it opened (started as Android would, and showing), or what it showed. */
    private static String outcome(HomePage home, String title, boolean opens) {
        idle();
        if (opens) {
            waitFor("a screen from " + title, () -> shadowOf(home).peekNextStartedActivity() != null);
            Intent next = shadowOf(home).getNextStartedActivity();
            // A view intent, such as the WhatsApp tile's, returns its data string before the
            // finishing check, so opening a link does not require home to finish.
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return "view " + next.getDataString();
            }
            // Every in-app screen opened from a tile must finish the home page.
            assertTrue(home.isFinishing());
            Activity screen;
            try {
                // Builds the target activity from the started intent and runs it through setup. A
                // screen that finishes itself during creation fails the next assertion.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            assertFalse(title, screen.isFinishing());
            // Screens of type PlainScreen must show the tapped tile's title in plain_title.
            if (screen instanceof PlainScreen) {
                assertEquals(title, ((TextView) screen.findViewById(R.id.plain_title)).getText().toString());
            }
            // At most one extra is reported, and TAG takes priority over activity_name. For
            // example, DTH Reversal gives "OperatorGrid TAG=dthrev", and SendBalance gives its
            // bare name.
            String extras = next.hasExtra("TAG") ? " TAG=" + next.getStringExtra("TAG")
                    : next.hasExtra("activity_name") ? " activity_name=" + next.getStringExtra("activity_name") : "";
            return screen.getClass().getSimpleName() + extras;
        }
        // For taps that do not open anything, nothing may be started and the home page must stay
        // open.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());
        // The dialog tagged "dialog" is checked first, then a snackbar, then the latest toast. A
        // showing dialog or snackbar therefore hides any toast.
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        if (dialog != null && dialog.getDialog().isShowing()) {
            return "dialog " + shadowOf((AlertDialog) dialog.getDialog()).getTitle();
        }
        String snack = snackbarText(home.getWindow().getDecorView());
        // When no snackbar is found, the latest toast's text is used. If no toast was shown, the
        // result is "toast null".
        return snack != null ? "snackbar " + snack : "toast " + ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches the view tree depth-first and returns the text of the first Snackbar layout found,
     * or null if there is none.
     */
    private static String snackbarText(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            return ((TextView) view.findViewById(R.id.snackbar_text)).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void liveServiceOpensAepsHomeWithSessionAndLocation() {
        // The GPS and network providers both get the same enabled fix, so whichever one the home
        // page reads gives 19.076, 72.8777.
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(19.076);
            fix.setLongitude(72.8777);
            fix.setAccuracy(12f);
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).simulateLocation(fix);
        }
        HomePage home = signIn(RETAILER, RETAILER_PWD);
        tapLiveService(home);
        waitFor("the AEPS home", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(NPHomePage.class.getName(), next.getComponent().getClassName());
        // The session key only needs to be non-empty. The access key must be 32 uppercase hex
        // characters.
        assertTrue(next.getStringExtra("sesionkey").length() > 0);
        assertTrue(next.getStringExtra("accesskey").matches("[0-9A-F]{32}"));
        assertEquals("https://api.novitypay.com/NPWAPI/", next.getStringExtra("URL"));
        assertEquals("#d447a5", next.getStringExtra("Colour"));
        // Latitude and longitude travel as strings equal to the simulated fix.
        assertEquals("19.076", next.getStringExtra("Latitude"));
        assertEquals("72.8777", next.getStringExtra("Longitude"));
        // The AEPS activity is then started from that intent, and it must not finish itself with
        // these extras.
        Activity aeps = followNext(home);
        assertFalse(aeps.isFinishing());
    }

    @Test
    public void liveServiceShowsTheBackendsRefusal() {
        HomePage home = signIn(DISTRIBUTOR, DISTRIBUTOR_PWD);
        tapLiveService(home);
        // For the distributor the backend refuses AEPS, so its message is shown and no screen is
        // started.
        assertEquals("AEPS service is not activated for this member", messageAfter(null));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    /**
     * Finds Live Service by title rather than by position and taps the adapter-built view, as the
     * walk does. Fails if no tile has that title.
     */
    private static void tapLiveService(HomePage home) {
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem2) grid.getAdapter().getItem(i)).getTitle().equals("Live Service")) {
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError("no Live Service tile");
    }
}
