/*
 * Runs the DTH recharge screen. It fills an operator spinner, shows the operator logo and name
 * passed in by the launching intent, checks the customer ID, amount and optional PIN, and then
 * asks for confirmation before handing the recharge to sendRecharge or sendAlternateRecharge. The
 * spinner listener keeps BaseActivity.operatorCode, selectedOperator and serviceId in step with
 * the chosen row, and the recharge call and the info lookup both read those fields. The info
 * button posts a SOAP request for customer details; on success it fills the amount and shows the
 * details in a dialog. The recharge button is made unclickable while a confirmation is pending and
 * is re-enabled by cancel, onStatusChanged or onCancel.
 */
package com.zenranex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;

import com.allmodulelib.AppSettings;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.zenranex.adapters.SpinnerOperatorAdapter;
import com.zenranex.adapters.TableAdapter;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.ActionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import stub.bottomdialog.BottomDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The ActionListener callbacks onStatusChanged and onCancel are the points where the recharge
 * button becomes clickable again after a submission; onCancel also clears the form.
 */
public class DTH extends BaseActivity implements ActionListener {

    RadioButton topupRadio, schemeRadio;
    LinearLayout radioLayout;
    EditText customerIdInput, amountInput, pinInput;
    TextInputLayout pinLayout;
    Spinner operatorSpinner;
    AlertDialog.Builder alertBuilder;
    /**
     * Loaded once in onCreate. Index 0 of the spinner counts as "no operator chosen": the submit
     * handler rejects it with a select-operator message.
     */
    ArrayList<OperatorItem> operatorList;
    SpinnerOperatorAdapter operatorAdapter;
    /**
     * serviceId starts as the intent's "serid" and is then overwritten by the spinner listener.
     * rechargeType is "0" for Topup and "1" for Scheme.
     */
    String selectedOperator, serviceId, rechargeType;
    ImageView operatorImage;
    TextView operatorName;
    /**
     * Used as the Log tag for network errors and as a prefix on the permission-path error message.
     */
    String logTag = "656";
    Button rechargeButton;

    private BottomDialog infoDialog;
    /**
     * Inflated once in onCreate from dth_customer_info; it holds the cancel button and the info
     * table.
     */
    private View infoDialogView;
    private TableFixHeaders infoTable;
    Button infoButton;
    String serviceName = "";
    /**
     * Read from resources and passed to getOperatorList to pick the DTH operators.
     */
    String dthServiceId;
    /**
     * Keeps the last parsed amount; it is only reparsed when the amount field is non-empty, and
     * the check against zero or less reads this value.
     */
    double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);

        // The type check stops a second CrashHandler from being installed each time the activity
        // is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_dthrecharge) + "</font>"));

        final Intent intent = getIntent();
        // Grid index of the operator the user tapped. The spinner is later set to position + 1
        // because row 0 is the no-selection row, so the default 0 selects row 1.
        final int position = intent.getIntExtra("position", 0);

        new DBHelper(this);

        dthServiceId = getResources().getString(R.string.dthserviceid);

        topupRadio = (RadioButton) findViewById(R.id.radio0);
        schemeRadio = (RadioButton) findViewById(R.id.radio1);
        customerIdInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout) findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);

        alertBuilder = new AlertDialog.Builder(DTH.this);

        radioLayout = (LinearLayout) findViewById(R.id.rtypeRadio);
        // The "d" flag is also passed to the adapter below, so the list and its rendering use the
        // same mode.
        operatorList = getOperatorList(this, dthServiceId, "d", logTag);

        operatorImage = (ImageView) findViewById(R.id.oprImage);
        operatorName = (TextView) findViewById(R.id.oprName);
        infoButton = (Button) findViewById(R.id.info_btn);


        serviceId = intent.getStringExtra("serid");
        // Stored statically on BaseActivity, which is where the recharge call later reads the
        // operator code from.
        BaseActivity.operatorCode = intent.getStringExtra("oprCode");
        serviceName = intent.getStringExtra("serName");

        if ("https://www.topup-portal.example/mRechargeWSA/".toLowerCase().contains("www.partner-portal.example")) {
            operatorSpinner.setVisibility(View.GONE);
        }

        operatorAdapter = new SpinnerOperatorAdapter(DTH.this, R.layout.spinner_item_row, operatorList, "d");
        operatorSpinner.setAdapter(operatorAdapter);

        // Both codes are parsed only when neither is empty. A non-numeric value is logged and
        // leaves the earlier AppSettings values unchanged. These two numbers decide the recharge
        // route and which menu is inflated.
        try {
            if ((!(UserSession.getPrimaryCode().equalsIgnoreCase(""))) && (!(UserSession.getSecondaryCode().equalsIgnoreCase("")))) {
                AppSettings.primaryCode = Integer.parseInt(UserSession.getPrimaryCode());
                AppSettings.secondaryCode = Integer.parseInt(UserSession.getSecondaryCode());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // The same isPinRequired check runs again on submit, so a hidden PIN field is never
        // validated.
        if (UserSession.isPinRequired()) {
            pinLayout.setVisibility(View.VISIBLE);
            pinInput.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }

        // When the radio group is hidden, the submit handler forces Topup with rechargeType "0".
        if (BaseActivity.showRechargeType) {
            radioLayout.setVisibility(View.VISIBLE);
        } else {
            radioLayout.setVisibility(View.GONE);
        }

        // The logo file is looked up by serviceId from the intent. The same drawable serves as
        // placeholder and error image, and fit() scales the image to the ImageView bounds.
        RequestCreator picassoLoader = Picasso.get().load("https://www.topup-portal.example/Web/Images/companylogo/" + serviceId + ".jpg");
        picassoLoader.placeholder(R.drawable.imagenotavailable);
        picassoLoader.fit();
        picassoLoader.error(R.drawable.imagenotavailable);
        picassoLoader.into(operatorImage);

        operatorName.setText(serviceName);

        rechargeButton = (Button) findViewById(R.id.button4);
        operatorSpinner.setSelection(position + 1);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // From here on, the confirmation text, the recharge call and the info request use
                // the operator chosen in the spinner rather than the intent's values.
                OperatorItem operator = operatorAdapter.getItem(position);
                BaseActivity.operatorCode = operator.getOperatorCode();
                selectedOperator = operator.getOperatorName();
                serviceId = operator.getServiceId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is parsed before validation so that the check against zero or less
                // below sees the current text. For example, "0" parses to 0 and gets the
                // correct-amount message, while "50" passes on to the PIN check.
                if (amountInput.getText().toString().length() != 0) {
                    amount = Double.parseDouble(amountInput.getText().toString());
                }
                // Checks run in a fixed order (operator, customer ID, empty amount, non-positive
                // amount, PIN), and only the first failing one is reported, with focus moved to
                // that field.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showMessage(DTH.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                } else if (customerIdInput.getText().toString().length() == 0) {
                    BasePage.showMessage(DTH.this, getResources().getString(R.string.plsentercustid), R.drawable.error);
                    customerIdInput.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    BasePage.showMessage(DTH.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (amount <= 0) {
                    BasePage.showMessage(DTH.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                } else {
                    if (UserSession.isPinRequired()) {
                        String sPin = pinInput.getText().toString();
                        // validatePin leaves its reason in BasePage.validationMessage, which is
                        // shown as is.
                        if (!(validatePin(DTH.this, sPin))) {
                            BasePage.showMessage(DTH.this, BasePage.validationMessage, R.drawable.error);
                            pinInput.requestFocus();
                            return;
                        }
                    }

                    // Blocks a second submission while the confirmation dialog or the request is
                    // outstanding. Only the cancel button and the ActionListener callbacks turn it
                    // back on.
                    rechargeButton.setClickable(false);
                    String schemeTypeStr = null;

                    // If neither radio is checked, schemeTypeStr stays null and rechargeType keeps
                    // whatever value it had from an earlier submission.
                    if (BaseActivity.showRechargeType) {
                        if (topupRadio.isChecked()) {
                            schemeTypeStr = "Topup";
                            rechargeType = "0";
                        }
                        if (schemeRadio.isChecked()) {
                            schemeTypeStr = "Scheme";
                            rechargeType = "1";
                        }
                    } else {
                        rechargeType = "0";
                        schemeTypeStr = "Topup";
                    }
                    try {
                        // confirmMessage is not declared in this class. It becomes the body of the
                        // confirmation dialog, with one line each for operator, type, customer ID
                        // and amount.
                        confirmMessage = "Operator : " + selectedOperator
                                + "\n" + "Type : " + schemeTypeStr + "\n"
                                + "Customer ID : " + customerIdInput.getText().toString()
                                + "\n" + "Amount : " + amountInput.getText().toString();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        Crashlytics.logException(ne);
                        BasePage.showMessage(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        rechargeButton.setClickable(true);
                    }

                    alertBuilder.setTitle(R.string.app_name);
                    alertBuilder.setIcon(R.drawable.confirmation);
                    alertBuilder.setMessage(confirmMessage);
                    // On confirm, the dialog's own positive button is made unclickable before
                    // dismissal. The amount is parsed again from the text field rather than taken
                    // from the amount field.
                    alertBuilder.setPositiveButton("CONFIRM",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((AlertDialog) dialog).getButton(
                                            DialogInterface.BUTTON_POSITIVE).setClickable(false);
                                    dialog.dismiss();
                                    // The secondary route is taken only when primaryCode is
                                    // strictly greater than secondaryCode and the mode flag is
                                    // "1". For example, 3 and 2 with flag "1" go to
                                    // sendAlternateRecharge, while 2 and 2 go to sendRecharge.
                                    if ((AppSettings.primaryCode > AppSettings.secondaryCode)
                                            && (UserSession.getModeFlag().equals("1"))) {
                                        sendAlternateRecharge(DTH.this, customerIdInput.getText().toString(),
                                                Double.parseDouble(amountInput.getText().toString()),
                                                rechargeType, "DTHRecharge", BaseActivity.operatorCode);
                                    } else {
                                        sendRecharge(DTH.this, customerIdInput.getText().toString(),
                                                Double.parseDouble(amountInput.getText().toString()),
                                                rechargeType, "DTHRecharge", BaseActivity.operatorCode);
                                    }
                                }
                            });

                    // Cancel is the only path out of the dialog that restores the recharge button
                    // without a callback.
                    alertBuilder.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rechargeButton.setClickable(true);
                                    dialog.dismiss();
                                }
                            });
                    // Back and outside taps can't close the dialog, so it always ends through one
                    // of the two buttons and the recharge button never stays disabled without a
                    // pending request.
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();

                }
            }
        });

        infoButton.setOnClickListener(new InfoButtonListener());

        try {
            // The bottom-dialog content is built once, with the table bound to an adapter over an
            // empty list. Any failure here is only printed, so the rest of the screen still works.
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoDialogView = inflater.inflate(R.layout.dth_customer_info, null);
            Button btnCancel = infoDialogView.findViewById(R.id.bottomDialog_cancel);
            infoTable = (TableFixHeaders) infoDialogView.findViewById(R.id.earning_table);
            DthInfoTableAdapter adapter = new DthInfoTableAdapter(this, new ArrayList<InfoRow>());
            infoTable.setAdapter(adapter);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Re-enables the button whatever status value arrives.
     */
    @Override
    public void onStatusChanged(int updateStatus) {
        rechargeButton.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open navigation drawer first. Otherwise it finishes this screen and
        // returns to OperatorGrid with CLEAR_TOP and TAG "DTH", using the pull-in/push-out
        // animation.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(DTH.this, OperatorGrid.class);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TAG", "DTH");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater mInflater = getMenuInflater();
        // Equal codes get menu_rt here, while the recharge routing above needs primaryCode to be
        // strictly greater. With 2 and 2, this menu is shown but sendRecharge is used.
        if (AppSettings.primaryCode >= AppSettings.secondaryCode) {
            mInflater.inflate(R.menu.menu_rt, menu);
        } else {
            mInflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Every item, recognised or not, is reported as handled by returning true.
        if (itemId == R.id.action_recharge_status) {
            showRechargeStatus(this);
        } else if (itemId == R.id.action_signout) {
            {
                signOut(this);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any shared progress dialog so it is not left open over a paused activity.
        BasePage.closeProgressDialog();
    }

    /**
     * Resets the form after a cancelled or finished request. Setting the adapter again returns the
     * spinner to its first row, and the PIN is cleared only when the field is in use.
     */
    @Override
    public void onCancel() {
        rechargeButton.setClickable(true);
        BasePage.refreshPage(this);
        operatorSpinner.setAdapter(operatorAdapter);
        customerIdInput.setText("");
        amountInput.setText("");
        if (UserSession.isPinRequired()) {
            pinInput.setText("");
        }
        customerIdInput.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. On grant the spinner adapter is rebuilt over the same
        // operatorList; on denial or an empty result a message is shown. Other codes are ignored.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        operatorAdapter = new SpinnerOperatorAdapter(this, R.layout.spinner_item_row, operatorList, "d");
                        operatorSpinner.setAdapter(operatorAdapter);
                    } catch (Exception e) {
                        BasePage.showMessage(this, logTag + " - " + getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showMessage(this, "Permission Compulsary for Image Save", R.drawable.error);
                }
                return;
            }
        }
    }

    /**
     * Builds an XML request of type GDID from the session mobile number, SMS password, current
     * serviceId and the entered customer ID. buildSoapRequest wraps it for the GetDTHInfo_Dynamic
     * method, and it is posted with high priority. Each failure path closes the progress dialog
     * opened here and shows an error message.
     */
    private void fetchDthInfo() {
        try {

            if (customerIdInput.getText().toString().length() == 0) {
                customerIdInput.requestFocus();
                BasePage.showMessage(this, getResources().getString(R.string.plsentermobileno),
                        R.drawable.error);
                return;
            }

            if (!BasePage.isInternetAvailable(this)) {
                BasePage.showMessage(this, getResources().getString(R.string.checkinternet),
                        R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(this);

            String postData = "<MRREQ><REQTYPE>GDID</REQTYPE><MOBILENO>"
                    + UserSession.getMobileNo().trim()
                    + "</MOBILENO><SMSPWD>"
                    + UserSession.getSmsPassword().trim()
                    + "</SMSPWD><SERID>"
                    + serviceId
                    + "</SERID><MOBILE>"
                    + customerIdInput.getText().toString()
                    + "</MOBILE></MRREQ>";

            String soapRequest = buildSoapRequest(postData, "GetDTHInfo_Dynamic");

            ANRequest.PostRequestBuilder httpRequest = AndroidNetworking.post("https://www.topup-portal.example/mRechargeWSA/OtherService.asmx");
            httpRequest.setContentType("application/soap+xml");
            httpRequest.addByteBody(soapRequest.getBytes());
            httpRequest.setTag("GetDTHInfo_Dynamic");
            httpRequest.setPriority(Priority.HIGH);
            httpRequest.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    String errorMessage;
                    // A non-zero code carries the HTTP status and body into the log line. With
                    // code 0 only the error detail is available and logged.
                    if (error.getErrorCode() != 0) {
                        errorMessage = error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail();
                    } else {
                        errorMessage = error.getErrorDetail();
                    }
                    Log.d(logTag, errorMessage);

                    BasePage.closeProgressDialog();
                    BasePage.showMessage(DTH.this, getResources().getString(R.string.error_occured),
                            R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    // An empty body is treated as a failure before any parsing is attempted.
                    if (response.isEmpty()) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        return;
                    }
                    try {
                        // The JSON is cut from the first '{' through the last '}', which strips
                        // the SOAP envelope around it. For example, "<r>{"MRRESP":{...}}</r>"
                        // yields the inner object. If there is no brace, substring throws and the
                        // catch below reports an error.
                        String parsed = response.substring(response.indexOf("{"),
                                response.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(parsed);
                        jsonObject = jsonObject.getJSONObject("MRRESP");
                        int iResult = jsonObject.getInt("STCODE");

                        // STCODE 0 means success: STMSG is then an object whose AMT goes into the
                        // amount field and whose F1 to F6 are joined one per line for the dialog.
                        // Any other code treats STMSG as a plain error string.
                        if (iResult == 0) {
                            jsonObject = jsonObject.getJSONObject("STMSG");
                            amountInput.setText(jsonObject.getString("AMT"));
                            String details = jsonObject.getString("F1") + "\n"
                                    + jsonObject.getString("F2") + "\n"
                                    + jsonObject.getString("F3") + "\n"
                                    + jsonObject.getString("F4") + "\n"
                                    + jsonObject.getString("F5") + "\n"
                                    + jsonObject.getString("F6");
                            AwesomeInfoDialog alertBuilder = new AwesomeInfoDialog(DTH.this);
                            alertBuilder.setTitle(R.string.app_name);
                            alertBuilder.setMessage(details);
                            alertBuilder.setColoredCircle(R.color.dialogInfoBackgroundColor);
                            alertBuilder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                            alertBuilder.setCancelable(true);
                            alertBuilder.setPositiveButtonText(DTH.this.getString(R.string.dialog_ok_button));
                            alertBuilder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                            alertBuilder.setPositiveButtonTextColor(R.color.white);
                            alertBuilder.setPositiveButtonClick(new Closure() {
                                @Override
                                public void exec() { }
                            });
                            alertBuilder.show();
                        } else {
                            BasePage.showMessage(DTH.this, jsonObject.getString("STMSG"), R.drawable.error);
                        }
                        BasePage.closeProgressDialog();
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(DTH.this, getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the customer ID and connectivity before fetchDthInfo. A missing connection returns
     * silently here; fetchDthInfo repeats both checks and shows the messages itself.
     */
    class InfoButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (customerIdInput.getText().toString().length() == 0) {
                BasePage.showMessage(DTH.this,
                        "Please Enter Customer Number", R.drawable.error);
                customerIdInput.requestFocus();
            } else {
                if (!BasePage.isInternetAvailable(DTH.this)) {
                    return;
                }
                fetchDthInfo();
            }
        }
    }

    /**
     * A label/value pair for one table row: the label goes in the row-header column (-1) and the
     * value in data column 0.
     */
    class InfoRow {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Table adapter with a single data column. The header row (-1) is given height 0, so only row
     * headers and values show; every cell uses the fixed width and height read from the dimension
     * resources.
     */
    public class DthInfoTableAdapter extends TableAdapter {

        private final int columnWidth;
        private final int rowHeight;
        private ArrayList<InfoRow> rows;

        DthInfoTableAdapter(Context context, ArrayList<InfoRow> rows) {
            super(context);

            Resources resources = context.getResources();
            columnWidth = resources.getDimensionPixelSize(R.dimen._90sdp);
            rowHeight = resources.getDimensionPixelSize(R.dimen._50sdp);
            this.rows = rows;
        }

        @Override
        public int getRowCount() {
            return (rows.size());
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * Negative rows, which here is only the header row -1, use view type 0 and every data row
         * uses type 1; getViewTypeCount must stay at 2 to match.
         */
        @Override
        public int getCellViewType(int row, int column) {
            int viewType;
            if (row < 0) {
                viewType = 0;
            } else {
                viewType = 1;
            }
            return viewType;
        }

        @Override
        public int getRowHeight(int row) {
            int height = rowHeight;
            if (row == -1) height = 0;
            return height;
        }

        @Override
        public int getColumnWidth(int column) {
            int width = columnWidth;
            return width;
        }

        /**
         * An empty list or the header row gives "". Otherwise column -1 gives the row's label,
         * column 0 its value, and any other column "N/A", which cannot occur with one column.
         */
        @Override
        public String getCellText(int row, int column) {
            String text = "";
            if (rows.size() == 0) {
                return text;
            }
            if (row == -1) return text;
            if (column == -1) {
                text = rows.get(row).getLabel();
            } else if (column == 0) {
                text = "" + rows.get(row).getValue();
            } else {
                text = "N/A";
            }
            return text;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Maps view type 0 to the header layout and 1 to the row layout. Any other type throws, so
         * new view types must be added here and in getViewTypeCount together.
         */
        @Override
        public int getCellLayout(int row, int column) {
            int layoutId;
            int viewType = getCellViewType(row, column);
            switch (viewType) {
                case 0:
                    layoutId = R.layout.item_table1_header;
                    break;
                case 1:
                    layoutId = R.layout.item_table1;
                    break;
                default:
                    throw new RuntimeException("Exception In Table Generate");
            }
            return layoutId;
        }
    }
}
