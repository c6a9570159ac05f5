/*
 * Runs the home screen, which shows the user's name and balance in the action bar, a carousel of
 * remote images, a scrolling news footer and a grid of menu items. On creation it installs a crash
 * handler, listens for local "home_bal_update" broadcasts, asks for runtime permissions and tries
 * to get a location. It then compares the user level with the level limit and starts either a
 * service-list or a member-list request, each only while its pending flag is set, before building
 * the grid from AppState.menuItems. Location comes from the last known fix, or else from one live
 * update, and is stored as text in UserSession. Several methods overwrite the shared permissions
 * field, and the permission callbacks check whatever array it holds at that moment. A status
 * callback fetches an access key over SOAP and opens NPHomePage with the key, session and
 * location.
 */
package com.zenranex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.allmodulelib.AppInitializer;
import com.allmodulelib.AppState;
import com.allmodulelib.BasePage;
import com.allmodulelib.HelperLib.DBHelper;
import com.allmodulelib.interfaces.MemberListCallback;
import com.allmodulelib.interfaces.NewsCallback;
import com.allmodulelib.interfaces.PermissionListener;
import com.allmodulelib.interfaces.ServiceListCallback;
import com.allmodulelib.models.ImagePaths;
import com.allmodulelib.models.MemberItem;
import com.allmodulelib.models.OperatorItem;
import com.allmodulelib.models.UserSession;
import com.allmodulelib.requests.MemberListRequest;
import com.allmodulelib.requests.NewsListRequest;
import com.allmodulelib.requests.ServiceListRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.nornenix.NPHomePage;
import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.helper.PermissionHelper;
import com.zenranex.adapters.HomeMenuAdapter;
import com.zenranex.crash.CrashHandler;
import com.zenranex.listeners.ActionListener;

import ir.apend.slider.model.Slide;
import ir.apend.slider.ui.Slider;

import stub.location.LocationHelper;
import stub.location.LocationUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePage extends BaseActivity implements PermissionListener, com.somesh.permissionmadeeasy.intefaces.PermissionListener, ActionListener {

    /**
     * Static, so it holds the footer of the most recently created instance; the broadcast receiver
     * writes news text into it.
     */
    static TextView footerText;
    /**
     * Static, and set in onCreate; updateBalance checks it for null before writing the subtitle.
     */
    static ActionBar actionBar;

    /**
     * Filled from a successful access-key reply; the next screen is launched only if all three are
     * non-null.
     */
    String  accessKey, accessTo, sessionId;
    RelativeLayout rootLayout;
    /**
     * The permission set that onRequestPermissionsResult and onPermissionsGranted check; onCreate,
     * loadLastLocation and onStatusChanged each reassign it, so its contents depend on which ran
     * last.
     */
    String[] permissions;

    /**
     * Created in loadLastLocation's fallback and in onStatusChanged; the granted branch of
     * startLocationUpdates dereferences it.
     */
    private LocationHelper locationHelper;
    private PermissionHelper locationRequest;
    /**
     * appVersion is set in onCreate and passed to checkVersion; balanceText keeps the last balance
     * read from the session.
     */
    static String appVersion,balanceText;
    HomeMenuAdapter gridAdapter;
    GridView serviceGrid;
    private Slider imageSlider;
    /**
     * Stays null until onStatusChanged sets it, and fetchAccessKey launches the next screen only
     * once it is non-null.
     */
    Integer statusBarColor;
    DBHelper dbHelper;
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so one intent can update the footer, the balance,
            // both or neither.
            if (intent.getBooleanExtra("isNews",false)) {
                footerText.setText(intent.getStringExtra("news"));
            }
            if (intent.getBooleanExtra("isBal",false)){
                updateBalance(context);
            }
        }
    };

    @SuppressLint("MissingPermission")
    private void loadLastLocation() {
        // Returns silently unless both fine and coarse location are granted; the annotation above
        // only silences lint, and this check does the real work.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to false, getBestProvider may pick a disabled provider, and then
        // getLastKnownLocation can return null and the else branch runs.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);

        Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        if (location != null) {
            // Values are stored as strings by concatenation, e.g. latitude 12.5 is saved as
            // "12.5".
            UserSession.setLongitude(location.getLongitude()+"");
            UserSession.setLatitude(location.getLatitude()+"");
            UserSession.setAccuracy(location.getAccuracy()+"");

        } else {
            locationHelper = new LocationHelper(this);
            // Overwrites the permissions field with fine location only. onPermissionsGranted and
            // onRequestPermissionsResult later read this field.
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            startLocationUpdates(permissions);
        }
    }

    private void startLocationUpdates(String[] permissions) {
        // If the permissions are missing, the request built here is started instead.
        // onPermissionsGranted re-enters this method once all of them are granted.
        if (!BasePage.hasPermissions(HomePage.this, permissions)) {
            // Uses request code 5000, and the results come back through this activity's
            // onPermissionsGranted.
            PermissionHelper.IBuild requestBuilder = PermissionHelper.Builder()
                    .with(this)
                    .requestCode(5000)
                    .setPermissionResultCallback(HomePage.this)
                    .askFor(Permission.LOCATION);

            requestBuilder.rationalMessage("Permissions are required for app to work properly");
            locationRequest = requestBuilder.build();
            locationRequest.requestPermissions();
        } else {
            // When location services are turned off, nothing is requested and no prompt is shown.
            if (locationHelper.isLocationEnabled()) {
                locationHelper.setMode(LocationHelper.MODE_HIGH_ACCURACY);
                locationHelper.startLocationUpdates(new LocationUpdateListener() {
                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        UserSession.setLatitude(String.valueOf(location.getLatitude()));
                        UserSession.setLongitude(String.valueOf(location.getLongitude()));
                        UserSession.setAccuracy(String.valueOf(location.getAccuracy()));
                        // Updates stop after the first fix, so each start stores exactly one
                        // reading.
                        locationHelper.stopLocationUpdates();
                    }
                });
            }
        }
    }

    /**
     * Requests an access key and opens the NovityPay home page with it.
     */
    private void fetchAccessKey() {
        try {
            // When offline nothing happens at all: no progress dialog and no message. Any
            // exception thrown while building the request is printed and swallowed.
            if (BasePage.isInternetAvailable(this)) {
                BasePage.showProgressDialog(HomePage.this);
                String DID = UserSession.getDeviceId();
                // Each run of two hyphens becomes one, scanning left to right, e.g. "ab--cd"
                // becomes "ab-cd" and "a---b" becomes "a--b".
                DID = DID.replace("--", "-");
                // The XML carries the request type, mobile number, SMS password and device id, and
                // it is passed with the operation name to buildSoapRequest.
                String request = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD><DID>" + DID + "</DID></MRREQ>";
                request = buildSoapRequest(request, "NWLA_GetAccessKey");
                ANRequest.PostRequestBuilder httpRequest = AndroidNetworking.post(ImagePaths.getBaseUrl() + "OtherService.asmx");
                httpRequest.setContentType("application/soap+xml");
                // The body is sent as raw bytes in the platform default charset, and the tag
                // matches the operation name.
                httpRequest.addByteBody(request.getBytes());
                httpRequest.setTag("NWLA_GetAccessKey");
                httpRequest.setPriority(Priority.HIGH);
                httpRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        // A zero error code logs only the detail. In both cases the dialog closes
                        // and the general error is shown.
                        if (error.getErrorCode() != 0) {
                            Log.d("PayUMoneySDK Sample", "onError errorCode : " + error.getErrorCode());
                            Log.d("PayUMoneySDK Sample", "onError errorBody : " + error.getErrorBody());
                            Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                        }
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(HomePage.this, getResources().getString(R.string.error_occured), R.drawable.error);

                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty reply closes the progress dialog and shows the general error.
                        if (!response.isEmpty()) {
                            try {
                                BasePage.closeProgressDialog();
                                // The JSON is cut out between the first "{" and the last "}", so
                                // any text around it is dropped. With no braces, indexOf gives -1,
                                // substring throws, and the catch below shows the general error.
                                JSONObject obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject jobj = obj.getJSONObject("MRRESP");
                                // A zero STCODE means success; any other code shows the server's
                                // STMSG.
                                if (jobj.getInt("STCODE") == 0) {
                                    jobj.getString("STMSG");
                                    sessionId = jobj.getString("SESSIONID");
                                    accessKey = jobj.getString("ACCESSKEY");
                                    accessTo = jobj.getString("ACCESSTO");
                                    // statusBarColor is checked here as well, so the launch
                                    // happens only after onStatusChanged has set it.
                                    if (sessionId != null && accessKey != null && accessTo != null && statusBarColor != null) {
                                        Intent intent = new Intent(HomePage.this, NPHomePage.class);
                                        intent.putExtra("sesionkey", sessionId);
                                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                        intent.putExtra("accesskey", accessKey);
                                        intent.putExtra("Latitude", UserSession.getLatitude());
                                        intent.putExtra("Longitude", UserSession.getLongitude());
                                        intent.putExtra("Accuracy", UserSession.getAccuracy());
                                        intent.putExtra("URL", "https://api.novitypay.com/NPWAPI/");
                                        intent.putExtra("Colour", "#d447a5");
                                        // Request code 33 identifies the result returned from the
                                        // launched screen.
                                        startActivityForResult(intent, 33);
                                    } else {
                                        BasePage.showMessage(HomePage.this, "Empty Response", R.drawable.error);
                                    }
                                } else {
                                    BasePage.showMessage(HomePage.this, jobj.getString("STMSG"), R.drawable.error);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.showMessage(HomePage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(HomePage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }


                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current balance in the action bar.
     */
    public void updateBalance(Context context){
        try {
            // Reads the balance from the session on each call, so callers only pass a Context for
            // resources. Does nothing while actionBar is null.
            if (actionBar != null) {
                balanceText = UserSession.getBalance();
                // The font tag makes the subtitle white, e.g. a balance of 150 shows as the bal
                // label, then ": 150".
                actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + context.getResources().getString(R.string.bal) + ": " + balanceText + "</font>"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStatusChanged(int status) {
        // Requests the two location permissions with code 1 if they are missing, otherwise loads
        // the location. The request returns at once, so the key fetch below is not held back by
        // it.
        locationHelper = new LocationHelper(this);
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!BasePage.hasPermissions(HomePage.this, permissions)) {
            ActivityCompat.requestPermissions(HomePage.this,
                    permissions,
                    1);
        } else {
            loadLastLocation();
        }

        statusBarColor = getResources().getColor(R.color.statusBarColor);
        fetchAccessKey();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only otherwise is exit confirmed. The "no" button has no
        // listener, so it just dismisses the dialog.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.app_name);
            builder1.setMessage("Do you want to exit?");
            builder1.setNegativeButton(android.R.string.no, null);
            builder1.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // The transition is set before signOut, which receives this activity.
                    HomePage.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    signOut(HomePage.this);

                }
            });

            AlertDialog alert11 = builder1.create();
            alert11.show();


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        // Installs the handler only if the current default is not already a CrashHandler, so
        // re-creating the activity does not stack handlers.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

//      Set action bar
        actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; getSupportActionBar returning null would throw
        // here.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+UserSession.getDisplayName()+"</font>"));

        balanceText = UserSession.getBalance();
        updateBalance(this);

        // Runs before the database helper and the views are set up below.
        BaseActivity.initialize(this);

        dbHelper=new DBHelper(this);

//        Register local broadcast
        BasePage.registerLocalReceiver(this, balanceReceiver, "home_bal_update");

        appVersion = "2.21";

        serviceGrid = findViewById(R.id.gridView1);
        imageSlider = findViewById(R.id.slider);
        rootLayout = findViewById(R.id.rootLayout);
        List<Slide> sliderItems = new ArrayList<>();
        // Six slides, indexed 0 to 5, all with the same indicator radius taken from resources.
        sliderItems.add(new Slide(0,"http://www.mobile-topup.example/web/Images/Front/slider/011.jpg" ,getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        sliderItems.add(new Slide(1,"http://www.mobile-topup.example/web/Images/Front/slider/012.jpg", getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        sliderItems.add(new Slide(2,"http://www.mobile-topup.example/web/Images/Front/slider/013.jpg", getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        sliderItems.add(new Slide(3,"http://www.mobile-topup.example/web/Images/Front/slider/014.jpg", getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        sliderItems.add(new Slide(4,"http://www.mobile-topup.example/web/Images/Front/slider/015.jpg", getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        sliderItems.add(new Slide(5,"http://www.mobile-topup.example/web/Images/Front/slider/016.jpg", getResources().getDimensionPixelSize(R.dimen.round_square_indicator_radius)));
        imageSlider.addSlides(sliderItems);
        footerText = findViewById(R.id.home_foter);
        // A single-line, selected TextView is what lets a marquee text scroll, and it starts with
        // the shared BaseActivity.newsText.
        footerText.setSelected(true);
        footerText.setSingleLine(true);
        footerText.setText(BaseActivity.newsText);
        try {
            // Both values must be non-empty before parsing. A non-numeric value throws, is logged
            // to Crashlytics and shown as a toast, and AppState keeps its previous levels.
            if (!UserSession.getUserLevel().equalsIgnoreCase("") && !UserSession.getLevelLimit().equalsIgnoreCase("")) {

                AppState.userLevel = Integer.parseInt(UserSession.getUserLevel());
                AppState.levelLimit = Integer.parseInt(UserSession.getLevelLimit());

            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
            Crashlytics.logException(e);
            Toast.makeText(HomePage.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();

        }
        // From API 33 on, the notification permission is requested too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    android.Manifest.permission.POST_NOTIFICATIONS,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (!BasePage.hasPermissions(HomePage.this, permissions)) {
            // Request code 1. The result arrives later, after the block below may have replaced
            // the permissions field, so the callback checks whichever array is current.
            ActivityCompat.requestPermissions(this, permissions, 1);

        }
        // Runs only when all three stored location values are empty.
        if (UserSession.getLongitude().isEmpty() && UserSession.getLatitude().isEmpty() && UserSession.getAccuracy().isEmpty()) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!BasePage.hasPermissions(HomePage.this, permissions)) {
                ActivityCompat.requestPermissions(HomePage.this,
                        permissions,
                        1);
            } else {
                loadLastLocation();
            }
        }

        try {
//            Check user  level
            if (AppState.userLevel >= AppState.levelLimit) {
                if (BaseActivity.serviceListPending) {
                    prepareHome(this);
                    dbHelper.prepareTable(DBHelper.SERVICE_TABLE);
                    Cursor cursor = dbHelper.getTableData(DBHelper.SERVICE_TABLE);

                    // Fetches the service list from the server only when the local table is
                    // missing or empty; otherwise the stored rows are kept.
                    if ((cursor == null)||(cursor.getCount()<=0)) {
                        ServiceListRequest serviceListRequest = new ServiceListRequest(this, new ServiceListCallback() {
                            @Override
                            public void onResult(ArrayList<OperatorItem> operatorsArray) {

                            }
                        },"SERVICEID",
                        "SERVICENAME",
                        "SMSCODE",
                        "SERVICETYPE",
                        "SERVICEMODE",
                        "OPERATORID",
                        true);

                        serviceListRequest.execute("GetServiceList");

                    }
                    // The cursor is closed whether or not a request was started.
                    if (cursor != null) {
                        cursor.close();
                    }
                    checkVersion(this,appVersion);
                    // The flag is cleared after the version check, so recreating the activity
                    // skips this block.
                    BaseActivity.serviceListPending = false;
                }

                // Both branches load the menu when it is absent, because the grid adapter below
                // reads AppState.menuItems.
                if (AppState.menuItems == null) {
                    AppInitializer.loadMenuItems();
                    AppInitializer.loadMenuIcons();
                }

            } else {
                if (BaseActivity.memberListPending) {
                    prepareHome(this);

                    try {
                        // A failure to build or start the request is logged, and the flag below is
                        // still cleared.
                        MemberListRequest r = new MemberListRequest(HomePage.this, new MemberListCallback() {
                            @Override
                            public void onResult(ArrayList<MemberItem> memberItem) {

                            }
                        },"FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE","DMRBAL");
                        r.execute("GetMemberList");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    checkVersion(this,appVersion);
                    BaseActivity.memberListPending = false;
                }
                if (AppState.menuItems == null) {
                    AppInitializer.loadMenuItems();
                    AppInitializer.loadMenuIcons();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        // The grid is built from AppState.menuItems and rootLayout, whether or not the loading
        // above succeeded.
        gridAdapter = new HomeMenuAdapter(this, R.layout.gridview_row, AppState.menuItems,rootLayout);
        gridAdapter.notifyDataSetChanged();
        serviceGrid.setAdapter(gridAdapter);

        try {

            // A navigation setup failure is printed, and setup still goes on to register the
            // footer listener.
            setupNavigation(this);

        } catch (Exception e) {

            e.printStackTrace();

        }

        footerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer fetches news; the progress dialog is shown just before
                // execute and closed first thing in the callback.
                try {
                    if (BasePage.isInternetAvailable(HomePage.this)) {
                        NewsListRequest newsRequest = new NewsListRequest(HomePage.this, new NewsCallback() {
                            @Override
                            public void onResult(String news) {
                                BasePage.closeProgressDialog();


                                // On status "0" the news is stored, the ticker screen opens and
                                // this activity finishes, so back does not return here. Otherwise
                                // the status message is shown.
                                if (UserSession.getStatusCode().equals("0")) {
                                    BaseActivity.newsText = news;
                                    Intent intent = new Intent(HomePage.this, NewsTickerActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    finish();
                                } else {
                                    try {
                                        BasePage.showMessage(HomePage.this, UserSession.getStatusMessage(), R.drawable.error);
                                    } catch (NullPointerException e) {

                                        e.printStackTrace();

                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }

                                }
                            }
                        });
                        BasePage.showProgressDialog(HomePage.this);
                        newsRequest.execute("GetNewsList");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater matMenuInflater = getMenuInflater();

        // The same level test as in onCreate picks the retailer menu or the sign-out-only menu.
        if (AppState.userLevel >= AppState.levelLimit) {
            matMenuInflater.inflate(R.menu.menu_rt, menu);
        } else {
            matMenuInflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Other item ids do nothing, yet the method still returns true, marking the selection as
        // handled.
        if (item.getItemId() == R.id.action_signout) {
            signOut(this);
        }
        else if (item.getItemId() == R.id.action_recharge_status) {
            showRechargeStatus(this);
        }

        return true;
    }

    @Override
    protected void onPause() {

        // Paired with registration in onResume, so broadcasts reach this screen only while it is
        // in front. Any open progress dialog is closed so it does not outlive the screen.
        BasePage.unregisterLocalReceiver(this, balanceReceiver);
        BasePage.closeProgressDialog();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the request code and the results, and reloads the location whenever every
        // permission in the current field is granted.
        if (BasePage.hasPermissions(this, this.permissions)) {
            loadLastLocation();
        }
    }

    @Override
    protected void onResume() {
//        Register local broadcast
        BasePage.registerLocalReceiver(this, balanceReceiver, "home_bal_update");

        super.onResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> grantedPermissions) {
        // Compares counts, not names: updates restart only when the number granted equals the
        // length of the current field, e.g. one fine-location entry and one grant.
        if (permissions.length == grantedPermissions.size()) {
            startLocationUpdates(permissions);
        }
    }

    @Override
    public void showNewsMessage() {
        // Status "0" shows the status message in a dialog with an OK button; any other status
        // shows it as an error.
        if (UserSession.getStatusCode().equals("0")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(UserSession.getStatusMessage());
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            // prepareAlert runs on this activity before the dialog is shown.
            BasePage.prepareAlert(this);
            // Showing Alert Message
            alertDialog.show();
        } else {

            BasePage.showMessage(this, UserSession.getStatusMessage(), R.drawable.error);

        }
    }
}
