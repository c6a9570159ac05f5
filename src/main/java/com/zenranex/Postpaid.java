/*
 * Runs the screen for paying a postpaid mobile bill. onCreate loads the postpaid operators into a
 * spinner, selects the one given by the launching intent, shows its logo and name, and collects a
 * number, an amount and an optional PIN. The recharge button checks the fields, disables itself
 * and opens a confirm dialog. CONFIRM sends the request through sendRecharge or
 * sendAlternateRecharge, depending on the session levels and mode flag. The button stays
 * unclickable until the dialog's CANCEL, onStatusChanged or onCancel enables it again.
 */
package com.zenranex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.ModuleSettings;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.zenranex.adapters.SpinnerOperatorAdapter;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.ActionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * The spinner listener, the recharge button and the confirm dialog share these fields and read
 * them when their events fire, not when the listeners are created.
 */
public class Postpaid extends BaseActivity implements ActionListener {
    EditText pinField, amountField, mobileField;
    Spinner operatorSpinner;
    TextInputLayout pinLayout;
    TextView operatorNameView;
    Button rechargeButton;
    String selectedOperatorName;
    ImageView operatorImage;
    String serviceCode="756";
    String serviceId;
    AlertDialog.Builder confirmDialogBuilder;
    /**
     * Parsed on each button press only when the amount field has text, so it can still hold the
     * previous press's value. The empty-field check runs before amount is tested, so that old
     * value is never used.
     */
    int amount;
    SpinnerOperatorAdapter operatorAdapter;
    String serviceName="";
    ArrayList<OperatorItem> operatorList;

    /**
     * Reached through ActionListener. Clears the number, the amount and, when a PIN is in use, the
     * PIN. Reattaches the adapter so the operator is chosen again, and enables the button that was
     * disabled at submission.
     */
    @Override
    public void onCancel() {
        rechargeButton.setClickable(true);
        BasePage.refreshPage(Postpaid.this);
        operatorSpinner.setAdapter(operatorAdapter);
        mobileField.setText("");
        amountField.setText("");
        if (UserSession.isPinRequired())
            pinField.setText("");
        mobileField.requestFocus();
    }

    /**
     * Every status update enables the recharge button, whatever value updateStatus holds.
     */
    @Override
    public void onStatusChanged(int updateStatus) {
        rechargeButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches the contact picker started from the mobile field's touch
        // listener. Other request codes and cancelled picks are ignored.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String mobileNumber = getContactNumber(data);
            mobileField.setText(mobileNumber);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Only when the drawer is closed does the
        // screen go to OperatorGrid, tagged postpaid, and finish so it does not stay on the back
        // stack.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent intent = new Intent(Postpaid.this, OperatorGrid.class);
            overridePendingTransition(R.anim.slide_out_down, R.anim.slide_up_dialog);
            intent.putExtra("TAG","postpaid");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postpaid);

        // The instanceof check stops a new CrashHandler from being installed each time this screen
        // is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_postpaidrecharge) + "</font>"));

        Intent intent = getIntent();
        // position counts operators without the spinner's leading entry; setSelection below adds
        // one to it.
        int position = intent.getIntExtra("position", 0);

        String serviceIMG;
        DBHelper oDB = new DBHelper(Postpaid.this);

        serviceId = getResources().getString(R.string.postpaidserviceid);

        mobileField = (EditText) findViewById(R.id.pCustomermobile);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        pinLayout=(TextInputLayout)findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        operatorImage = (ImageView) findViewById(R.id.oprImage);
        operatorNameView = (TextView) findViewById(R.id.oprName);
        serviceIMG = intent.getStringExtra("serid");
        operatorCode = intent.getStringExtra("oprCode");
        serviceName = intent.getStringExtra("serName");

        if("https://www.topup-service.example/api/".toLowerCase().contains("www.other-portal.example"))
        {
            operatorSpinner.setVisibility(View.GONE);
        }

        confirmDialogBuilder = new AlertDialog.Builder(Postpaid.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        try {
            // Levels are copied into ModuleSettings only when both session strings are non-empty;
            // otherwise the earlier ModuleSettings values stay in force for the confirm branch and
            // the options menu. If a value is not a number, the copy stops at that point and the
            // exception is logged.
            if ((UserSession.getCurrentLevel().equalsIgnoreCase("")) || (UserSession.getRequiredLevel().equalsIgnoreCase(""))) {
                // Do nothing....
            } else {
                ModuleSettings.currentLevel = Integer.parseInt(UserSession.getCurrentLevel());
                ModuleSettings.requiredLevel = Integer.parseInt(UserSession.getRequiredLevel());
            }
        }
        catch (NumberFormatException e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        operatorList = new ArrayList<>();
        operatorList = getOperatorList(Postpaid.this, serviceId, "po",serviceCode);

        operatorAdapter = new SpinnerOperatorAdapter(Postpaid.this,R.layout.spinner_item_row,operatorList,"po");
        operatorSpinner.setAdapter(operatorAdapter);

        // The same session flag decides whether the PIN is checked on submit and cleared in
        // onCancel.
        if(UserSession.isPinRequired()){
            pinLayout.setVisibility(View.VISIBLE);
            pinField.setVisibility(View.VISIBLE);
        }
        else{
            pinLayout.setVisibility(View.GONE);
            pinField.setVisibility(View.GONE);
        }

        // The logo URL is built from the serid extra. If the load fails, the placeholder image is
        // shown instead.
        RequestCreator imageRequest = Picasso.get().load("https://www.topup-service.example/Web/Images/companylogo/" + serviceIMG + ".jpg");
        imageRequest.placeholder(R.drawable.imagenotavailable);
        imageRequest.fit();
        imageRequest.error(R.drawable.imagenotavailable);

        imageRequest.into(operatorImage);

        // display service name
        operatorNameView.setText(serviceName);

        rechargeButton = (Button) findViewById(R.id.button2);
        // Index 0 is the placeholder that the submit check rejects, so intent position p is shown
        // at index p+1. With the default 0, index 1 is selected.
        operatorSpinner.setSelection(position+1);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Each selection copies the operator's code and name into the fields that the
                // confirm text and the send call read.
                OperatorItem opr = operatorAdapter.getItem(position);
                operatorCode = opr.getOperatorCode();
                selectedOperatorName = opr.getOperatorName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mobileField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A lift whose raw X lies within the right drawable's width of the field's
                    // right edge counts as a tap on the icon. For example, with a right edge of
                    // 1000 and an icon width of 60, an x of 940 or more counts. That tap opens the
                    // contact picker and consumes the event; any other touch returns false so
                    // normal editing continues.
                    if (event.getRawX() >= (mobileField.getRight() - mobileField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 3);
                        return true;
                    }
                }
                return false;
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(amountField.getText().toString().length()!=0){
                    amount = Integer.parseInt(amountField.getText().toString());
                }

                // Checks run in this order and stop at the first failure: placeholder operator,
                // empty number, empty amount, amount zero or below, then the PIN when one is
                // required. For example, an amount of 0 fails at the fourth check.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showMessage(Postpaid.this,getResources().getString(R.string.plsselectoperatoroption),R.drawable.error);
                }

                else if (mobileField.getText().toString().length() == 0) {
                    BasePage.showMessage(Postpaid.this,getResources().getString(R.string.plsentermobileno),R.drawable.error);
                    mobileField.requestFocus();
                }
                else if (amountField.getText().toString().length() == 0) {
                    BasePage.showMessage(Postpaid.this,getResources().getString(R.string.plsenteramnt),R.drawable.error);
                    amountField.requestFocus();
                }
                else if(amount<=0) {
                    BasePage.showMessage(Postpaid.this,getResources().getString(R.string.plsentercrectamnt),R.drawable.error);
                    amountField.requestFocus();
                }
                else if(UserSession.isPinRequired() && !validatePin(Postpaid.this,pinField.getText().toString())){
                    BasePage.showMessage(Postpaid.this,BasePage.validationMessage,R.drawable.error);
                    pinField.requestFocus();
                }
                else {
                    // Disabled so the form cannot be submitted again while the dialog or the
                    // request is pending.
                    rechargeButton.setClickable(false);

                    try {
                        confirmMessage = "Operator : " + selectedOperatorName
                                + "\nMobile No : " + mobileField.getText().toString()
                                + "\nAmount : " + amountField.getText().toString();
                    }
                    catch (NullPointerException e){
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showMessage(Postpaid.this,getResources().getString(R.string.error_occured),R.drawable.error);
                        rechargeButton.setClickable(true);
                    }
                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(confirmMessage);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button is made unclickable before dismissal, so a
                            // second tap while the dialog closes is not taken.
                            Button confirmButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            confirmButton.setClickable(false);
                            dialog.dismiss();

                            // The alternate send is chosen only when the current level is strictly
                            // above the required level and the mode flag is "1"; equal levels go
                            // through sendRecharge. Both calls read the amount again from the
                            // field as a double instead of using the int amount.
                            if (ModuleSettings.currentLevel>ModuleSettings.requiredLevel && UserSession.getModeFlag().equals("1"))
                                sendAlternateRecharge(Postpaid.this, mobileField.getText().toString(), Double.parseDouble(amountField.getText().toString()), "", "PostPaidBillPay", operatorCode);
                            else
                                sendRecharge(Postpaid.this, mobileField.getText().toString(), Double.parseDouble(amountField.getText().toString()), "", "PostPaidBillPay", operatorCode);
                        }
                    });
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rechargeButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // Because the dialog cannot be cancelled, it closes only through CONFIRM or
                    // CANCEL, and each of these deals with the button state.
                    confirmDialogBuilder.setCancelable(false);
                    confirmDialogBuilder.show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Levels at or above the required level get menu_rt, and all others get menu_signout. This
        // test uses >=, while the confirm branch uses >.
        if (ModuleSettings.currentLevel>=ModuleSettings.requiredLevel)
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        else
            getMenuInflater().inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items not listed here still return true, so they are reported as handled.
        switch (item.getItemId()) {
            case R.id.action_signout:
                signOut(Postpaid.this);
                break;
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the shared progress dialog on pause stops it from staying up after this screen
        // leaves the foreground.
        BasePage.closeProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults){
        // Only request code 1 is handled. When permission is granted, the adapter is rebuilt from
        // the operatorList already loaded and attached again; any failure is shown prefixed with
        // serviceCode.
        switch (requestCode){
            case 1:
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    try{
                        operatorAdapter = new SpinnerOperatorAdapter(Postpaid.this,R.layout.spinner_item_row,operatorList,"po");
                        operatorSpinner.setAdapter(operatorAdapter);
                    } catch (Exception e) {
                        BasePage.showMessage(Postpaid.this,serviceCode+" - "+getResources().getString(R.string.error_occured),R.drawable.error);
                        e.printStackTrace();
                    }
                }
                else{
                    BasePage.showMessage(Postpaid.this,"Permission Compulsary for Image Save",R.drawable.error);
                }
                break;
        }
    }
}
