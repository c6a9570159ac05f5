/*
 * Runs fingerprint-based agent authentication: onCreate reads the Aadhaar number, mobile number
 * and method from the launching intent, fills the fields, and builds a device spinner from two
 * parallel resource arrays, saving the chosen package in activity preferences. Confirm validates
 * the input, then asks the selected RD service app for device info; onActivityResult sends a good
 * discovery result on to a capture request carrying PidOptions, and a good capture result to a
 * confirmation dialog. Confirming builds a JSON payload, Base64-encodes it and posts it as CData,
 * and each server reply becomes a dialog. After a success reply, a method other than "11" is
 * switched to "11" and the same PID data is sent again, while "11" opens the next page. Capture
 * can only start after discovery succeeds, and the fields aadhaarNo, mobileNo, method, pidData and
 * selectedPackage carry state between these steps.
 */
package com.nornenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;

import com.nornenix.adapter.ServiceTypeAdapter;
import com.nornenix.callback.ResponseCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.nornenix.common.AppUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on MainActivity for showMessage, callService and getResultMessage. Overrides showProgress
 * and dismissProgress so that the progressDialog field always holds the dialog of the latest
 * request.
 */
public final class NPAepsFAAuthentication extends MainActivity {
    /**
     * Replaced by every showProgress call. dismissProgress reads it, so showProgress must have run
     * at least once before any dismiss.
     */
    public ProgressDialog progressDialog;
    private Spinner serviceSpinner;
    /**
     * Memoizes findViewById by id. Only non-null lookups are stored, so an id with no view is
     * looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Set only by the spinner listener from the name-to-package map. Both the discovery intent and
     * the capture intent are restricted to this package with setPackage.
     */
    private String selectedPackage = "";
    /**
     * Request codes that tell the discovery result from the capture result in onActivityResult.
     * Any two distinct values work.
     */
    private final int discoveryRequestCode = 7006;
    private final int captureRequestCode = 7000;

    /**
     * Holds the capture XML only when its Resp errCode is "0". It is then HTML-escaped and sent as
     * RDCI in every submission, including the automatic resubmission with method "11".
     */
    private String pidData = "";
    /**
     * Filled with String.valueOf on intent extras, so a missing extra becomes the four-character
     * text "null". That value passes the Aadhaar empty check, but a mobile number of "null" fails
     * the ten-character check.
     */
    private String aadhaarNo = "";
    private String mobileNo = "";
    /**
     * Starts as the "Method" extra and is overwritten with "11" by the success handler before
     * resubmitting. It goes into the JSON body and also into the query string.
     */
    private String method = "";

    /**
     * Display list for the spinner. Position 0 counts as "no device chosen" in both onConfirmClick
     * and the selection listener.
     */
    private ArrayList<String> serviceTypes = new ArrayList<>();

    /**
     * Returns RESULT_OK (-1) to the caller with msg and Sertype extras. It is reached only through
     * completeSession, from the session-close callback in onBackPressed.
     */
    private final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("msg", this.getResultMessage());
        intent.putExtra("Sertype", AppUtils.getServiceType());
        this.setResult(-1, intent);
        this.finish();
        super.onBackPressed();
    }

    /**
     * Runs the checks in a fixed order: Aadhaar not empty, spinner position not 0, mobile exactly
     * 10 characters. The first failure shows a message, focuses the field and stops. For example,
     * mobile "98765" (5 chars) shows plsentermobileno after the other two checks pass.
     */
    private static final void onConfirmClick(NPAepsFAAuthentication activity, View view) {
        if (activity.aadhaarNo.length() == 0) {
            activity.showMessage(activity, activity.getResources().getString(R.string.plsenteraaharno), R.drawable.nperror);
            EditText aadhaarField = (EditText) activity.findCachedView(R.id.npet_uid);
            aadhaarField.requestFocus();
            return;
        }
        Spinner spinner = (Spinner) activity.findCachedView(R.id.npserviceOption);
        if (spinner.getSelectedItemPosition() == 0) {
            activity.showMessage(activity, "Please Select Device Type", R.drawable.nperror);
            spinner.requestFocus();
            return;
        }
        // The length-10 test alone decides this branch. The non-zero test is already implied by
        // it.
        if (activity.mobileNo.length() != 0 && activity.mobileNo.length() == 10) {
            try {
                // Asks the RD service app for its status through the INFO action. Its answer
                // returns to onActivityResult under discoveryRequestCode and goes on to
                // handleDiscoveryResult. An exception while starting it is only printed, and no
                // message is shown.
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage(activity.selectedPackage);
                Intent chooser = Intent.createChooser(intent, "Select app for fingerprint capture");
                activity.startActivityForResult(chooser, activity.discoveryRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String message = activity.getResources().getString(R.string.plsentermobileno);
            int icon = R.drawable.nperror;
            activity.showMessage(activity, message, icon);
            ((EditText) activity.findCachedView(R.id.npet_mobile)).requestFocus();
        }

    }

    /**
     * Handles the capture result. PID_DATA holds the captured data; an empty value, or one whose
     * Resp element has an errCode other than "0", shows a retry message instead of the
     * confirmation dialog.
     */
    private final void handleCaptureResult(Intent data) {
        Bundle b = data.getExtras();
        if (b != null) {
            String message = "";
            // The lowercase match accepts errCode="0" in any letter case but needs exactly one
            // space after Resp. For example, <Resp errCode="0" ...> keeps the data, while <Resp
            // errCode="720" ...> clears pidData and leads to the retry message.
            String NPFARDCI = b.getString("PID_DATA", "");
            this.pidData = NPFARDCI.toLowerCase().contains("resp errcode=\"0\"") ? NPFARDCI : "";
            if (!"".equals(this.pidData) && this.pidData.length() != 0) {
                try {
                    // The confirmation text shows only the stored Aadhaar and mobile numbers, not
                    // the captured data itself.
                    message = "Please Confirm Authentication \n                AadhaarNo : " + this.aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    this.showMessage(this, this.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
                }
                // htmlEncode escapes <, >, &, and quotes, so the stored XML becomes plain text.
                // This escaped form is what later goes out as RDCI.
                NPFARDCI = TextUtils.htmlEncode(this.pidData);
                this.pidData = NPFARDCI;
                AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                builder.setTitle(AppUtils.getDialogTitle());
                builder.setMessage(message);
                builder.setColoredCircle(R.color.dialogInfoBackgroundColor);
                builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                builder.setCancelable(true);


                builder.setPositiveButtonText(getString(R.string.dialog_ok_button));
                builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                builder.setPositiveButtonTextColor(R.color.white);
// Click listeners
                builder.setPositiveButtonClick(() -> submitFingerprintData(NPAepsFAAuthentication.this));
                builder.show();
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror);
            }
        }
    }
    /**
     * Builds the payload one field at a time. If a put throws, the exception is printed and the
     * partly filled object is still encoded and posted. Method is sent both inside the JSON and as
     * the &Method query parameter.
     */
    private static final void submitFingerprintData(NPAepsFAAuthentication npaepsFAAuthentication) {
        JSONObject jsonRequestDataObj = new JSONObject();
        try {
            jsonRequestDataObj.put("SSNID", AppUtils.getSessionId());
            jsonRequestDataObj.put("ASKEY", AppUtils.getAsKey());
            jsonRequestDataObj.put("Method", npaepsFAAuthentication.method);
            jsonRequestDataObj.put("UID", npaepsFAAuthentication.aadhaarNo);
            jsonRequestDataObj.put("CNO", npaepsFAAuthentication.mobileNo);
            jsonRequestDataObj.put("BIN", 0);
            jsonRequestDataObj.put("BNM", "");
            jsonRequestDataObj.put("AMT", 0);
            jsonRequestDataObj.put("TMD", "31");
            jsonRequestDataObj.put("LAT", AppUtils.getLatitude());
            jsonRequestDataObj.put("LNG", AppUtils.getLongitude());
            // trim strips whitespace around the escaped capture XML before it goes into the JSON
            // string.
            jsonRequestDataObj.put("RDCI", npaepsFAAuthentication.pidData.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonRequestData = jsonRequestDataObj.toString();
        String encodedData = npaepsFAAuthentication.encodeBase64(jsonRequestData);
        String methodParam = "&Method=" + npaepsFAAuthentication.method;
        npaepsFAAuthentication.postRequest(methodParam, encodedData);
    }

    /**
     * Starts a capture only if RD_SERVICE_INFO is non-empty and does not contain "NOTREADY". A
     * NOTREADY status shows nprdservicestatus, an empty status shows nprdservicestatusother, and a
     * result without extras shows a toast.
     */
    private final void handleDiscoveryResult(Intent data) {
        Bundle b = data.getExtras();
        if (b != null) {
            String RD_SERVICE_INFO = b.getString("RD_SERVICE_INFO", "");
            if (RD_SERVICE_INFO != null) {
                if (!RD_SERVICE_INFO.contains("NOTREADY")) {
                    RD_SERVICE_INFO = b.getString("RD_SERVICE_INFO", "");
                    if (RD_SERVICE_INFO != null && !"".equals(RD_SERVICE_INFO) && RD_SERVICE_INFO.length() != 0) {
                        try {
                            Intent captureIntent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            captureIntent.setPackage(this.selectedPackage);

                            // Copies the text between <additional_info> and </additional_info> in
                            // DEVICE_INFO into CustOpts. For example,
                            // "...<additional_info>X</additional_info>..." yields "X". Without
                            // that tag the value stays empty.
                            String mosip_cdata = "";
                            try {
                                String deviceInfo = b.getString("DEVICE_INFO", "");
                                if (deviceInfo.contains("<additional_info>")) {
                                    int startIndex = deviceInfo.indexOf("<additional_info>");
                                    mosip_cdata = deviceInfo.substring(startIndex + "<additional_info>".length());

                                    // If the closing tag is missing, indexOf returns -1 and the
                                    // substring throws. The catch prints it, mosip_cdata keeps
                                    // everything after the opening tag, and the capture still
                                    // starts.
                                    int endIndex = mosip_cdata.indexOf("</additional_info>");
                                    mosip_cdata = mosip_cdata.substring(0, endIndex);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Requests one fingerprint (fCount 1) with iris and face counts at 0,
                            // pidVer 2.0 and a timeout of 20000. The device-specific CustOpts
                            // content goes in last.
                            String customOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + mosip_cdata + "</CustOpts></PidOptions>";
                            captureIntent.putExtra("PID_OPTIONS", customOptions);

                            // The capture result comes back to onActivityResult under
                            // captureRequestCode and is handled by handleCaptureResult.
                            this.startActivityForResult(Intent.createChooser(captureIntent, "Select app for fingerprint capture"), this.captureRequestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.showMessage(this, this.getString(R.string.nprdservicestatusother), R.drawable.nperror);
                    }
                } else {
                    this.showMessage(this, this.getString(R.string.nprdservicestatus), R.drawable.nperror);
                }
            }
        } else {
            Toast toast = Toast.makeText(this, "b null ", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Static entry point that the success-dialog lambda uses to resubmit through the same
     * postRequest path.
     */
    public static final void sendRequest(NPAepsFAAuthentication activity, String methodParam, String encodedData) {
        activity.postRequest(methodParam, encodedData);
    }

    /**
     * Called from the session-close callback in onBackPressed, after the close request has been
     * answered.
     */
    public static final void completeSession(NPAepsFAAuthentication activity) {
        activity.finishWithResult();
    }

    /**
     * Shows the progress dialog first. Every branch of both onError and onResponse dismisses it
     * before showing a dialog.
     */
    private final void postRequest(String methodParam, String encodedData) {
        showProgress(this);
        // methodParam already starts with "&", so method "10" gives the query "?&Method=10".
        String url = "https://api.aeps-gateway.example/NPWAPIWH/AEPS1Service.ashx?" + methodParam;
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.setPriority(Priority.MEDIUM);
        // The Base64 JSON travels as the CData body field, with the content type set to
        // application/text.
        request.addBodyParameter("CData", encodedData);
        request.setContentType("application/text");
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                NPAepsFAAuthentication.this.dismissProgress();
                MainActivity mainActivity = NPAepsFAAuthentication.this;
                mainActivity.showMessage(mainActivity, "Anerror" + error.getErrorDetail(), R.drawable.nperror);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A reply that does not start with "{" is shown word for word in an info
                    // dialog and is not parsed.
                    if (response.startsWith("{")) {
                        NPAepsFAAuthentication.this.dismissProgress();
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.has("Success")) {
                            // org.json getString returns the text "null" for a JSON null. This
                            // test therefore treats both a JSON null and the literal string "null"
                            // as missing.
                            if (!"null".equals(jsonResponse.getString("Success"))) {
                                AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                                builder.setTitle(AppUtils.getDialogTitle());
                                builder.setMessage(jsonResponse.getString("Success"));
                                builder.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                builder.setCancelable(true);
                                builder.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                                builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                builder.setPositiveButtonTextColor(R.color.white);
                                // With method "11", OK moves on to the next page. With any other
                                // method, OK switches to "11" and posts the same escaped pidData
                                // again without a new capture, so one success leads to a second
                                // request.
                                builder.setPositiveButtonClick(() -> {

                                    if ("11".equals(method)) {
                                        // The nextpagenm extra is compared with the aeps and
                                        // aadharpay strings. Any other value leaves intent null,
                                        // and the activity stays open.
                                        String pagenm = getIntent().getStringExtra("nextpagenm");
                                        Intent intent = null;
                                        if (pagenm.equals(getResources().getString(R.string.aeps))) {
                                            intent = new Intent(NPAepsFAAuthentication.this, NPAeps.class);
                                        } else if (pagenm.equals(getResources().getString(R.string.aadharpay))) {
                                            intent = new Intent(NPAepsFAAuthentication.this, NPAdharpay.class);
                                        }
                                        if (intent != null) {
                                            intent.putExtra("pagenm", "Home");
                                            // The next page is started before finish, so pressing
                                            // back there does not come back to this screen.
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            finish();
                                            setLoadingState(true);
                                        }
                                    } else {
                                        // Method is changed before the JSON is built, so the body
                                        // field and the query parameter both carry "11".
                                        setMethod("11");
                                        JSONObject JReqDATA = new JSONObject();
                                        try {
                                            JReqDATA.put("SSNID", AppUtils.getSessionId());
                                            JReqDATA.put("ASKEY", AppUtils.getAsKey());
                                            JReqDATA.put("Method", method);
                                            JReqDATA.put("UID", aadhaarNo);
                                            JReqDATA.put("CNO", mobileNo);
                                            JReqDATA.put("BIN", 0);
                                            JReqDATA.put("BNM", "");
                                            JReqDATA.put("AMT", 0);
                                            JReqDATA.put("TMD", "31");
                                            JReqDATA.put("LAT", AppUtils.getLatitude());
                                            JReqDATA.put("LNG", AppUtils.getLongitude());
                                            JReqDATA.put("RDCI", pidData.trim());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String jsonstr = JReqDATA.toString();
                                        String str = encodeBase64(jsonstr);
                                        String s = "&Method=" + method;
                                        sendRequest(NPAepsFAAuthentication.this, s, str);
                                    }
                                });
                                builder.show();
                            } else if (jsonResponse.has("Error") && !"null".equals(jsonResponse.getString("Error"))) {
                                AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                                builder.setTitle(AppUtils.getDialogTitle());
                                builder.setMessage(jsonResponse.getString("Error"));
                                builder.setColoredCircle(R.color.dialogErrorBackgroundColor);
                                builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                                builder.setCancelable(true);
                                builder.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                                builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                                builder.setPositiveButtonTextColor(R.color.white);
                                builder.setPositiveButtonClick(() -> {
                                    setLoadingState(true);
                                });
                                builder.show();
                            }
                        } else if (jsonResponse.has("Error")) {
                            if (!"null".equals(jsonResponse.getString("Error"))) {
                                AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                                builder.setTitle(AppUtils.getDialogTitle());
                                builder.setMessage(jsonResponse.getString("Error"));
                                builder.setColoredCircle(R.color.dialogErrorBackgroundColor);
                                builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                                builder.setCancelable(true);
                                builder.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                                builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                                builder.setPositiveButtonTextColor(R.color.white);
                                builder.setPositiveButtonClick(() -> {
                                    setLoadingState(true);
                                });

                                builder.show();
                            }

                        } else {
                            // Neither key is present, so every brace is removed and the rest is
                            // shown. For example, {"Msg":"x"} is displayed as "Msg":"x".
                            String responseWithoutBraces = response.replace("{", "").replace("}", "");
                            AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                            builder.setTitle(AppUtils.getDialogTitle());
                            builder.setMessage(responseWithoutBraces);
                            builder.setColoredCircle(R.color.dialogInfoBackgroundColor);
                            builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                            builder.setCancelable(true);
                            builder.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                            builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                            builder.setPositiveButtonTextColor(R.color.white);

                            builder.setPositiveButtonClick(() -> {
                                setLoadingState(true);
                            });

                            builder.show();
                        }
                    } else {
                        NPAepsFAAuthentication.this.dismissProgress();
                        AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        builder.setTitle(AppUtils.getDialogTitle());
                        builder.setMessage(response);
                        builder.setColoredCircle(R.color.dialogInfoBackgroundColor);
                        builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                        builder.setCancelable(true);
                        builder.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        builder.setPositiveButtonTextColor(R.color.white);

                        builder.setPositiveButtonClick(() -> {
                            setLoadingState(true);
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    // A parse failure on a reply that starts with "{" is rethrown as the original
                    // JSONException, not wrapped, out of onResponse.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The generic cast is erased at runtime, so the checked exception is thrown as-is
                // even though onResponse declares no throws clause.
                throw (T) thrown;
            }
        });
    }

    /**
     * Called only by the success handler, with "11".
     */
    public final void setMethod(String str) {
        this.method = str;
    }

    public final String getAadhaarNo() {
        return this.aadhaarNo;
    }

    public final String getMobileNo() {
        return this.mobileNo;
    }

    public final String getMethod() {
        return this.method;
    }

    public final String getPidData() {
        return this.pidData;
    }

    public final String getSelectedPackage() {
        return this.selectedPackage;
    }

    public final void setSelectedPackage(String str) {
        this.selectedPackage = str;
    }

    public final void setLoadingState(boolean z) {
    }


    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }


    public final void setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
    }

    /**
     * Assumes showProgress has already set the field. The isShowing check keeps a second dismiss
     * from acting on a dialog that is already closed.
     */
    @Override
    public void dismissProgress() {
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    @Override
    public void showProgress(Context context) {
        // Creates a new dialog for each request. setContentView runs after show(), once the dialog
        // has built its own layout, so the custom layout replaces it. Cancel flags are set so the
        // user cannot close it while a request is in flight.
        try {
            setProgressDialog(new ProgressDialog(context));
            getProgressDialog().show();
            if (getProgressDialog().getWindow() != null) {
                Window window = getProgressDialog().getWindow();
                // A ColorDrawable of 0 is fully transparent, so only the custom progress layout is
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            getProgressDialog().setContentView(R.layout.npprogress_dialog);
            getProgressDialog().setIndeterminate(true);
            getProgressDialog().setCancelable(false);
            getProgressDialog().setCanceledOnTouchOutside(false);
        } catch (ClassCastException e) {
            e.printStackTrace();
            showMessage(context, context.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
        }
    }

    /**
     * Encodes the UTF-8 bytes of the text. Base64.DEFAULT wraps lines at 76 characters and ends
     * with a newline, so for example "{}" becomes "e30=" followed by a line break.
     */
    public final String encodeBase64(String encodeMe) {
        Charset charset = StandardCharsets.UTF_8;

        byte[] bytes = encodeMe.getBytes(charset);

        String encodedData = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encodedData;
    }

    /**
     * Returns the cached view for the id, or looks it up and caches it. Returns null when the
     * layout has no such view.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (requestCode == this.captureRequestCode) {
                if (data != null) {
                    handleCaptureResult(data);
                }
            } else if (requestCode == this.discoveryRequestCode && data != null) {
                handleDiscoveryResult(data);
            }
            return;
        }
        int icon;
        String msg;
        if (requestCode == this.captureRequestCode) {
            msg = "Fingerprint capture failed! , please try again";
            icon = R.drawable.nperror;
        } else if (requestCode == this.discoveryRequestCode) {
            msg = "Service Discovery Failed! , please try again";
            icon = R.drawable.nperror;
        } else {
            msg = "Something went wrong! , please try again";
            icon = R.drawable.nperror;
        }

        this.showMessage(this, msg, icon);
    }

    @Override
    public void onBackPressed() {
        // For an external call with a non-empty service type, back closes the remote session
        // first. The activity finishes with a result only after the callback runs, so back does
        // nothing visible until then.
        if (AppUtils.isExternalCall() && !"".equals(AppUtils.getServiceType())) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ResponseCallback.DefaultImpls.onResponse(this, jsonObject);
                    NPAepsFAAuthentication.completeSession(NPAepsFAAuthentication.this);
                }
            };
            String request = "<REQTYPE>NPWASC</REQTYPE>";
            // Posts the close request through MainActivity's callService, together with the
            // operation name and the service endpoint.
            callService(request, "NPWA_SessionClose", "AppService.asmx", this, callback);

        } else {
            // Normal back: super finishes this screen, then the home page is started with a
            // slide-in-from-left animation.
            super.onBackPressed();
            Intent intent = new Intent(this, NPHomePage.class);

            this.startActivity(intent);
            this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_aepsfaauthentication);

        // Color.parseColor throws IllegalArgumentException for theme color text it cannot read,
        // and that would stop onCreate here.
        int color = Color.parseColor(AppUtils.getThemeColor());
        ColorDrawable colorDrawable = new ColorDrawable(color);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        TextView et_mobile = (TextView) findViewById(R.id.npet_mobile);
        TextView et_aadhaar = (TextView) findViewById(R.id.npet_uid);
        Button btnConfirm = (Button) findViewById(R.id.buttonConfirm);
        this.serviceSpinner = (Spinner) findViewById(R.id.npserviceOption);
        Intent intent = getIntent();
        aadhaarNo = String.valueOf(intent.getStringExtra("AANO"));
        mobileNo = String.valueOf(intent.getStringExtra("Mob"));
        method = String.valueOf(intent.getStringExtra("Method"));
        // Only methods "10" and "11" get a pending notice. Any other value starts silently.
        if ("10".equals(method)) {
            showMessage(this, "Agent 2FA Registration is pending", R.drawable.ic_dialog_info);
        }
        if ("11".equals(method)) {
            showMessage(this, "Agent 2FA Authentication is pending", R.drawable.ic_dialog_info);
        }
        et_aadhaar.setText(aadhaarNo);
        et_mobile.setText(mobileNo);
        Map<String, String> serviceMap = new HashMap<>();
        String[] serviceNames = getResources().getStringArray(R.array.NPRDserviceType);
        String[] servicePackages = getResources().getStringArray(R.array.NPRDservicePackage);
        ArrayList<String> servicesList = new ArrayList<>(Arrays.asList(serviceNames));
        this.serviceTypes = servicesList;

        // Populate the map with the data from arrays
        int index = 0;
        for (String serviceName : serviceNames) {
            String servicePackage = servicePackages[index++];
            serviceMap.put(serviceName, servicePackage);
        }
        ServiceTypeAdapter serviceTypeAdapter = new ServiceTypeAdapter(this,
                R.layout.np_listview_raw,
                R.id.desc,
                this.serviceTypes
        );
        Spinner spinner = this.serviceSpinner;
        spinner.setAdapter(serviceTypeAdapter);
        // Restores the last saved package by selecting the matching position in activity-private
        // preferences (mode 0). The last match wins, and with no match the spinner stays at its
        // default position.
        for (int packageIndex = 0; packageIndex < servicePackages.length; packageIndex++) {
            if (servicePackages[packageIndex].equals(getPreferences(0).getString(getString(R.string.np_selectedservies), ""))) {
                // Selection should be based on package
                Spinner spinner2 = this.serviceSpinner;
                spinner2.setSelection(packageIndex);
            }
        }
// Spinner item selection listener
        Spinner spinner3 = this.serviceSpinner;

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is skipped, so picking the placeholder never overwrites
                // selectedPackage or the saved choice.
                if (position > 0) {
                    Spinner spinner4 = NPAepsFAAuthentication.this.getServiceSpinner();
                    String item = spinner4.getSelectedItem().toString();
                    NPAepsFAAuthentication npaepsFAAuthentication = NPAepsFAAuthentication.this;
                    // Looks up the package by display text. A name with no entry in the map would
                    // set selectedPackage to null.
                    Object obj = serviceMap.get(item);
                    npaepsFAAuthentication.setSelectedPackage((String) obj);

                    SharedPreferences sharedPref = NPAepsFAAuthentication.this.getPreferences(0);
                    if (sharedPref == null) {
                        return;
                    }
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Saved under the np_selectedservies key, so the next onCreate can reselect
                    // this device.
                    editor.putString(NPAepsFAAuthentication.this.getString(R.string.np_selectedservies), NPAepsFAAuthentication.this.getSelectedPackage());
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every confirm click goes through onConfirmClick, which starts discovery only
                // after all three input checks pass.
                onConfirmClick(NPAepsFAAuthentication.this, view);
            }
        });
    }


    /**
     * Used by the selection listener to read the selected display text.
     */
    public final Spinner getServiceSpinner() {
        return this.serviceSpinner;
    }

}
