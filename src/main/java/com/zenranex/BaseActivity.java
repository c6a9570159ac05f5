package com.zenranex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.AppState;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.ServiceCall;
import com.allmodulelib.beans.MemberDetails;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.zenranex.listeners.ActionListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the app's screens: sign-out, recharge status, recharges and the other calls the
 * screens share.
 */
public class BaseActivity extends BasePage {

    public static String newsText = "";
    /** The service list / member list and version check are still to run after sign-in. */
    public static boolean serviceListPending = true;
    public static boolean memberListPending = true;
    /** DTH shows the Topup / Scheme choice. */
    public static boolean showRechargeType = false;
    public static String operatorCode = "";

    public DrawerLayout drawerLayout;
    /** 1 = regular wallet, 2 = DMR wallet. */
    public int selectedWallet = 1;
    public String confirmMessage = "";
    private String pin = "";

    public static void initialize(Activity activity) {
        AndroidNetworking.initialize(activity.getApplicationContext());
    }

    /**
     * Run before the process dies of an uncaught exception: no dialog of the dying screen is
     * left, and the lists load again on the next home page.
     */
    public static void handleCrash(Context context) {
        BasePage.closeProgressDialog();
        serviceListPending = true;
        memberListPending = true;
    }

    public void signOut(Activity activity) {
        UserSession.clear();
        AppState.userLevel = 0;
        AppState.levelLimit = 0;
        AppState.menuItems = null;
        serviceListPending = true;
        memberListPending = true;
        newsText = "";
        BasePage.closeProgressDialog();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The member's latest recharges (RechargeStatus) in a dialog.
     */
    public void showRechargeStatus(final Activity activity) {
        final String[] columns = {"TRNID", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE"};
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                if (reply == null || !"0".equals(UserSession.getStatusCode())) {
                    BasePage.showMessage(activity, UserSession.getStatusMessage(), R.drawable.error);
                    return;
                }
                ArrayList<HashMap<String, String>> rows = rows(reply, columns);
                CharSequence[] lines = new CharSequence[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    HashMap<String, String> row = rows.get(i);
                    lines[i] = "Trn Id : " + row.get("TRNID")
                            + "\nOperator : " + row.get("SERNAME")
                            + "\nNumber : " + row.get("CUSTNO")
                            + "\nAmount : " + row.get("AMT")
                            + "\nStatus : " + row.get("STATUS")
                            + "\nDate : " + row.get("TRNDATE");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Recharge Status");
                if (lines.length == 0) {
                    builder.setMessage("No recharge found");
                } else {
                    builder.setItems(lines, null);
                }
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }.send("RechargeStatus", ServiceCall.request("RS", ""));
    }

    /**
     * First home page after sign-in: the local tables are there, and no member list of an
     * earlier sign-in is left.
     */
    public void prepareHome(Activity activity) {
        DBHelper db = new DBHelper(activity);
        db.prepareTable(DBHelper.SERVICE_TABLE);
        db.replaceRows(DBHelper.MEMBER_TABLE, new ArrayList<HashMap<String, String>>());
        db.close();
    }

    /**
     * Asks for the newest version (CheckVersion); when it is newer than version, its message is
     * shown through showNewsMessage.
     */
    public void checkVersion(final Activity activity, final String version) {
        new ServiceCall(activity, false) {
            @Override
            protected void onReply(JSONObject reply) {
                if (reply == null || !"0".equals(UserSession.getStatusCode())) {
                    return;
                }
                try {
                    if (Double.parseDouble(reply.optString("LATEST")) > Double.parseDouble(version)
                            && activity instanceof BaseActivity && !activity.isFinishing()) {
                        ((BaseActivity) activity).showNewsMessage();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }.send("CheckVersion", ServiceCall.request("CV", "<VER>" + version + "</VER>"));
    }

    /**
     * Finds the screen's navigation drawer, if its layout has one.
     */
    public void setupNavigation(Activity activity) {
        drawerLayout = findDrawer(activity.getWindow().getDecorView());
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null) {
                    return drawer;
                }
            }
        }
        return null;
    }

    /**
     * The phone number of a contact picked with the phone picker, as its last 10 digits.
     */
    public String getContactNumber(Intent data) {
        String number = null;
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        if (number == null) {
            return "";
        }
        number = number.replaceAll("[^0-9]", "");
        return number.length() > 10 ? number.substring(number.length() - 10) : number;
    }

    /**
     * Reads the member's balance again (GetBalance) and shows it on the home page.
     */
    public void refreshUserData(final Activity activity) {
        new ServiceCall(activity, false) {
            @Override
            protected void onReply(JSONObject reply) {
                if (reply == null || !"0".equals(UserSession.getStatusCode())) {
                    return;
                }
                JSONObject balances = reply.optJSONObject("STMSG");
                if (balances != null) {
                    String balance = balances.optString("BALANCE");
                    if (UserSession.getWalletCount() == 2) {
                        balance = balance + "|" + balances.optString("DMRBAL");
                    }
                    UserSession.setBalance(balance);
                    BasePage.refreshBalance(activity);
                }
            }
        }.send("GetBalance", ServiceCall.request("GB", ""));
    }

    /**
     * Lets the member pick a wallet; the choice (1-based) goes to selectedWallet and the
     * screen's onStatusChanged.
     */
    public void showWalletChooser(final Activity activity, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Wallet");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedWallet = which + 1;
                dialog.dismiss();
                ((ActionListener) activity).onStatusChanged(selectedWallet);
            }
        });
        builder.show();
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Members below the signed-in one (as GetMemberList stored them) matching filter.
     */
    public ArrayList<MemberDetails> loadMemberList(Context context, String filter) {
        DBHelper db = new DBHelper(context);
        ArrayList<MemberDetails> members = db.getMembers(filter);
        db.close();
        return members;
    }

    /**
     * Months are 1-12. "validatebothFromToDate": the end must not be before the start.
     */
    public boolean validateDateRange(Activity activity, int startMonth, int startYear, int startDay,
                                     int endMonth, int endYear, int endDay, String key) {
        if (key.equals("validatebothFromToDate")
                && endYear * 10000 + endMonth * 100 + endDay < startYear * 10000 + startMonth * 100 + startDay) {
            BasePage.showMessage(activity, "To date must not be before From date", R.drawable.error);
            return false;
        }
        return true;
    }

    /**
     * The operators of a service type from the local service table, after a placeholder at
     * index 0 (the spinners show index 0 as the "select operator" prompt).
     */
    public ArrayList<OperatorItem> getOperatorList(Activity activity, String serviceId, String prefix, String tag) {
        ArrayList<OperatorItem> operators = new ArrayList<>();
        OperatorItem prompt = new OperatorItem();
        prompt.setServiceName(activity.getResources().getString(R.string.lbl_operator));
        prompt.setOperatorName(prompt.getServiceName());
        operators.add(prompt);
        DBHelper db = new DBHelper(activity);
        try {
            operators.addAll(db.getOperators(serviceId));
        } catch (Exception e) {
            Log.d(tag, "operators of " + serviceId + ": " + e);
        }
        db.close();
        return operators;
    }

    /**
     * The PIN goes with the next recharge; BasePage.validationMessage tells why it was refused.
     */
    public boolean validatePin(Activity activity, String pin) {
        if (pin.trim().length() == 0) {
            BasePage.validationMessage = "Please enter PIN";
            return false;
        }
        this.pin = pin.trim();
        return true;
    }

    public void sendRecharge(Activity activity, String number, double amount, String rechargeType,
                             String soapMethod, String operatorCode) {
        recharge(activity, number, amount, rechargeType, soapMethod, operatorCode, "0");
    }

    public void sendAlternateRecharge(Activity activity, String number, double amount, String rechargeType,
                                      String soapMethod, String operatorCode) {
        recharge(activity, number, amount, rechargeType, soapMethod, operatorCode, "1");
    }

    /**
     * Sends a recharge (RCH) by the primary ("0") or alternate ("1") route and shows the answer;
     * then the screen's onStatusChanged (done) or onCancel (refused or failed).
     */
    private void recharge(final Activity activity, String number, double amount, String rechargeType,
                          String soapMethod, String operatorCode, String route) {
        String fields = "<SERCODE>" + operatorCode + "</SERCODE>"
                + "<CUSTNO>" + number + "</CUSTNO>"
                + "<AMT>" + ServiceCall.amount(amount) + "</AMT>"
                + "<RTYPE>" + rechargeType + "</RTYPE>"
                + "<PIN>" + (UserSession.isPinRequired() ? pin : "") + "</PIN>"
                + "<ROUTE>" + route + "</ROUTE>";
        new ServiceCall(activity, true) {
            @Override
            protected void onReply(JSONObject reply) {
                if (reply != null && "0".equals(UserSession.getStatusCode())) {
                    String balance = reply.optString("BALANCE");
                    if (!balance.isEmpty()) {
                        // a two-wallet balance keeps its DMR part
                        String current = UserSession.getBalance();
                        if (UserSession.getWalletCount() == 2 && current.contains("|")) {
                            balance = balance + current.substring(current.indexOf("|"));
                        }
                        UserSession.setBalance(balance);
                        BasePage.refreshBalance(activity);
                    }
                    BasePage.showMessage(activity, UserSession.getStatusMessage(), R.drawable.success);
                    ((ActionListener) activity).onStatusChanged(0);
                } else {
                    BasePage.showMessage(activity, UserSession.getStatusMessage(), R.drawable.error);
                    ((ActionListener) activity).onCancel();
                }
            }
        }.send(soapMethod, ServiceCall.request("RCH", fields));
    }

    /**
     * Shows the status message of the last call (the home page shows its own way).
     */
    public void showNewsMessage() {
        BasePage.showMessage(this, UserSession.getStatusMessage(),
                "0".equals(UserSession.getStatusCode()) ? R.drawable.success : R.drawable.error);
    }
}
