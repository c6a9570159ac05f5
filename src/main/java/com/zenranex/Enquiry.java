/*
 * Collects a membership enquiry, checks it field by field, and posts it to the server's
 * MembershipEnquiry endpoint through the shared Volley queue under the tag "Enquiry_Req". Tapping
 * the type label opens a MemberTypeDialog. The request sends the static typeCode, which this class
 * reads but never sets, so it carries whatever value other code last stored there. The response
 * handler cuts the JSON object out of the raw body and stores STMSG and STCODE in UserSession. It
 * then shows a thank-you dialog that clears the form on code "0", or the server message otherwise.
 * Back navigation returns to LoginActivity.
 */
package com.zenranex;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.models.ImagePaths;
import com.allmodulelib.models.UserSession;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Enquiry extends AppCompatActivity {

    /**
     * Form inputs; their text is copied into the String fields below only when submit is pressed.
     */
    EditText firstNameField, lastNameField, firmField, emailField, mobileField, refMobileField, cityField;
    Button submitButton;

    /**
     * Snapshot of the form taken at submit time; the request body is built once from these values,
     * before the request is queued.
     */
    String firstName = "", lastName = "", mobile = "", email = "", firm = "",city = "", refMobile="";
    /**
     * Static, so it is shared by every instance and outlives this screen; clearing the form after
     * a successful submit does not reset it.
     */
    public static String typeCode = "";

    /**
     * Static so code outside this instance can reach the label; onCreate overwrites it, and
     * onDestroy drops it only while it still belongs to this instance.
     */
    public static TextView enquiryTypeView;
    /**
     * Created with new rather than obtained from the system, and used here only to open the
     * progress dialog before sending.
     */
    BaseActivity baseActivity;
    /**
     * Holds the label text at submit time; the request itself sends typeCode, not this value.
     */
    String selectedType;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginActivity.class);
        // finish() removes this screen, so pressing back from LoginActivity does not come back
        // here.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static view would keep this finished screen in memory; a newer screen's view stays.
        if (enquiryTypeView != null && enquiryTypeView.getContext() == this) {
            enquiryTypeView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.enquiry);

        // Replaces any label held in the static field by an earlier instance of this screen.
        enquiryTypeView = (TextView) findViewById(R.id.enquiry_mtype);
        firstNameField = (EditText) findViewById(R.id.fname);
        lastNameField = (EditText) findViewById(R.id.lname);
        firmField = (EditText) findViewById(R.id.firm);
        emailField = (EditText) findViewById(R.id.email);
        mobileField = (EditText) findViewById(R.id.mobile);
        refMobileField = (EditText) findViewById(R.id.ref_mobile);
        cityField = (EditText) findViewById(R.id.city);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        baseActivity = new BaseActivity();

        enquiryTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager manager = getFragmentManager();
                MemberTypeDialog dialog = new MemberTypeDialog();
                dialog.show(manager, "dialog");

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All fields are copied before validation, so the request below is built from the
                // same text that the checks accepted.
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                firm = firmField.getText().toString();
                email = emailField.getText().toString();
                mobile = mobileField.getText().toString();
                refMobile = refMobileField.getText().toString();
                city = cityField.getText().toString();
                selectedType = enquiryTypeView.getText().toString();

                String Email = email;

                // Checks run in form order and stop at the first failure: a message is shown,
                // focus moves to that field and nothing is sent. The type label is empty before a
                // type is picked and again after a successful submit clears it.
                if (enquiryTypeView.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsselectmtype), R.drawable.error);
                    enquiryTypeView.requestFocus();
                    return;
                }
                if (firmField.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmField.requestFocus();
                    return;
                }
                if (firstNameField.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsenterfname), R.drawable.error);
                    firstNameField.requestFocus();
                    return;
                }

                if (lastNameField.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsenterlname), R.drawable.error);
                    lastNameField.requestFocus();
                    return;
                }
                if (mobileField.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                    return;
                }
                // Only the character count is checked: exactly 10 passes, so 9 or 11 characters
                // fail with the mobilelength message.
                if (mobileField.getText().toString().length() != 10) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    mobileField.requestFocus();
                    return;
                }
                // The empty-city check reuses the plsentergroup message string.
                if (cityField.getText().toString().length() == 0) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsentergroup), R.drawable.error);
                    cityField.requestFocus();
                    return;
                }
                // The reference mobile is optional: empty passes, any other length except 10 fails
                // with the same message as the main mobile.
                if (refMobileField.getText().toString().length()>0 && refMobileField.getText().toString().length() != 10) {
                    BasePage.showMessage(Enquiry.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    refMobileField.requestFocus();
                    return;
                }
                // Email is optional; when present, the copy taken above is checked with
                // BasePage.isValidEmail.
                if(emailField.getText().toString().length()>0) {
                    Boolean result = BasePage.isValidEmail(Email);
                    Log.d("reesult", result.toString());
                    if (!result) {

                        BasePage.showMessage(Enquiry.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                        emailField.requestFocus();
                        return;
                    }
                }
                try {
                    // Every path of both listeners below closes this dialog through
                    // BasePage.closeProgressDialog.
                    baseActivity.showProgressDialog(Enquiry.this);

                    String url = ImagePaths.getBaseUrl() + "service.asmx/MembershipEnquiry";
                    // Arguments go in the order first name, firm, last name; the last two are
                    // fixed at "" and 0.
                    final String requestBody = RequestBuilder.membershipEnquiryRequest(firstName,firm,lastName, mobile, email, refMobile, city, typeCode, "", 0);

                    Request<String> volleyRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Enquiry", response);
                                    // Once a reply has arrived, any other requests still queued
                                    // under the same tag are cancelled.
                                    AppController.getInstance().getRequestQueue().cancelAll("Enquiry_Req");
                                    try {

                                        // The body may wrap the JSON in other text; keeping the
                                        // text from the first "{" to the last "}" turns
                                        // "<x>{"MRRESP":{...}}</x>" into {"MRRESP":{...}}. With no
                                        // brace at all, indexOf returns -1 and substring throws,
                                        // which lands in the catch below.
                                        int startIndex = response.indexOf("{");
                                        int endIndex = response.lastIndexOf("}");
                                        response = response.substring(startIndex, endIndex + 1);
                                        JSONObject jsonObject = new JSONObject(response);
                                        Log.d("jsonObject", "" + jsonObject);
                                        JSONObject jObj = jsonObject.getJSONObject("MRRESP");

                                        // A missing MRRESP, STMSG or STCODE key throws
                                        // JSONException and shows the general apology message
                                        // instead.
                                        UserSession.setStmsg(jObj.getString("STMSG"));
                                        UserSession.setStcode(jObj.getString("STCODE"));

                                        // Only STCODE "0" counts as success; any other code shows
                                        // the server's STMSG as an error.
                                        if (UserSession.getStcode().equals("0")) {

                                            BasePage.closeProgressDialog();

                                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Enquiry.this);
                                            alertDialogBuilder.setTitle(R.string.app_name);
                                            alertDialogBuilder.setMessage("Thank you. \n We will get back to you soon");
                                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Clearing the form lets another enquiry be entered.
                                                    // The type label is emptied, so its mtype hint shows
                                                    // and a type must be picked again.
                                                    emailField.setText("");
                                                    firmField.setText("");
                                                    firstNameField.setText("");
                                                    lastNameField.setText("");
                                                    mobileField.setText("");
                                                    refMobileField.setText("");
                                                    enquiryTypeView.setText("");
                                                    cityField.setText("");
                                                    firmField.requestFocus();
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialogBuilder.show();
                                        }
                                        else {
                                            BasePage.closeProgressDialog();
                                            BasePage.showMessage(Enquiry.this, UserSession.getStmsg(), R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        BasePage.closeProgressDialog();
                                        ex.printStackTrace();

                                        Crashlytics.logException(ex);

                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " +
                                                "Sorry for the " + "inconvenience. \n Please Try Later", R.drawable.error);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Volley's NoConnectionError is a subclass of NetworkError, so
                                    // it must be tested before NetworkError or it would get the
                                    // generic network message.
                                    VolleyLog.d("Enquiry", "Error: " + error.getMessage());

                                    Crashlytics.logException(error);
                                    BasePage.closeProgressDialog();
                                    if (error instanceof TimeoutError) {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof NoConnectionError) {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.checkinternet), R.drawable.error);
                                    } else if (error instanceof AuthFailureError) {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof ServerError) {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    } else if (error instanceof NetworkError) {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    }else
                                    {
                                        BasePage.showMessage(Enquiry.this, "Enquiry " + " " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                    }
                                }

                            }
                    ) {
                        /**
                         * Sends the enquiry request as a form parameter.
                         */

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("sRequest", requestBody);
                            return params;
                        }
                    };

                    // Allows one retry; with backoff multiplier 1.0, Volley adds the current
                    // timeout to itself, so a 30000 ms first attempt would get a 60000 ms retry.
                    volleyRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1.0f));
                    // The tag is what the response handler uses to cancel matching requests.
                    AppController.getInstance().addToRequestQueue(volleyRequest, "Enquiry_Req");

                } catch (Exception ex) {
                    // Failures while building or queueing the request are only logged; no message
                    // is shown to the user.
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });

    }
}
