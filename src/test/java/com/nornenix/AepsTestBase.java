package com.nornenix;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.StringRequestListener;
import com.zenranex.ScreenTestBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stub.rdservice.RdServiceActivity;
import stub.server.StubServer;

/**
 * AEPS module screens: a real AEPS session from the stand-in, the RD service stand-in answering the
 * fingerprint intents as Android delivers them, the module's dialogs, the printed receipt pages, and
 * the AEPS handler replies the stand-in never gives (null Success, other JSON, plain text) put in place
 * of its answer.
 */
@Config(shadows = {AepsTestBase.CannedReply.class, AepsTestBase.ReceiptPages.class})
public abstract class AepsTestBase extends ScreenTestBase {

    /** Seed AEPS customer (stubs/server/seed.txt): SBI 5000.00, Bank of Baroda 2000.00. */
    static final String CUSTOMER_UID = "123412341234", CUSTOMER_MOBILE = "9000000001";

    @Before
    public void forgetRecorded() {
        ReceiptPages.pages.clear();
        CannedReply.replies.clear();
    }

    /** Asks for an access key as HomePage does, then opens NPHomePage with the extras HomePage sends. */
    static NPHomePage aepsHome(String mobile, String password, String serviceType) throws Exception {
        String request = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + mobile + "</MOBILENO><SMSPWD>" + password
                + "</SMSPWD><DID>test-device</DID></MRREQ>";
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><NWLA_GetAccessKey xmlns=\"http://tempuri.org/\"><sRequest>"
                + request.replace("<", "&lt;").replace(">", "&gt;") + "</sRequest></NWLA_GetAccessKey></soap12:Body></soap12:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.topup-portal.example/mRechargeWSA/OtherService.asmx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/soap+xml");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        try (InputStream in = c.getInputStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject key = new JSONObject(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1)).getJSONObject("MRRESP");
        Intent intent = new Intent().putExtra("sesionkey", key.getString("SESSIONID")).putExtra("app_name", "Retailer")
                .putExtra("accesskey", key.getString("ACCESSKEY")).putExtra("Latitude", "19.07").putExtra("Longitude", "72.87")
                .putExtra("Accuracy", "10.0").putExtra("URL", "https://api.novitypay.com/NPWAPI/").putExtra("Colour", "#d447a5");
        if (serviceType != null) {
            intent.putExtra("Sertype", serviceType);
        }
        return launch(NPHomePage.class, intent);
    }

    /** Forgets the screens started so far (e.g. permission requests), so the next one is the screen's own. */
    static void forgetStarted(Activity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** The device chooser the screen started: the RD stand-in answers the intent in it, and the result goes back. */
    static Intent fingerprintDevice(Activity screen) {
        waitFor("an RD service request", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        RdServiceActivity rd = Robolectric.buildActivity(RdServiceActivity.class, asked).setup().get();
        shadowOf(screen).receiveResult(chooser, shadowOf(rd).getResultCode(), shadowOf(rd).getResultIntent());
        idle();
        return asked;
    }

    /** Picks a real device type (Mantra); the RD stand-in answers its intents as that app would. */
    static void pickDevice(Activity screen) {
        Spinner devices = screen.findViewById(R.id.npserviceOption);
        devices.setSelection(2);
        idle();
    }

    /**
     * Opens NPAeps (or NPAdharpay) as the 2FA screen does, fills the customer and the device, and taps the
     * first button, whose device check reveals the transaction form.
     */
    static <T extends Activity> T openForm(Class<T> screen, String serviceType) throws Exception {
        aepsHome(RETAILER, RETAILER_PWD, serviceType);
        T s = launch(screen, new Intent().putExtra("pagenm", "Home"));
        waitFor("the bank list", () -> StubServer.requests().contains("AEPS1") && !isShowingProgress());
        fillCustomer(s);
        return s;
    }

    /** Fills the customer and the device and taps the first button, whose device check reveals the form. */
    static void fillCustomer(Activity s) {
        ((TextView) s.findViewById(R.id.npet_uid)).setText(CUSTOMER_UID);
        ((TextView) s.findViewById(R.id.npet_mobile)).setText(CUSTOMER_MOBILE);
        pickDevice(s);
        s.findViewById(R.id.npaepsaddmoney_btn).performClick();
        fingerprintDevice(s);
    }

    /** Taps a capture button: the RD stand-in answers the device check, then the capture. */
    static void capture(Activity screen, int button) {
        screen.findViewById(button).performClick();
        fingerprintDevice(screen);
        fingerprintDevice(screen);
    }

    static boolean isShowingProgress() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    /** Types the start of the bank's name into the bank field and takes the suggestion. */
    static void pickBank(Activity screen, String name) {
        AutoCompleteTextView banks = screen.findViewById(R.id.bankList);
        banks.requestFocus();
        banks.setText(name.substring(0, 5));
        waitFor("bank suggestions", () -> banks.getAdapter().getCount() == 1);
        // Robolectric's window has no input focus, so the drop-down is opened as the focused field would.
        banks.showDropDown();
        idle();
        android.widget.ListView list = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    /** The message of the newest dialog: an AlertDialog's message or the info dialog's message line. */
    static String shown() {
        waitFor("a dialog", () -> isMessage(ShadowDialog.getLatestDialog()));
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        if (message != null) {
            return message.getText().toString();
        }
        List<TextView> texts = new ArrayList<>();
        collect(d.getWindow().getDecorView(), texts);
        return texts.get(1).getText().toString();
    }

    /** Taps the button with this text in the newest dialog. */
    static void press(String button) {
        List<TextView> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        for (TextView t : texts) {
            if (t instanceof Button && t.isShown() && t.getText().toString().equals(button)) {
                t.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits for a new dialog after the current one, then returns its message. */
    static String next(Dialog before) {
        waitFor("a new dialog", () -> ShadowDialog.getLatestDialog() != before && isMessage(ShadowDialog.getLatestDialog()));
        return shown();
    }

    private static boolean isMessage(Dialog d) {
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
    }

    /** Gives the next request (Fast Android Networking) whose address contains the key this reply instead of the stand-in's. */
    @Implements(ANRequest.class)
    public static class CannedReply {
        public static final List<String[]> replies = new ArrayList<>();

        @RealObject ANRequest real;

        @Implementation
        protected void getAsString(StringRequestListener listener) {
            String url = reflector(Fields.class, real).getUrl();
            for (String[] r : replies) {
                if (url.contains(r[0])) {
                    replies.remove(r);
                    new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(r[1]));
                    return;
                }
            }
            reflector(Fields.class, real).getAsString(listener);
        }

        @ForType(ANRequest.class)
        interface Fields {
            @org.robolectric.util.reflector.Accessor("url")
            String getUrl();

            @Direct
            void getAsString(StringRequestListener listener);
        }
    }

    /** Keeps the HTML of every page loaded into a WebView (the receipts are printed from such pages). */
    @Implements(WebView.class)
    public static class ReceiptPages extends ShadowWebView {
        static final List<String> pages = new ArrayList<>();

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            pages.add(data);
        }
    }
}
