/*
 * Checks the two sign-in fields in order and builds an MRREQ XML login request that also carries
 * the device id. On a "0" status it copies the reply's STMSG object into UserSession and
 * BaseActivity.newsText, then opens HomePage. Every failure keeps this screen open and shows a
 * message. Only a successful sign-in or the enquiry link finishes it.
 */
package com.zenranex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allmodulelib.BasePage;
import com.allmodulelib.ServiceCall;
import com.allmodulelib.models.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: mobile number and password are sent in a Login call; on success the member's
 * details fill UserSession and HomePage opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate. The click handlers read them only after setContentView has run.
     */
    EditText mobileField, passwordField;
    Button signInButton;
    TextView enquiryLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mobileField = (EditText) findViewById(R.id.login_mobile);
        passwordField = (EditText) findViewById(R.id.login_password);
        signInButton = (Button) findViewById(R.id.btn_login);
        enquiryLink = (TextView) findViewById(R.id.txt_enquiry);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is trimmed but the password is used exactly as typed, so
                // spaces in the password count.
                String mobile = mobileField.getText().toString().trim();
                String password = passwordField.getText().toString();
                // Mobile is checked first: with both fields empty, only the mobile message shows
                // and focus goes to the mobile field.
                if (mobile.length() == 0) {
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (password.length() == 0) {
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    passwordField.requestFocus();
                } else {
                    signIn(mobile, password);
                }
            }
        });

        enquiryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enquiry's back opens a new sign-in screen, so this one leaves the stack.
                startActivity(new Intent(LoginActivity.this, Enquiry.class));
                finish();
            }
        });
    }

    private void signIn(final String mobile, final String password) {
        // Without a connection nothing is sent and the fields keep what was typed.
        if (!BasePage.isInternetAvailable(this)) {
            BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // For example, mobile 9876543210 and password abc give
        // <MRREQ><REQTYPE>LOGIN</REQTYPE><MOBILENO>9876543210</MOBILENO><SMSPWD>abc</SMSPWD><DID>,
        // then the device id, then </DID></MRREQ>.
        String request = "<MRREQ><REQTYPE>LOGIN</REQTYPE><MOBILENO>" + mobile + "</MOBILENO><SMSPWD>" + password
                + "</SMSPWD><DID>" + UserSession.getDeviceId() + "</DID></MRREQ>";
        new ServiceCall(this, true) {
            @Override
            protected void onReply(JSONObject reply) {
                // The status is read from UserSession rather than from reply. Any code other than
                // "0" shows the stored message and stays on this screen.
                if (!"0".equals(UserSession.getStatusCode())) {
                    BasePage.showMessage(LoginActivity.this, UserSession.getStatusMessage(), R.drawable.error);
                    return;
                }
                try {
                    // The session is filled before HomePage starts. If a key is missing, getString
                    // throws partway through: the values set before it stay in UserSession,
                    // HomePage does not open, and the error message shows.
                    startSession(mobile, password, reply.getJSONObject("STMSG"));
                    startActivity(new Intent(LoginActivity.this, HomePage.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }
        }.send("Login", request);
    }

    /**
     * Every later call signs with this mobile number and password (the SMS password).
     */
    private void startSession(String mobile, String password, JSONObject member) throws JSONException {
        UserSession.setMobileNo(mobile);
        UserSession.setSmsPassword(password);
        UserSession.setDisplayName(member.getString("NAME"));
        UserSession.setMemberCode(member.getString("MEMBERCODE"));
        // getInt accepts a number or a numeric string. Any other value throws JSONException, and
        // the setters before it have already run.
        UserSession.setWalletCount(member.getInt("WT"));
        // With two wallets the balance holds both, regular first, joined by "|" (as MessagingService
        // reads it).
        if (UserSession.getWalletCount() == 2) {
            // For example, BALANCE 120.50 and DMRBAL 40 are stored as "120.50|40". With any WT
            // other than 2, DMRBAL is not read at all.
            UserSession.setBalance(member.getString("BALANCE") + "|" + member.getString("DMRBAL"));
        } else {
            UserSession.setBalance(member.getString("BALANCE"));
        }
        UserSession.setUserLevel(member.getString("ULEVEL"));
        UserSession.setLevelLimit(member.getString("LLIMIT"));
        // A PIN is required only when PINREQ is exactly "1"; "0", "true" or any other text means
        // no PIN.
        UserSession.setPinRequired(member.getString("PINREQ").equals("1"));
        UserSession.setModeFlag(member.getString("MODE"));
        UserSession.setWhatsappNumber(member.getString("WHATSAPP"));
        // The news goes into a static field on BaseActivity, not into UserSession.
        // NewsTickerActivity later shows this same field.
        BaseActivity.newsText = member.getString("NEWS");
    }
}
