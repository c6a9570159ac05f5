package com.allmodulelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allmodulelib.models.ImagePaths;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenranex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base page of the library. Its helpers are static, so adapters and screens that are no
 * BasePage call them too; the one progress dialog is shared by every screen.
 */
public class BasePage extends AppCompatActivity {

    /** Timeout in ms for the Volley requests (DefaultRetryPolicy). */
    public static int requestTimeout = 30000;
    /** Why the last validatePin failed. */
    public static String validationMessage = "";

    private static ProgressDialog progressDialog;
    private static Context progressOwner;

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressOwner == context) {
                return;
            }
            closeProgressDialog();
        }
        progressOwner = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the screen that showed it is already gone
            e.printStackTrace();
        }
        progressDialog = null;
        progressOwner = null;
    }

    /**
     * A dialog with the app's name as title, the given icon, the message and OK.
     */
    public static void showMessage(Context context, String message, int drawable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setIcon(drawable);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called before an alert is shown: the progress dialog must not stay over it.
     */
    public static void prepareAlert(Context context) {
        closeProgressDialog();
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Tells the home page (receiver of "home_bal_update") to show the session balance again.
     */
    public static void refreshBalance(Context context) {
        Intent intent = new Intent("home_bal_update");
        intent.putExtra("isBal", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Brings a form back to its start after a request: no dialog left open, keyboard hidden.
     */
    public static void refreshPage(Activity activity) {
        closeProgressDialog();
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Wraps an MRREQ in the SOAP 1.2 envelope of the given operation, as the parameter sRequest.
     */
    public String buildSoapRequest(String xml, String soapOperation) {
        return soapEnvelope(xml, soapOperation);
    }

    static String soapEnvelope(String xml, String soapOperation) {
        String escaped = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + soapOperation + " xmlns=\"http://tempuri.org/\"><sRequest>" + escaped + "</sRequest></" + soapOperation + ">"
                + "</soap12:Body></soap12:Envelope>";
    }

    /**
     * Folder under which the operator images are kept (ImagePaths.getImageFolder() inside it).
     */
    public File getImageDirectory() {
        return AppController.getInstance().getFilesDir();
    }

    /**
     * Fetches the operator logo of serviceId and saves it as fileName.jpg in the image folder,
     * where the operator lists look for it. code tags the log lines.
     */
    public void downloadImage(Context context, String serviceId, final String fileName, final String code) {
        final File folder = new File(getImageDirectory(), ImagePaths.getImageFolder());
        String url = "https://www.topup-portal.example/Web/Images/companylogo/" + serviceId + ".jpg";
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(code, "image " + fileName + ": " + error);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(folder, fileName + ".jpg"))) {
                    out.write(data);
                } catch (IOException e) {
                    Log.d(code, "image " + fileName + ": " + e);
                }
            }
        };
        AppController.getInstance().addToRequestQueue(request, code);
    }
}
