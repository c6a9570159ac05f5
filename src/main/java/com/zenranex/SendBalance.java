/*
 * Lets a user send balance to another member who is found by a ten-digit mobile number. Typing or
 * picking a number runs a member lookup over a SOAP-wrapped request. A successful reply fills the
 * member panel and sets memberId. The submit button checks the form, then either gives a two-item
 * wallet choice to showWalletChooser or goes straight to onStatusChanged with wallet 1.
 * onStatusChanged shows a confirmation dialog, and its confirm button calls transferBalance. These
 * steps share state through fields, and submission stops while memberId is still empty, which only
 * a successful lookup changes.
 */
package com.zenranex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.allmodulelib.AppState;
import com.allmodulelib.asynctask.TopupTransferTask;
import com.allmodulelib.interfaces.NewsCallback;
import com.allmodulelib.models.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.ActionListener;

import org.json.JSONObject;

public class SendBalance extends BaseActivity implements ActionListener {

    EditText remarksEdit,mobileEdit,amountEdit;
    String remarks;
    /**
     * Set only when the amount field is non-empty, and the empty-field check runs before amount <=
     * 0, so a null value is never compared.
     */
    Double amount;
    Button submitButton;
    /**
     * The request code that onActivityResult matches to recognise the contact picker's result.
     */
    int contactPickRequestCode = 3;
    AlertDialog.Builder confirmDialogBuilder;
    /**
     * lastLookupMobile holds the last number sent for lookup so the watcher does not repeat it.
     * voucherFlag is "1" or "0" from the checkbox. memberId stays empty until a lookup succeeds
     * and gates submission.
     */
    String lastLookupMobile = "",voucherFlag ="", confirmMessage = "", memberId = "";
    LinearLayout memberDetailsLayout;
    /**
     * Filled by a successful lookup; the text of memberCodeText is also what the confirmation
     * shows and what transferBalance sends.
     */
    TextView firmNameText,mobileNumberText,memberCodeText;
    AppCompatCheckBox generateVoucherCheckBox;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_balance);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_prepaidrecharge) + "</font>"));
        remarksEdit		= (EditText) findViewById(R.id.remarks);
        mobileEdit		= (EditText) findViewById(R.id.pCustomermobile);
        amountEdit		= (EditText) findViewById(R.id.pAmount);
        final EditText refEdit 		= (EditText) findViewById(R.id.refno);
        submitButton	= (Button) findViewById(R.id.button4);
        generateVoucherCheckBox	= (AppCompatCheckBox) findViewById(R.id.generate_voucher);

        memberDetailsLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        firmNameText = (TextView) findViewById(R.id.topup_name);
        mobileNumberText = (TextView) findViewById(R.id.topup_mob);
        memberCodeText = (TextView) findViewById(R.id.topup_mcode);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(remarksEdit.getText().toString().length() > 0)
                    remarks	= remarksEdit.getText().toString();

                // Text that is no number, such as ".", counts as 0.
                if(amountEdit.getText().toString().length() != 0) {
                    try {
                        amount 		= Double.parseDouble(amountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0.0;
                    }
                }

                // Checks run in this order and stop at the first failure. With no looked-up
                // member, the mobile field reports a missing number even if it holds, say, 9
                // digits; length and the user's own number are tested only after that.
                if(memberId.equals("")) {
                    mobileEdit.setError(getResources().getString(R.string.plsentermobileno));
                    mobileEdit.requestFocus(0);
                    return;
                } else if(mobileEdit.getText().toString().length() == 0) {
                    mobileEdit.setError(getResources().getString(R.string.plsentermobileno));
                    mobileEdit.requestFocus(0);
                    return;
                } else if(mobileEdit.getText().toString().length() != 10) {
                    mobileEdit.setError(getResources().getString(R.string.plsenterdigitmobno));
                    mobileEdit.requestFocus(0);
                    return;
                } else if(mobileEdit.getText().toString().equals(UserSession.getRegisteredMobile())) {
                    mobileEdit.setError(getResources().getString(R.string.pleaseentercorrectmobileno));
                    return;
                } else if(amountEdit.getText().toString().length() == 0) {
                    amountEdit.setError(getResources().getString(R.string.plsenteramnt));
                    amountEdit.requestFocus(0);
                    return;
                } else if(amount <= 0) {
                    amountEdit.setError(getResources().getString(R.string.plsentercrectamnt));
                    amountEdit.requestFocus(0);
                    return;
                }

                // Captured at submit time because the confirmation is asynchronous and
                // transferBalance reads voucherFlag later.
                voucherFlag = (generateVoucherCheckBox.isChecked()) ? "1" : "0";

                try {
                    // With two wallets, the choice goes to showWalletChooser with two labels.
                    // Otherwise wallet 1 is forced and the confirmation opens directly.
                    if(UserSession.getWalletCount() == 2)
                    {
                        CharSequence[] items = {"Regular Wallet", "DMR Wallet"};
                        showWalletChooser(SendBalance.this, items);
                    }
                    else
                    {
                        selectedWallet = 1;
                        SendBalance.this.onStatusChanged(1);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });


        mobileEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // a tap on the right-hand drawable opens the contact picker
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A release whose
                    // raw x lies within that drawable's width from the view's right edge counts as
                    // a tap on it. Returning true consumes the touch, while other touches return
                    // false and behave normally.
                    if (event.getRawX() >= (mobileEdit.getRight() - mobileEdit.getCompoundDrawables()[2].getBounds().width())) {

                        // The phone content type limits the picker to phone entries, and the
                        // result arrives in onActivityResult under contactPickRequestCode.
                        final Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(pickContactIntent, contactPickRequestCode);
                        return true;
                    }
                }
                return false;
            }

        });

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lookup fires only when the text is exactly 10 characters and differs from
                // the last number looked up. Example: typing the tenth digit triggers one lookup,
                // but deleting a digit and retyping the same one does not trigger another.
                if(mobileEdit.getText().toString().length()==10 && !lastLookupMobile.equals(mobileEdit.getText().toString()))
                {
                    // Recorded before the own-number check, so later passes of this watcher also
                    // skip that number.
                    lastLookupMobile = mobileEdit.getText().toString();

                    if(mobileEdit.getText().toString().equals(UserSession.getRegisteredMobile()))
                    {
                        mobileEdit.setError(getResources().getString(R.string.pleaseentercorrectmobileno));
                        return;
                    }
                    fetchMemberInfo(mobileEdit.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onCancel() {

    }

    /**
     * The status code is not read here. The message is built from the looked-up member code, the
     * firm name and the raw amount text, and shown in a dialog that cannot be cancelled, so only
     * CONFIRM or CANCEL close it.
     */
    @Override
    public void onStatusChanged(int statuscode) {

        try {
            confirmMessage = "Are you sure you want to transfer money? " +
                    "\nMCode : " + memberCodeText.getText().toString() +
                    "\nFirm : " + firmNameText.getText().toString() +
                    "\nAmount : " + amountEdit.getText().toString() + "\n";

        } catch (NullPointerException e1) {
            e1.printStackTrace();
            showMessage(SendBalance.this,getResources().getString(R.string.error_occured),R.drawable.error);
        }
        confirmDialogBuilder = new AlertDialog.Builder(SendBalance.this);
        confirmDialogBuilder.setTitle(R.string.app_name);
        confirmDialogBuilder.setIcon(R.drawable.confirmation);
        confirmDialogBuilder.setMessage(confirmMessage);
        // CONFIRM first makes its own button unclickable so a quick second tap cannot start a
        // second transfer. It then passes the voucher flag and amount captured at submit,
        // selectedWallet and the current mobile text to transferBalance.
        confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                dialog.dismiss();

                transferBalance(voucherFlag,selectedWallet, amount,mobileEdit.getText().toString());

            }
        });
        confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        // Putting the picked number into mobileEdit fires the text watcher, so a 10-character
        // number starts a member lookup just as typing would.
        if ((reqCode == contactPickRequestCode) && (resultCode == Activity.RESULT_OK)) {
            String mobileNumber = getContactNumber(data);
            mobileEdit.setText(mobileNumber);
        }

    }

    /**
     * Builds a GMR request that carries the session mobile and SMS password with the searched
     * number as DATA. It wraps the request through buildSoapRequest for GetMember and posts it at
     * high priority. A progress dialog opens before the post and is closed on every response and
     * error path. Without connectivity, only a message is shown.
     */
    private void fetchMemberInfo(String mobileNumber) {

        try {
            if(isInternetAvailable(SendBalance.this))
            {

                showProgressDialog(SendBalance.this);
                String request = "<MRREQ><REQTYPE>GMR</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD><DATA>" + mobileNumber + "</DATA></MRREQ>";
                request = buildSoapRequest(request, "GetMember");
                AndroidNetworking.post("https://www.topup-portal.example/mRechargeWSA/Service.asmx").setContentType("application/soap+xml").addByteBody(request.getBytes()).setTag("GetMember").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        closeProgressDialog();
                        showMessage(SendBalance.this,getResources().getString(R.string.error_occured),R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {

                        // An empty response closes the progress dialog and shows the general error.
                        if(!response.isEmpty()) {
                            // The text from the first "{" to the last "}" inclusive is parsed. If
                            // a reply has no braces, indexOf returns -1, substring throws, and the
                            // catch shows the general error. Inside MRRESP, an STCODE of 0 means
                            // STMSG is an object of member details; any other code means STMSG is
                            // text shown as an error.
                            try {
                                // the JSON payload is embedded inside the SOAP response
                                JSONObject jsonS1 = new JSONObject(
                                        response.substring(response.indexOf("{"),
                                                response.lastIndexOf("}") + 1));
                                JSONObject jsonS2 = jsonS1.getJSONObject("MRRESP");
                                int status = jsonS2.getInt("STCODE");
                                closeProgressDialog();
                                if(status == 0)
                                {
                                    JSONObject jsonS3 = jsonS2.getJSONObject("STMSG");

                                    firmNameText.setText(jsonS3.getString("FIRMNAME"));
                                    mobileNumberText.setText(jsonS3.getString("MOBILENO"));
                                    memberCodeText.setText(jsonS3.getString("MEMBERCODE"));
                                    // Apart from its empty starting value, memberId is assigned
                                    // only here, and this is what lets submission go ahead.
                                    memberId = jsonS3.getString("MEMBERID");
                                    memberDetailsLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    showMessage(SendBalance.this,jsonS2.getString("STMSG"),R.drawable.error);
                                }
                                closeProgressDialog();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                showMessage(SendBalance.this,getResources().getString(R.string.error_occured),R.drawable.error);
                                closeProgressDialog();
                            }
                        } else {
                            closeProgressDialog();
                            showMessage(SendBalance.this,getResources().getString(R.string.error_occured),R.drawable.error);
                        }
                    }


                });

            }
            else
            {
                showMessage(SendBalance.this, this.getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts TopupTransferTask with the panel's member code, the amount, Status as the wallet
     * number, the voucher flag, the remarks text and fixed string arguments. The callback ignores
     * its string argument and decides by UserSession's response status. On "0" it shows success,
     * clears the form, resets lastLookupMobile so the same number can be looked up again, hides
     * the panel and refreshes user data. Any other status shows the returned message.
     */
    private void transferBalance(final String voucherFlag, int Status, Double amount, String mobileNumber) {
        try {
            if ((isInternetAvailable(SendBalance.this))) {
                new TopupTransferTask(this, new NewsCallback() {
                    @Override
                    public void onResult(String je) {

                        if ("0".equals(UserSession.getResponseStatus())) {
                            showMessage(SendBalance.this, UserSession.getResponseMessage(), R.drawable.success);
                            UserSession.setTransferDetails("");
                            mobileEdit.setText("");
                            amountEdit.setText("");
                            remarksEdit.setText("");
                            firmNameText.setText("");
                            mobileNumberText.setText("");
                            memberCodeText.setText("");
                            lastLookupMobile = "";
                            selectedWallet = 1;
                            generateVoucherCheckBox.setChecked(false);
                            memberDetailsLayout.setVisibility(View.GONE);
                            mobileEdit.requestFocus();
                            refreshUserData(SendBalance.this);
                        } else {
                            showMessage(SendBalance.this, UserSession.getResponseMessage(), R.drawable.error);
                        }

                        // Wallet 1 is restored after either outcome, so the next transfer starts
                        // from it unless the chooser sets another.
                        selectedWallet = 1;

                    }
                }, memberCodeText.getText().toString(), amount, Status, voucherFlag,
                        remarksEdit.getText().toString(), "BALANCE",
                        "DISCOUNT", "TRUE").sendRequest("TopupTransfer");
            } else {
                showMessage(SendBalance.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // If starting the request fails, a CrashHandler becomes the default handler for
            // uncaught exceptions and the stack trace is printed.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to HomePage instead of the previous screen. CLEAR_TOP removes any activities above
        // an existing HomePage, and the slide animation is set before this activity finishes.
        Intent i = new Intent(this,HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Users at or above levelLimit get the recharge-status menu. Others get only
        // sign-out.
        if (AppState.userLevel >= AppState.levelLimit) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_recharge_status) {

            showRechargeStatus(this);

        } else if (id == R.id.action_signout) {
            signOut(this);

        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

}
