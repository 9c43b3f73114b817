/*
 * Runs the signed-in driver's home screen. It fills the profile from the local database, fetches
 * the account balance, and lets the driver switch between online and offline. Each confirmed
 * switch posts a status update through DriverStatusTaskVolley. On creation it starts the status
 * and location services, asks for the current trip through CurrentTripTaskVolley, and starts a
 * daemon thread that re-checks location settings every five seconds while GPS is off.
 * processFinish receives the trip status and sends the driver to the pickup or ride screens, using
 * the static onoffbtnId and driver_status flags in CommonFunction. Logout calls the server, wipes
 * the stored credentials and opens LoginActivity, while onDestroy posts a final status.
 */
package com.quadero.keke_g_driver.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.quadero.keke_g_driver.Support.CircleTransform;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.CurrentTripTaskVolley;
import com.quadero.keke_g_driver.Support.CurrentTrip_Response;
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;
import com.quadero.keke_g_driver.Support.Locationclass;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.quadero.keke_g_driver.Support.getDb;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.quadero.keke_g_driver.Support.CommonFunction.api;
import static com.quadero.keke_g_driver.Support.CommonFunction.bookingRef;
import static com.quadero.keke_g_driver.Support.CommonFunction.driver_status;
import static com.quadero.keke_g_driver.Support.CommonFunction.emrgstart;
import static com.quadero.keke_g_driver.Support.CommonFunction.onoffbtnId;
import static com.quadero.keke_g_driver.Support.CommonFunction.php_LOGOUT;
import static com.quadero.keke_g_driver.Support.CommonFunction.process;

public class MainActivity extends AppCompatActivity implements CurrentTrip_Response {

    CommonFunction cf;
    public  static int count=0;
    public static  String str_identify_msg="";
    /**
     * Static fields shared with other screens. Within this class only str_versioncode is assigned,
     * from the package version code in onCreate; the driver id is published as
     * CommonFunction.driverids instead.
     */
    public static String DriverName = "", DriverVehicle = "", str_versioncode = "", DriverCarType = "", Url = "", DriverMob = "", CaptainNo = "", DriverId = "",DriverDeviceId = "";
    /**
     * DriverLat and DriverLng stay null unless GPS was on during onCreate. While they are null,
     * the online/offline dialogs change the state locally but post nothing.
     */
    public static String DriverLat = null;
    public static String DriverLng = null;
    String responsef = "", result = "", str_message = "";
    Context context;
    String str_tech_coms="";
    private SwitchCompat mySwitch;
    DataBaseHelper db;
    /**
     * Holds this activity as the CurrentTrip_Response callback. It is handed to
     * CurrentTripTaskVolley and dstv.postStatus so that their results can be delivered to
     * processFinish.
     */
    CurrentTrip_Response cr;
    DriverStatusTaskVolley dstv;
    Locationclass locclass;
    /**
     * Kept in a field so the dialogs' No handlers can detach it while they flip the switch back,
     * and then attach the same instance again.
     */
    CompoundButton.OnCheckedChangeListener listener;
    ImageView driverphoto;
    String ccode="";
    TextView Myrides;
    TextView drive_name, drive_id, driver_vehicle, driver_phonenum, driver_commission, city;
    /**
     * Full wake lock, acquired in onCreate with no timeout, so the screen and CPU stay on while
     * this screen runs.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Request code passed to startResolutionForResult; onActivityResult matches on it to learn
     * whether the user accepted the location settings change.
     */
    protected static final int REQUEST_CHECK_SETTINGS_MAIN = 0x1;
    /**
     * Location-settings state read by LocationThread: 0 means unresolved, so the thread keeps
     * prompting while GPS is off. It becomes 1 on success or as soon as the resolution dialog is
     * shown, and returns to 0 if the user cancels that dialog.
     */
    int locstatus=0;
    getDb gdb;
   /**
    * Loop condition for LocationThread. It is static: raised when a home screen starts its thread,
    * cleared before leaving for another screen, on back and on successful logout. The thread
    * notices the change only at the top of its next pass, up to five seconds later.
    */
   public static boolean locthdrun=true;
    LocationThread locthd;
    /**
     * Guards startLocationService so that the Locationclass service is started at most once per
     * instance of this activity.
     */
    private boolean mAlreadyStartedService = false;
    /**
     * Request URLs, built just before each Volley call so that they carry the current driver id.
     */
    String JSON_URL_PAYTOTS="",JSON_URL_LOGOUT="";
    static int apl=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.totalMemory();
        Log.v("onCreate", "maxMemory:" + maxMemory);
        System.out.println("maxMemory:" + maxMemory);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
       // FULL_WAKE_LOCK keeps both the screen and the CPU awake. It is acquired before the layout
       // is inflated, and released in onDestroy.
       wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My wakelook");
        wakeLock.acquire();


        setContentView(R.layout.activity_main);

        // Logs every VM policy violation, such as leaked closeables, without crashing the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        // These helpers must exist before the steps below: gdb supplies the driver id for the trip
        // request and every status post, and dstv is what Post sends through.
        cr = this;
        gdb=new getDb(this);
        cf=new CommonFunction(this);
        db = new DataBaseHelper(this);
        dstv = new DriverStatusTaskVolley(this);
        locclass=new Locationclass();
        MyApplication app = (MyApplication) getApplication();
        app.sendPlayerId();

        // Brings driver_status in line with the onoffbtnId left by the previous screen, before any
        // trip or status request goes out.
        syncDriverStatus();

        // Publishes the driver id for other screens. The trip request is given cr so that its
        // answer can come back through processFinish.
        CommonFunction.driverids=gdb.getdriverid();
        new CurrentTripTaskVolley(this,cr,gdb.getdriverid());

        CommonFunction.anothersound=0;

System.out.println("gdbdid"+gdb.getdriverid());
        try {
            // The static running flag is raised before the status service starts. Logout lowers it
            // before stopService, and a failed logout raises it again.
            Driverstatustaskservice.running = true;
            startService(new Intent(MainActivity.this,Driverstatustaskservice.class));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Without Google Play services the Locationclass service is never started; the user only
        // sees a toast, and isGooglePlayServicesAvailable may already have shown a resolution
        // dialog.
        if (isGooglePlayServicesAvailable()) {
            startLocationService();
        }else{
            Toast.makeText(getApplicationContext(),"Google service not available",Toast.LENGTH_LONG).show();
        }
        try {
            // Reads the installed versionCode, which every status post sends; for example,
            // versionCode 12 becomes "12". If the lookup fails, str_versioncode keeps its empty
            // default, which still passes the dialogs' null check.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int app_ver = packageInfo.versionCode;
            System.out.println("Version code " + app_ver);
            str_versioncode = String.valueOf(app_ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Coordinates are captured only if GPS is already on at creation. Otherwise they stay null
        // and the toggle dialogs skip posting.
        if (cf.isGpsOn()) {

            try {
                DriverLat = String.valueOf(cf.curlat);
                DriverLng = String.valueOf(cf.curlng);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            System.out.println("Drivercurrentlatlong" + DriverLat + DriverLng);
        }

        mySwitch = (SwitchCompat) findViewById(R.id.mySwitch);
        drive_name = (TextView) findViewById(R.id.tv_name);
        drive_id = (TextView) findViewById(R.id.tv_techid);
        driver_vehicle = (TextView) findViewById(R.id.tv_vehicle);
        driver_phonenum = (TextView) findViewById(R.id.tv_mob);
        driverphoto = (ImageView) findViewById(R.id.photo);
        LinearLayout onoff = (LinearLayout) findViewById(R.id.onlineoffline);
        LinearLayout click = (LinearLayout) findViewById(R.id.clicking);
        Myrides = (TextView) findViewById(R.id.myrides);
        driver_commission = (TextView) findViewById(R.id.paytots);
        city = (TextView) findViewById(R.id.tv_city);
        // The switch is set to checked before the listener is attached further down, so starting
        // in the online position opens no confirmation dialog.
        mySwitch.setChecked(true);
        mySwitch.setTextColor(getResources().getColor(R.color.colorgreen));

      // My rides stops the location loop and opens Yourrides. Finishing this screen then runs
      // onDestroy, which posts a status taken from the stored log status.
      Myrides.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              stopAllServices(0);
             locthdrun=false;
              Intent uri = new Intent(MainActivity.this, Yourrides.class);
              startActivity(uri);
              MainActivity.this.finish();
          }
      });

        // Balance URL, with the driver id passed as the driverid query parameter.
        JSON_URL_PAYTOTS = CommonFunction.newapi+"new_balance_new?driverid="+ gdb.getdriverid();
        System.out.println("PAYTOTS URL " + JSON_URL_PAYTOTS);
        PAYTOTSUSINGVOLLEY();


        // Every change of the switch, including a tap by the user, opens a confirmation dialog.
        // Only the dialog's Yes button commits the new state; No puts the switch back.
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mySwitch.setText(getResources().getString(R.string.online));
                    mySwitch.setTextColor(getResources().getColor(R.color.colorgreen));
                    showEnableSharingDialog();

                } else {
                    mySwitch.setText(getResources().getString(R.string.offline));
                    mySwitch.setTextColor(getResources().getColor(R.color.colorred));
                    showDiasableShareingDialog();
                }
            }


            // Shown after the switch was turned off. Yes commits offline (status 0) and posts it;
            // No re-checks the switch.
            private void showDiasableShareingDialog() {

               AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle(R.string.alert);
                alertDialogBuilder
                        .setMessage(R.string.enableofline)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // The switch is already unchecked at this point, so
                                        // setting it false again does not fire the listener.
                                        mySwitch.setChecked(false);
                                        mySwitch.setText(getResources().getString(R.string.offline));
                                        // onoffbtnId and driver_status are statics in
                                        // CommonFunction, so other screens and later
                                        // syncDriverStatus calls see the driver as offline.
                                        driver_status = 0;
                                        onoffbtnId = 0;
                                        stopAllServices(0);
                                        mySwitch.setTextColor(getResources().getColor(R.color.colorred));



                                        if (CommonFunction.IsInternetOn()) {

                                            // The status is posted only when both coordinates and
                                            // a version code are known; otherwise the offline
                                            // state changes locally only.
                                            if (DriverLat != null && DriverLng != null && str_versioncode != null) {
                                                Post(gdb.getdriverid(), DriverLat, DriverLng, driver_status, str_versioncode);



                                            }

                                        } else {
                                            Toast.makeText(MainActivity.this,getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    // The switch was just turned off, so the else branch runs
                                    // here: it re-checks the switch and restores the online text
                                    // and colour. The listener is detached first so that this
                                    // setChecked does not open another dialog.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Flip the switch back without re-triggering the listener

                                        mySwitch.setOnCheckedChangeListener(null);
                                        if (mySwitch.isChecked()) {
                                            mySwitch.setChecked(false);
                                            mySwitch.setText(getResources().getString(R.string.offline));

                                            mySwitch.setTextColor(getResources().getColor(R.color.colorred));

                                        } else {

                                            mySwitch.setChecked(true);
                                            mySwitch.setText(getResources().getString(R.string.online));

                                            mySwitch.setTextColor(getResources().getColor(R.color.colorgreen));

                                        }
                                        // Re-attaches the same listener so later taps show
                                        // confirmations again.
                                        mySwitch.setOnCheckedChangeListener(listener);

                                        dialog.dismiss();
                                    }
                                });

                alertDialogBuilder.show();
            }

            // Shown after the switch was turned on. Yes commits online (status 1) and posts it; No
            // unchecks the switch again.
            private void showEnableSharingDialog() {

               AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle(R.string.alert);
                alertDialogBuilder.setMessage(R.string.enablelon);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        mySwitch.setText(getResources().getString(R.string.online));
                        mySwitch.setTextColor(getResources().getColor(R.color.colorgreen));
                        // No setChecked call is needed here because the user's own tap already
                        // left the switch checked.
                        driver_status = 1;
                        onoffbtnId = 1;



                        if (CommonFunction.IsInternetOn()) {
                            // As in the offline dialog, nothing is sent while the coordinates are
                            // unknown.
                            if (DriverLat != null && DriverLng != null && str_versioncode != null) {

                                Post(gdb.getdriverid(), DriverLat, DriverLng, driver_status, str_versioncode);

                            }

                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // The switch was just turned on, so the first branch runs: it unchecks the
                    // switch and restores the offline text and colour, with the listener detached
                    // so that no dialog opens.
                    public void onClick(DialogInterface dialog, int id) {
                        // Flip the switch back without re-triggering the listener
                        mySwitch.setOnCheckedChangeListener(null);
                        if (mySwitch.isChecked()) {
                            mySwitch.setChecked(false);
                            mySwitch.setText(getResources().getString(R.string.offline));
                            mySwitch.setTextColor(getResources().getColor(R.color.colorred));
                        } else {

                            mySwitch.setChecked(true);
                            mySwitch.setText(getResources().getString(R.string.online));
                            mySwitch.setTextColor(getResources().getColor(R.color.colorgreen));
                        }
                        mySwitch.setOnCheckedChangeListener(listener);

                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();
            }


        };
        // Attached only after the initial setChecked(true), so the startup state raises no prompt.
        mySwitch.setOnCheckedChangeListener(listener);

        // Fills the profile views first, then starts the settings-polling thread as a daemon so
        // that it does not keep the process alive. The flag is raised again for this screen, as
        // leaving an earlier home screen lowered it.
        settextimg();
        locthdrun=true;
        locthd=new LocationThread();
        locthd.setDaemon(true);
        locthd.start();

    }

    /**
     * Fetches the driver's balance with a GET request. An errorCode of 1 only logs the server
     * message; 0 walks the results array, where the last entry's balance and ccode win. A JSON
     * null read through getString arrives as the text "null" and is shown as "00". For example,
     * balance "250" with ccode "X" displays "250 X".
     */
    private void PAYTOTSUSINGVOLLEY() {
        String tag_string_req = "req_paytots";


        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_PAYTOTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("PAYTOTS resp" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("PAYTOTS response " + response);
                            String answer = obj.getString("errorCode");
                            if (Integer.parseInt(answer) == 1) {
                                System.out.println("PAYTOTS FAILURE" + obj.getString("message"));
                            } else if (Integer.parseInt(answer) == 0) {
                                JSONArray balanceArray = obj.getJSONArray("results");
                                for (int i = 0; i < balanceArray.length(); i++) {

                                    JSONObject balanceObject = balanceArray.getJSONObject(i);
                                    str_tech_coms = balanceObject.getString("balance");
                                    ccode=balanceObject.getString("ccode");
                                }
                                // The balance text is compared with the literal "null" because
                                // that is what getString returns for a JSON null value.
                                if(str_tech_coms.equals("null")){
                                    driver_commission.setText("00" + " "+ccode);
                                }else{
                                    driver_commission.setText(str_tech_coms + " "+ccode);
                                    System.out.println("paytots check_value" + str_tech_coms);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("PAYTOTS Excep " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a missing connection is reported to the user; other Volley errors leave the
                // balance view unchanged without notice.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Sends a JSON Content-Type header even though the GET request has no body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // The tag lets the application-wide queue identify this request.
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }


    /**
     * Builds a new GoogleApiClient on every call, disconnected once it has answered, and checks
     * whether the device settings meet a high-accuracy request with a 10 s interval and a fastest
     * interval of 5 s. It is called from
     * LocationThread, so while GPS stays off and locstatus is 0 it runs every five seconds.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

            // setAlwaysShow(true) makes the settings dialog offer only yes and no, without a
            // "never" choice.
            builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                // the client was only needed for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");

                        // Settings are already satisfied, so the polling thread stops prompting.
                        locstatus=1;
                        break;


                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");


                        try {

                            // locstatus is set to 1 before the dialog opens, so the next loop
                            // passes do not stack another prompt while this one is still showing.
                            locstatus = 1;
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS_MAIN);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    // locstatus is left unchanged here, so with GPS still off the thread checks
                    // again on its next pass.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }


    /**
     * Only REQUEST_CHECK_SETTINGS_MAIN is handled. Canceling resets locstatus to 0, which makes
     * LocationThread prompt again within about five seconds while GPS stays off. The 2404 code
     * from the Play services dialog falls through unhandled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_MAIN:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locstatus = 1;
                        System.out.println("User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        locstatus = 0;
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Derives driver_status from onoffbtnId: 0 and 1 are mirrored as offline and online, while 2
     * to 5 all mean trip status 2, with 5 collapsed into 4. Any value outside 0 to 5 leaves both
     * flags as they are.
     */
    private void syncDriverStatus() {
        if (onoffbtnId == 1) {
            onoffbtnId = 1;
            driver_status = 1;
        } else if (onoffbtnId == 0) {
            onoffbtnId = 0;
            driver_status = 0;

        } else if (onoffbtnId == 2) {

            driver_status = 2;

        } else if (onoffbtnId == 3) {
            stopAllServices(0);

            onoffbtnId = 3;
            driver_status = 2;

        } else if (onoffbtnId == 4) {
            stopAllServices(0);
            onoffbtnId = 4;

            driver_status = 2;

        } else if (onoffbtnId == 5) {
            stopAllServices(0);
            onoffbtnId = 4;

            driver_status = 2;

        }
    }


    /**
     * Receives the current-trip status as text; null is ignored. 0 asks for the current trip again
     * using CommonFunction.driverids. 1 and 2 only log. 3 opens the pickup screen. 4 and 5 open Startride with the
     * status and emrgstart as extras. 6 marks the driver online. Cases 3 to 5 also stop the
     * location loop and set driver_status to 2, without finishing this activity.
     */
    @Override
    public void processFinish(String bstatus) {
        if (bstatus != null) {
            switch (Integer.parseInt(bstatus)) {
                case 0:
                    new CurrentTripTaskVolley(this,cr,CommonFunction.driverids);
                    return;

                case 1:
                    stopAllServices(0);
                    System.out.println("CTT bstatus= = " + bstatus);

                    return;

                case 2:
                    System.out.println("CTT bstatus= = " + bstatus);

                    return;

                case 3:

                    stopAllServices(0);

                    // Setting onoffbtnId to 3 lets a later syncDriverStatus keep driver_status at 2
                    // rather than treating the driver as offline.
                    onoffbtnId = 3;
                    driver_status = 2;
                    locthdrun=false;

                    Intent arrived_at_pickuplocat = new Intent(MainActivity.this, Arrived_picuplocation.class);
                    // FLAG_ACTIVITY_NEW_TASK is set because this callback may arrive from a
                    // network response rather than a user action.
                    arrived_at_pickuplocat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(arrived_at_pickuplocat);


                    return;
                case 4:

                    stopAllServices(0);
                    onoffbtnId = 4;

                    driver_status = 2;
                    locthdrun=false;

                    Intent startride = new Intent(MainActivity.this, Startride.class);
                    startride.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startride.putExtra("result", bstatus);
                    startride.putExtra("cf_emergency", emrgstart);
                    System.out.println("resulstatus" + bstatus + "," + emrgstart);
                    startActivity(startride);

                    return;

                case 5:
                    try {

                        stopAllServices(0);
                        // Status 5 stores onoffbtnId 4, the same as case 4, so syncDriverStatus
                        // handles both the same way; the screen learns which status it is through
                        // the result extra.
                        onoffbtnId = 4;

                        driver_status = 2;
                        locthdrun=false;

                        Intent endride = new Intent(MainActivity.this, Startride.class);
                        endride.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        endride.putExtra("result", bstatus);
                        endride.putExtra("cf_emergency", emrgstart);
                        System.out.println("resulstatus" + bstatus + "," + emrgstart);
                        startActivity(endride);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("CTT bstatus= = " + bstatus + " " + emrgstart);

                    return;

                case 6:
                    // Only case 6 and unknown codes break out and reach the final log line; every
                    // other case returns early.
                    onoffbtnId = 1;
                    driver_status = 1;

                    break;

                default:
                    break;
            }

            System.out.println("CTT bstatus= = " + bstatus);
        }

    }

    public void stopAllServices(int id) {

        if (id == 1) {

            System.out.println("stopservice id=1");

        } else {
            System.out.println("stopservice id=0");
        }
    }


    /**
     * Fills the profile views from the local database. The photo is loaded with Glide,
     * circle-cropped, with a half-size thumbnail first, the launcher icon as a placeholder, and
     * both source and result cached on disk.
     */
    private void settextimg() {
        drive_name.setText(gdb.getdrivername());
        drive_id.setText(gdb.getdriverid());
        driver_vehicle.setText(gdb.getvehicleno());
        driver_phonenum.setText(gdb.getdriverphone());
        city.setText(gdb.getcity());
        try {
            Glide.with(MainActivity.this).load(gdb.getdriverPhoto()).transform(new CircleTransform(MainActivity.this)).thumbnail(0.5f).crossFade().placeholder(R.drawable.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL).into(driverphoto);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one status update through dstv.postStatus, with role "DRIVER", the shared bookingRef,
     * and "MainActivity" as the caller tag. Status 0 is offline and 1 is online; onDestroy can also
     * send 2. Internet access is checked again here because onDestroy calls this method without
     * the dialogs' check, and any exception is only logged.
     */
    public void Post(String str_id, String lati, String longi, int status, String v_code) {



        try {
            if (CommonFunction.IsInternetOn()) {

                System.out.println("Main activity onoffstatus" + driver_status + " " + onoffbtnId + " status " + status + " " + gdb.getLogStatus());
                dstv.postStatus(cr, str_id, "", lati, longi, String.valueOf(status), "DRIVER", v_code, bookingRef,"MainActivity");

            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            System.out.println("Post Method MainActivity excep " + e.getMessage());
        }
    }

    /**
     * When another screen has set process to 1, the flag is cleared first so that the work runs
     * once. The state is then re-derived from onoffbtnId, and the current trip is requested again
     * by simulating status 0.
     */
    @Override
    protected void onResume() {
        System.out.println("onresumeMainactivity");
        if (process==1){
            process=0;
            syncDriverStatus();
            processFinish("0");
           }
        super.onResume();

    }



    /**
     * Polls every five seconds while locthdrun is true, asking for location settings only when GPS
     * is off and locstatus is 0. Any exception, including an interrupted sleep, is logged and the
     * loop keeps going.
     */
    private class LocationThread extends Thread{
        @Override
        public void run() {
            while (locthdrun) {
            try{
                if(!cf.isGpsOn()&&locstatus==0) {
                    displayLocationSettingsRequest(MainActivity.this);
                }
                sleep(5000);
            }catch(Exception e){
                System.out.println("MainActivity LocationService Thread excep "+e.getMessage());
            }
            }
        }
    }

    /**
     * Starts the Locationclass service only on the first call for this instance; later calls do
     * nothing.
     */
    private void startLocationService() {

        //This method will executed only once.
        if (!mAlreadyStartedService) {

            Intent intent = new Intent(this, Locationclass.class);
            startService(intent);

            mAlreadyStartedService = true;
        }
    }


    /**
     * Returns true only when Play services report SUCCESS. For a user-resolvable problem it also
     * shows the library's error dialog before returning false.
     */
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Posts a final status on the way out: after logout (driver_status 3) it sends 0. Otherwise it
     * mirrors the stored log status, where "2", "1" and "0" map to the same numbers and any other
     * value sends 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakeLock.release();
        System.out.println("Main Activity Destroy" + driver_status + " " + onoffbtnId +" " + gdb.getLogStatus());
        if (driver_status == 3) {
            Post(gdb.getdriverid(), DriverLat, DriverLng, 0, str_versioncode);
        } else {
            if(gdb.getLogStatus().equals("2")){
                Post(gdb.getdriverid(), DriverLat, DriverLng, 2, str_versioncode);
            }else if(gdb.getLogStatus().equals("1")){
                Post(gdb.getdriverid(), DriverLat, DriverLng, 1, str_versioncode);
            }else if(gdb.getLogStatus().equals("0")){
                Post(gdb.getdriverid(), DriverLat, DriverLng, 0, str_versioncode);
            }else {
                Post(gdb.getdriverid(), DriverLat, DriverLng, 0, str_versioncode);
            }


        }
    }

    /**
     * Back stops the location loop and finishes this screen, which leads to onDestroy and its
     * final status post.
     */
    @Override
    public void onBackPressed() {
        locthdrun=false;
        MainActivity.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Logout asks for confirmation first. Yes, with internet available, marks the driver as
     * logging out (driver_status 3) and stops the status service before the request, so no
     * periodic status runs during logout. Every failure path of the request restores the online
     * state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_logout) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.logout);
            alertDialogBuilder
                    .setMessage(R.string.logoutmsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        if (CommonFunction.IsInternetOn()) {
                                            driver_status = 3;
                                            onoffbtnId = 0;
                                           Driverstatustaskservice.running=false;
                                            stopService(new Intent(MainActivity.this,Driverstatustaskservice.class));

                                            JSON_URL_LOGOUT = api + php_LOGOUT + gdb.getdriverid();
                                            System.out.println("LOGOUT URL " + JSON_URL_LOGOUT);
                                            LOGOUTUSINGVOLLEY();



                                        } else {
                                            Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                                        }

                                    }catch(Exception e){
                                        System.out.println("logout alert excep "+e.getMessage());
                                    }
                                }
                            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            alertDialogBuilder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the logout request behind a progress dialog that both the success and error paths
     * dismiss. A success value of "0" shows the server message and restores the online state and
     * status service, as does a reply that is not JSON. A value of "1" posts a final status 0
     * tagged "LOGOUT", stops the location loop, clears the stored credentials, opens LoginActivity
     * and finishes.
     */
    private void LOGOUTUSINGVOLLEY() {
        String tag_string_req = "req_logout";

        CommonFunction.showTProgress(MainActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_LOGOUT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonFunction.dismissTProgress();

                        System.out.println("LOGOUT resp" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String answer = obj.getString("success");
                            if (Integer.parseInt(answer) == 0) {
                                System.out.println("LOGOUT FAILURE" + obj.getString("message"));
                                Toast.makeText(MainActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

                                            driver_status = 1;
                                            onoffbtnId = 1;

                                Driverstatustaskservice.running = true;

                                startService(new Intent(MainActivity.this, Driverstatustaskservice.class));

                            } else if (Integer.parseInt(answer) == 1) {
                                try {
                                    System.out.println("LOGOUT SUCCESS");
                                    // The final offline status is sent while the driver id can
                                    // still be read, because the credentials table is emptied just
                                    // below.
                                    dstv.postStatus(cr, gdb.getdriverid(),"",DriverLat, DriverLng, "0", "DRIVER", str_versioncode, bookingRef,"LOGOUT");

                                     locthdrun=false;
                                    // Marks the active credential row as logged out, then deletes
                                    // every row, so gdb returns no driver until the next login.
                                    db.stdriver_db.execSQL("update " + DataBaseHelper.DriverDetails + " set drstatus ='0', logstatus='0' where drstatus='1'");
                                    db.stdriver_db.execSQL("delete from " + DataBaseHelper.DriverDetails);
                                    System.out.println("LOGOUT value"+gdb.getLogStatus());
                                    driver_status=3;
                                    onoffbtnId=0;

                                    Driverstatustaskservice.running = false;
                                    stopService(new Intent(MainActivity.this,Driverstatustaskservice.class));
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    finish();

                                }catch(Exception e){
                                    System.out.println("logout resp="+e.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("LOGOUT Excep " + e.getMessage());
                            // as on a failed request, the driver is put back online
                            driver_status = 1;
                            onoffbtnId = 1;
                            Driverstatustaskservice.running = true;
                            startService(new Intent(MainActivity.this, Driverstatustaskservice.class));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonFunction.dismissTProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
                        // Any Volley error, not only a lost connection, puts the driver back
                        // online and restarts the status service that the logout dialog stopped.
                        driver_status = 1;
                        onoffbtnId = 1;

                Driverstatustaskservice.running = true;

                startService(new Intent(MainActivity.this, Driverstatustaskservice.class));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }



}
