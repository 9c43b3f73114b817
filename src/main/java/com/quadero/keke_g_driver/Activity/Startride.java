/*
 * Shows the ride for one booking. Pickup, drop and customer details come from static
 * CommonFunction fields, and the launching intent's "result" extra picks the mode: "4" shows a
 * start button, and any other value resumes a ride already under way. Starting passes through a
 * location-settings check, a confirm dialog, the GPS listener in distance() and a startride
 * request whose errorCode 0 starts the duration timer; resuming fetches the earlier totals and
 * starts tracking at once without that request. While tracking, the listener accumulates distance
 * and speed into static views, updateTimerThread redraws the duration, and RideUpdateThread posts
 * those texts to the server every 30 seconds. Ending passes through the same settings check and a
 * confirm dialog, then converts the displayed totals to metres and seconds for dtem.endTrip. The
 * listener, the static timer runnable, the background thread and the request callbacks share their
 * data through static fields rather than parameters.
 */
package com.quadero.keke_g_driver.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ahmadrosid.lib.drawroutemap.DrawMarker;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.CurrentTrip_Response;
import com.quadero.keke_g_driver.Support.DetailsTripELMVolley;
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;
import com.quadero.keke_g_driver.Support.ENDLATLNG;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.quadero.keke_g_driver.Support.Sms_Global_Mobily;
import com.quadero.keke_g_driver.Support.getDb;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ride screen for one booking: shows pickup, drop and customer, starts or resumes the trip timer,
 * GPS distance and speed tracking, and ends the trip by handing totals to dtem.endTrip. Most ride
 * state is held in static fields, so it outlives this instance and is read by other classes.
 */
public class Startride extends AppCompatActivity implements OnMapReadyCallback,CurrentTrip_Response{
    SupportMapFragment mapFragment;
    AlertDialog.Builder ad;
    RelativeLayout relaystart;
    TextView pickuplocation,droplocation,customername,customermobily,bookid;
    /**
     * Static so that the static updateTimerThread and the background update thread can reach these
     * views; each onCreate points them at the current screen's views.
     */
    public static TextView speedTV;
    public static TextView disTV;
    public static TextView bookingId;
    public static Button starrtride,endride,navigation;
    public static TextView Duration;
    public static TextView waitng;
    public static TextView lduration;
    public static TextView lwait;
    public static TextView plus,plus1;
    FloatingActionButton fab;
    /**
     * Holds the most recent RideUpdateThread. Starting another one does not stop an earlier one;
     * each thread leaves its loop only when running turns false.
     */
    RideUpdateThread thread;
    /**
     * Snapshots of the on-screen speed, distance, duration and waiting text, copied into the start
     * and ride-update request URLs. RideUpdateThread blanks speed and waiting before each update,
     * so those two go out empty there.
     */
    public static String c_speed = "";
    public static String c_Distance = "";
    public static String c_Duration ="";
    public static String c_waitng ="";
    /**
     * Kilometres shown in disTV, rounded to two decimals by the GPS listener, with
     * CommonFunction.lastDis added when CommonFunction.emrgstart is 1.
     */
    static Double dis1 = 0.0;
    /**
     * i and w_m are set back to zero whenever a ride starts or resumes.
     */
    public static int i = 0;
    public static int w_m = 0;
    public static int w_h = 0;
    /**
     * Filled by updateTimerThread from the elapsed milliseconds. Hours are not wrapped, so a
     * 25-hour ride shows 25.
     */
    public static int hr, mins, secs;
    static Double speed=null;
    /**
     * Both are fetched from LOCATION_SERVICE. distance() registers the listener on
     * gpsLocationManager, and the end dialog and onDestroy remove it from there.
     */
    public static  LocationManager gpsLocationManager=null,networkLocationManager=null;
    static String setaddress = "",str_result = "",response="",result1 = "";
    String furl;
    public static GoogleMap map;
    /**
     * Pieces of the "H:MM:SS" duration and "MM:SS" waiting texts, filled by the tokenizers in the
     * end dialog.
     */
    String dur_tim_hr1 = "",dur_tim_min1 = "", dur_tim_sec1 = "",  wa_tim_min1 = "",  wa_tim_sec1 = "", dur_tim_hr2 = "", dur_tim_min2 = "", dur_tim_sec2 = "",  wa_tim_min2 = "",  wa_tim_sec2 = "",tp_dur1 = "", tp_dur2= "",tp_wat1 = "",tp_wat2 = "";
    static String sublocality= "",CityName = "",CountryName ="", end_lati = "",end_longi= "";
    /**
     * furl is reset to this base when tracking begins, and the GPS listener appends "|lat,lng"
     * pairs to it on every sixth fix.
     */
    String murl = "http://maps.google.com/staticmap?path=rgba%3A0xff000099%2Cweight%3A6";
    String murl2 = "&zoom=16&size=300x300&key=YOUR_API_KEY";
    static String message ="";
    /**
     * st, show_hl and trkRd are raised together when tracking starts or resumes; trkRd is lowered
     * again when the driver confirms the end of the ride.
     */
    public static boolean st = false;
    public static boolean sep = false;
    CommonFunction cf;
    public static int show_hl = 0;
    public static Float speedMeter=0f;
    /**
     * Copied from CommonFunction.curlat and curlng once in onCreate and not refreshed by the GPS
     * listener, so onDestroy posts the position from when the screen opened.
     */
    public static Double MyLat  = null,MyLong = null;
    /**
     * status_result is the intent's "result" extra: "4" shows the start button, and any other
     * value resumes a ride. TripTotalDistance is the disTV text captured when the ride is ended.
     */
    public static String lati = "",longi = "", result = "", emer_satus = "", TripTotalDistance = "",status_result = "";
    getDb gdb;
    CurrentTrip_Response cr;
    String cs,TripDuration = "", FinalFare = "", TripWaiting = "", Cmpnyfare = "", drivercmsn = "";
    public static String str_message="",keyidstart = "1";
    /**
     * start_lati and start_longi are set when the driver confirms the start. A resumed ride leaves
     * them at their existing static values, which are empty in a fresh process.
     */
    public static String start_lati = "", start_longi = "", str = "";
    /**
     * Uptime in milliseconds at which the current timing run began. It is set on start success and
     * on resume, so the displayed duration counts from that moment.
     */
    private static long startTime = 0L;
    /**
     * customHandler carries the repeating updateTimerThread. It is created when the class is
     * initialised, so every instance of the screen shares it.
     */
    public static Handler customHandler = new Handler(),waiting_customHandler = new Handler();
    public static long timeInMilliseconds = 0L,wait_timeInMilliseconds = 0L, timeSwapBuff = 0L, wait_timeSwapBuff = 0L;
    static long updatedTime = 0L;
    /**
     * Raised once tracking begins, either by start success or by resume; nothing in this class
     * lowers it.
     */
    public static boolean isRideStarted = false;
    public static boolean onway = false;
    public static Handler hl,h2;
    public static boolean trkRd = false;
    LocationListener locatlistener, loclis;
    /**
     * lkg holds the previous GPS fix, the point each new fix is measured from; lk is set by getLOC
     * to whichever fix it reported.
     */
    Location lkg = null, lkn = null,lk = null;
    /**
     * Accumulated metres. This is an instance field, so a newly created screen counts from 0, and
     * earlier kilometres come back only through the lastDis branch of the listener.
     */
    Double disMeter = 0.0;
    CountDownTimer cd;
    /**
     * Countdown between path points: 0 means the current fix appends a point to furl, after which
     * it restarts at 5. Points are therefore taken on fixes 1, 7, 13 and so on.
     */
    int chk = 0;
    /**
     * Loop flag for RideUpdateThread: it is set true before each thread is started and set false
     * when the ride is ended or the screen is destroyed.
     */
    private boolean running;
    Sms_Global_Mobily sms;
    private long waiting_startTime=0L;
    long wait_updatedTime=0L;
    /**
     * Pickup and drop timestamps in the form yyyy-MM-dd'T'HH:mm:ss.SSS in device local time, plus
     * the metre and second strings built for endTrip.
     */
    String pick_ts = "",drop_ts = "",elm_strdis = "",elm_strdur = "",elm_strwaiting = "";
    DriverStatusTaskVolley dstv;
    DetailsTripELMVolley dtem;
    ENDLATLNG ell;
    /**
     * Totals returned by the emergency-start endpoint. The last element of its product array wins
     * because each pass of the loop overwrites them.
     */
    String emer_dist="",emer_speed="",emer_fare="",emer_duration="",emer_waiting="",drv_picadd="";
    public static Handler handler = new Handler();
    public static TextView counttime;

    /**
     * Request codes passed to startResolutionForResult and matched again in onActivityResult to
     * reopen the matching confirmation dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS_START = 1;//STARTRIDE ACTIVITY START AUTO ON
    protected static final int REQUEST_CHECK_SETTINGS_MID = 3;//STARTRIDE ACTIVITY MIDDLE AUTO OFF
    protected static final int REQUEST_CHECK_SETTINGS_END = 2;//STARTRIDE ACTIVITY END AUTO ON
    /**
     * Elapsed-realtime stamps of the last accepted start and end dialog openings; a second opening
     * within 1000 ms is dropped.
     */
    private long mLastClickTimeSTART = 0,mLastClickTimeEND = 0;
    String JSON_URL_START="",JSON_URL_RIDEUPDATE="",JSON_URL_EMERGENCYSTART="";
    /**
     * Builds the screen from CommonFunction's booking fields and wires its buttons; the map loads
     * asynchronously and is drawn in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs every VM-policy violation instead of crashing; the end dialog installs the same
        // policy again.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        setContentView(R.layout.activity_startride);

        gdb = new getDb(this);
        cf = new CommonFunction(this);
        sms = new Sms_Global_Mobily(this);
        cr = this;
        dstv =  new DriverStatusTaskVolley(this);
        ell = new ENDLATLNG(this);
        dtem = new DetailsTripELMVolley(this);
        ad = new AlertDialog.Builder(this);

        // Extras are read only on first creation. After recreation from saved state, the static
        // status_result and emer_satus still hold the values read earlier, as long as the process
        // lives.
        if (savedInstanceState == null) {
            status_result = getIntent().getExtras().getString("result");
            emer_satus =  getIntent().getExtras().getString("cf_emergency");
            System.out.println("getstatus_result=" + status_result+emer_satus);
        }
        CommonFunction.anothersound = 0;
        pickuplocation = (TextView) findViewById(R.id.picklocation);
        droplocation = (TextView) findViewById(R.id.droplocation);
        customername = (TextView) findViewById(R.id.customername);
        customermobily = (TextView) findViewById(R.id.mobilenum);
        speedTV = (TextView) findViewById(R.id.speedTVId);
        bookid = (TextView) findViewById(R.id.bookingid);
        disTV = (TextView) findViewById(R.id.kilometerTVId);
        starrtride = (Button) findViewById(R.id.starttrip);
        navigation = (Button) findViewById(R.id.navigation1);
        endride = (Button) findViewById(R.id.endtrip);
        Duration = (TextView) findViewById(R.id.durationTVId);
        waitng = (TextView) findViewById(R.id.waitingTVId);
        bookingId = (TextView) findViewById(R.id.bookingidTVId);
        lduration = (TextView) findViewById(R.id.addTimeTVId);
        lwait = (TextView) findViewById(R.id.addWtimeTVId);
        plus = (TextView) findViewById(R.id.pluseTVId);
        plus1 = (TextView) findViewById(R.id.pluse1TVId);
        relaystart = (RelativeLayout) findViewById(R.id.relaystart);
        fab = (FloatingActionButton) findViewById(R.id.navigation);

        pickuplocation.setText(CommonFunction.picloc);
        droplocation.setText(CommonFunction.droploc);
        customername.setText(CommonFunction.cusfname);
        // Rendered underlined with a "+" prefix; the click listener below dials the same
        // CommonFunction.cusphn.
        customermobily.setText(Html.fromHtml("<u>+" + CommonFunction.cusphn+"<u>"));
        bookid.setText(getResources().getString(R.string.bookid) + " : " + CommonFunction.bookingRef);

        // getMapAsync calls onMapReady on the main thread once the map is ready, so the markers
        // are drawn there and not here.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.startmap);
        mapFragment.getMapAsync(this);

        // Any value other than "4", including an unexpected one, is treated as a ride already
        // under way.
        if (status_result.equals("4")) {
            starrtride.setVisibility(View.VISIBLE);
            endride.setVisibility(View.GONE);
        }
        else{
            endride.setVisibility(View.VISIBLE);
            starrtride.setVisibility(View.GONE);
            // The two resume steps are guarded separately, so a failure while building the
            // emergency request does not stop tracking from resuming.
            try{
                EmergencyRideUsingVolley();
            }
            catch (Exception e){
                e.getMessage();
            }
            try{
                currenttripservice();
            }
            catch (Exception e){
                e.getMessage();
            }
        }
        MyLat = CommonFunction.curlat;
        MyLong = CommonFunction.curlng;

        customermobily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly without showing the dialer and needs the CALL_PHONE
                // permission at runtime; startActivity throws SecurityException without it.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + CommonFunction.cusphn));
                startActivity(callIntent);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both drop coordinates to be non-zero. If both are zero, the
                // guidance alert is shown; if exactly one is zero, e.g. droplat set and droplng 0,
                // neither branch runs and nothing happens.
                if(CommonFunction.droplat != 0 && CommonFunction.droplng != 0) {
                    try {
                        String url = "waze://?ll=" + CommonFunction.droplat + "," + CommonFunction.droplng + "&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
                else if(CommonFunction.droplat == 0 && CommonFunction.droplng == 0){
                    cf.Alert_Navigation(Startride.this,getResources().getString(R.string.alert),getResources().getString(R.string.dropoflocationisiwillguidedriver));
                }
            }
        });
        // Behaves the same as the floating button, for the navigation button in the layout.
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonFunction.droplat != 0 && CommonFunction.droplng != 0) {
                    try {
                        String url = "waze://?ll=" + CommonFunction.droplat + "," + CommonFunction.droplng + "&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
                else if(CommonFunction.droplat == 0 && CommonFunction.droplng == 0){
                    cf.Alert_Navigation(Startride.this,getResources().getString(R.string.alert),getResources().getString(R.string.dropoflocationisiwillguidedriver));
                }
            }
        });
        // Starting goes through the location-settings check first, so the start dialog opens only
        // after a SUCCESS result or after the user accepts the system settings dialog.
        starrtride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocationSettingsRequest(Startride.this);
            }
        });
        // Ending is gated by the same kind of check, with its own request code and its own
        // debounce stamp.
        endride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocationSettingsRequestEnd(Startride.this);
            }
        });
    }
    /**
     * Fetches the totals saved for this booking before the ride was interrupted. It shows the
     * saved duration and waiting in the side labels, with their plus signs, next to the live
     * values. A success of 0 shows the server's message in a Snackbar; any error other than no
     * connection only closes the progress dialog.
     */
    private void EmergencyRideUsingVolley(){
        JSON_URL_EMERGENCYSTART  = CommonFunction.api + CommonFunction.php_EMERGENCYSTART+"userid="+CommonFunction.userid+"&referanceid="+ CommonFunction.bookingRef+"&driverid="+gdb.getdriverid();
        System.out.println("EMERGENCYSTART URL "+JSON_URL_EMERGENCYSTART);
        final String tag_string_req = "req_emer";
        CommonFunction.showTProgress(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_EMERGENCYSTART,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonFunction.dismissTProgress();
                System.out.println("EMERGENCYSTART resp"+response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    // The success field arrives as a string and is parsed: 0 is a refusal with a
                    // message, and 1 carries the product array.
                    if(Integer.parseInt(success) == 0) {
                        System.out.println("EMERGENCYSTART FAILURE 0 "+obj.getString("message"));
                        Snackbar.make(relaystart, obj.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                    else if(Integer.parseInt(success) == 1) {
                        System.out.println("EMERGENCYSTART SUCCESS");
                        JSONArray totalsArray = obj.getJSONArray("product");
                        for (int i = 0; i < totalsArray.length(); i++) {
                            JSONObject totalsObject = totalsArray.getJSONObject(i);
                            emer_dist = totalsObject.getString("cur_distance");
                            System.out.println("EMERGENCYSTART dt="+emer_dist);
                            emer_speed = totalsObject.getString("cur_speed");
                            System.out.println("EMERGENCYSTART sp="+emer_speed);
                            emer_fare = totalsObject.getString("cur_fare");
                            System.out.println("EMERGENCYSTART f="+emer_fare);
                            emer_duration = totalsObject.getString("cur_duration");
                            System.out.println("EMERGENCYSTART du="+emer_duration);
                            emer_waiting = totalsObject.getString("cur_waitingtime");
                            System.out.println("EMERGENCYSTART w="+emer_waiting);
                            drv_picadd = totalsObject.getString("drvpickadd");
                            System.out.println("EMERGENCYSTART w="+drv_picadd);
                            System.out.println("EMERGENCYSTART "+emer_dist+"speed="+emer_speed+"fare"+emer_fare+"duration="+emer_duration+"wait"+emer_waiting);
                        }
                        // Set after the loop, so with an empty product array the labels receive
                        // the empty defaults of emer_duration and emer_waiting.
                        lduration.setText(emer_duration);
                        lwait.setText(emer_waiting);
                        plus.setVisibility(View.VISIBLE);
                        plus1.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("START Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonFunction.dismissTProgress();
                // Only a NoConnectionError is reported to the driver; timeouts and server errors
                // just close the progress dialog.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Queued on the application-wide Volley queue under the tag req_emer. Volley delivers the
        // listeners on the main thread, so they can touch the views.
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }
    /**
     * Asks Play services whether high-accuracy location is on, then reacts in the callback. If
     * satisfied, it opens the end dialog; if fixable, it launches the system dialog, whose answer
     * returns to onActivityResult with REQUEST_CHECK_SETTINGS_END; if not fixable, it only logs.
     */
    private void displayLocationSettingsRequestEnd(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 10 s interval and 5 s fastest interval describe the request being checked, not how
        // this screen tracks; tracking uses LocationManager with no minimum time or distance.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown without offering a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // the client was only needed for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");
                        // A SUCCESS within 1000 ms of the last accepted one is dropped. If one is
                        // accepted at 50000 ms, a second at 50400 ms gives 400 < 1000 and returns,
                        // so a double tap opens one end dialog.
                        if (SystemClock.elapsedRealtime() - mLastClickTimeEND < 1000) {return;}
                        mLastClickTimeEND = SystemClock.elapsedRealtime();
                        Display_EndAlert();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(Startride.this, REQUEST_CHECK_SETTINGS_END);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }
    /**
     * Confirmation for ending the trip. On yes with internet, stops tracking, converts distance to
     * metres and duration and waiting to seconds, and sends them with start and end coordinates
     * and timestamps to dtem.endTrip.
     */
    private void Display_EndAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.alert);
        // The dialog cannot be dismissed by back or by tapping outside; only yes or no closes it.
        alertDialogBuilder.setMessage(R.string.endride).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When offline, nothing is stopped: the listener, timer and update thread
                        // keep running, and the driver can try again.
                        if (CommonFunction.IsInternetOn()) {

                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());

                            // Stops GPS updates before the distance is read so disTV no longer
                            // changes while the totals are built. Both gpsLocationManager and
                            // loclis are set only in distance(), so that method must have run
                            // first.
                            gpsLocationManager.removeUpdates(loclis);
                            trkRd = false;
                            // Kilometre text exactly as shown, e.g. "2.35", which is also passed
                            // to endTrip unchanged.
                            TripTotalDistance = disTV.getText().toString();

                            /* ELM api code.... start */

                            Double elm_dis = Double.valueOf(TripTotalDistance);
                            // Converts kilometres to metres, e.g. 2.35 becomes about 2350.0, with
                            // possible floating-point residue.
                            elm_dis = elm_dis * 1000;
                            elm_strdis = String.valueOf(elm_dis);

                            // Sends whole metres where the text has a ".0", e.g. "2350.0" or
                            // "4510.000000000001" becomes "2350" or "4510".
                            if (elm_strdis.contains(".0")) {
                                elm_strdis = String.valueOf(Math.round(elm_dis));
                            }

                            // Reads the timer text, e.g. "1:05:30", which the tokenizer splits on
                            // ':' into hours, minutes and seconds.
                            TripDuration = Duration.getText().toString();
                            TripWaiting = waitng.getText().toString();

                            StringTokenizer strtoken = new StringTokenizer(TripDuration, ":");
                            dur_tim_hr1 = strtoken.nextToken();
                            System.out.println("elm durhr==" + dur_tim_hr1);
                            dur_tim_min1 = strtoken.nextToken();
                            System.out.println("elm durmin==" + dur_tim_min1);
                            dur_tim_sec1 = strtoken.nextToken();
                            System.out.println("elm durtime==" + dur_tim_sec1);
                            Integer in_dur_hr1 = Integer.valueOf(dur_tim_hr1) * 3600;
                            Integer in_dur_min1 = Integer.valueOf(dur_tim_min1) * 60;
                            Integer in_dur_sec1 = Integer.valueOf(dur_tim_sec1);

                            // For example, 1:05:30 gives 1 × 3600 + 5 × 60 + 30 = 3930 seconds.
                            Integer elm_tot_tim = (in_dur_hr1 + in_dur_min1 + in_dur_sec1);

                            elm_strdur = String.valueOf(elm_tot_tim);

                            // The waiting text needs two ':'-separated fields, minutes then
                            // seconds; "03:20" gives 3 × 60 + 20 = 200. With fewer fields,
                            // nextToken throws NoSuchElementException.
                            StringTokenizer sttoken = new StringTokenizer(TripWaiting, ":");
                            wa_tim_min1 = sttoken.nextToken();
                            System.out.println("elm watmin==" + wa_tim_min1);
                            wa_tim_sec1 = sttoken.nextToken();
                            System.out.println("elm watsec==" + wa_tim_sec1);
                            Integer in_wa_min1 = Integer.valueOf(wa_tim_min1) * 60;
                            Integer in_wa_sec1 = Integer.valueOf(wa_tim_sec1);

                            Integer elm_tot_wa = (in_wa_min1 + in_wa_sec1);
                            elm_strwaiting = String.valueOf(elm_tot_wa);

                            // The end point comes from ell, not from the last GPS fix held in lkg.
                            end_lati = String.valueOf(ell.getChangedLat());
                            end_longi = String.valueOf(ell.getChangedLng());

                            SimpleDateFormat sdfq = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            String yr = sdfq.format(new Date());
                            SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                            String ti = sdfs.format(new Date());
                            // Same layout as pick_ts, so both ends of the trip reach the server in
                            // one format.
                            drop_ts = yr + "T" + ti;
                            // Lets the RideUpdateThread loop exit after its current sleep, so no
                            // more ride updates are sent once the trip is ended.
                            running = false;
                            // Arguments in order: the display distance, waiting and duration text,
                            // then metres, seconds, the literal "0", the start and end
                            // coordinates, and the pickup and drop timestamps.
                            dtem.endTrip(TripTotalDistance, TripWaiting, TripDuration,
                                    elm_strdis, elm_strdur, "0", start_lati, start_longi,
                                    end_lati, end_longi, pick_ts, drop_ts);
                        } else {
                            Snackbar.make(relaystart, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }
    /**
     * Confirmation for starting the trip. On yes with internet, it starts GPS tracking, records
     * the start point and pickup timestamp, then sends the start request; offline, it shows a
     * Snackbar and changes nothing.
     */
    private void Display_StartAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setMessage(R.string.wantstart).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (CommonFunction.IsInternetOn()) {

                            try {
                                // distance() must run before the start request so loclis and
                                // gpsLocationManager exist for the end flow and lkg can be set by
                                // the first fix.
                                distance();
                                // The start point comes from CommonFunction.curlat and curlng as
                                // held at confirmation, not from a new fix; the first GPS fix may
                                // arrive later.
                                lati = String.valueOf(CommonFunction.curlat);
                                longi = String.valueOf(CommonFunction.curlng);
                                keyidstart = "1";
                                start_lati = String.valueOf(CommonFunction.curlat);
                                start_longi = String.valueOf(CommonFunction.curlng);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                String yr = sdf.format(new Date());
                                SimpleDateFormat sdfr = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                                String ti = sdfr.format(new Date());
                                pick_ts = yr + "T" + ti;
                                System.out.println("start values slatti" + start_lati + " slongi" + start_longi + " pickts" + pick_ts);

                                // The vehicle number is read and logged but not sent anywhere.
                                System.out.println("vehicleno" + gdb.getvehicleno());
                                String vehicleNo = gdb.getvehicleno();
                                System.out.println("str_vehicleno" + vehicleNo);
                            } catch (Exception e) {
                                System.out.println("Start button excep = "+e.getMessage());
                            }
                            // This call is outside the try, so the start request goes out even if
                            // setting up tracking or the timestamps threw.
                            startRide_mthd();
                        } else {
                            Snackbar.make(relaystart, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }
    /**
     * Start-side counterpart of displayLocationSettingsRequestEnd. SUCCESS opens the start dialog
     * after the 1000 ms debounce, and RESOLUTION_REQUIRED returns through onActivityResult with
     * REQUEST_CHECK_SETTINGS_START.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // the client was only needed for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");
                        if (SystemClock.elapsedRealtime() - mLastClickTimeSTART < 1000) {return;}
                        mLastClickTimeSTART = SystemClock.elapsedRealtime();

                        Display_StartAlert();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(Startride.this, REQUEST_CHECK_SETTINGS_START);

                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
    /**
     * Receives the outcome of the system location dialogs. Agreeing to the start or end check
     * reopens the matching confirmation dialog under the same debounce as the direct path; a
     * mid-ride result and any refusal are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("STARTRIDE ACTIVITY ONRESULT "+requestCode);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_START:
                System.out.println("STARTRIDE ACTIVITY START AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        // Shares mLastClickTimeSTART with the settings callback, so a dialog
                        // opened by one path blocks the other for 1000 ms.
                        if (SystemClock.elapsedRealtime() - mLastClickTimeSTART < 1000) {return;}
                        mLastClickTimeSTART = SystemClock.elapsedRealtime();

                        Display_StartAlert();
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
            case REQUEST_CHECK_SETTINGS_END:
                System.out.println("STARTRIDE ACTIVITY END AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        if (SystemClock.elapsedRealtime() - mLastClickTimeEND < 1000) {return;}
                        mLastClickTimeEND = SystemClock.elapsedRealtime();

                        Display_EndAlert();
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
            // A mid-ride result needs no action here, because the listener registered in
            // distance() stays registered and receives fixes again once GPS is back on.
            case REQUEST_CHECK_SETTINGS_MID:
                System.out.println("STARTRIDE ACTIVITY END AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }
    /** map ready */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map in the static field and sets its UI: no my-location layer, button or
        // compass, and zoom, scroll and rotate gestures enabled.
        map = googleMap;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        LatLng origin = null;

        // With a known drop point, both markers are drawn; otherwise only the pickup marker is. In
        // both cases the bounds include just the pickup point, so the camera centres there and
        // zoomTo(14) sets the final zoom.
        if(CommonFunction.droplat != 0 && CommonFunction.droplng != 0) {
            System.out.println("startride"+CommonFunction.droplat+CommonFunction.droplng);
            System.out.println("latlnginendride"+CommonFunction.cuslat+CommonFunction.cuslng);
            // The pickup marker is placed at the customer's coordinates, cuslat and cuslng.
            origin = new LatLng(CommonFunction.cuslat, CommonFunction.cuslng);
            LatLng destination = new LatLng(CommonFunction.droplat, CommonFunction.droplng);
            DrawMarker.getInstance(this).draw(map, origin, R.drawable.marker_small, getResources().getString(R.string.pickuploc));
            DrawMarker.getInstance(this).draw(map, destination, R.drawable.marker_small, getResources().getString(R.string.dropofloc));
            LatLngBounds bounds = new LatLngBounds.Builder().include(origin).build();
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // The width-and-height form of newLatLngBounds can be applied before the map view is
            // laid out; here the height is a fixed 100 px with 10 px padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaySize.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14));
        }
        else {
            origin = new LatLng(CommonFunction.cuslat, CommonFunction.cuslng);
            System.out.println("latlnginendride"+CommonFunction.cuslat+CommonFunction.cuslng);
            DrawMarker.getInstance(this).draw(map, origin, R.drawable.marker_small, getResources().getString(R.string.pickuploc));
            LatLngBounds bounds = new LatLngBounds.Builder().include(origin).build();
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaySize.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14));
        }
    }

    /**
     * Without a call to super, the back key leaves this screen in place and the ride keeps
     * running.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Copies the visible texts into the c_ fields for the start URL, sends the start request, and
     * starts the update thread at once without waiting for the server to accept the start.
     */
    private void startRide_mthd(){
        c_waitng = waitng.getText().toString();
        c_Duration = Duration.getText().toString();
        c_speed = speedTV.getText().toString();
        c_Distance = disTV.getText().toString();
        System.out.println("startride lat "+CommonFunction.curlat + " long " +CommonFunction.curlng );

        StartTripUsingVolley();

        running = true;
        thread = new RideUpdateThread();
        thread.setDaemon(true);
        // Made a daemon so the thread does not keep the VM alive; it stops when running turns
        // false.
        thread.start();
    }
    /**
     * Sends the start to the newapi endpoint with the start point and current snapshot, leaving
     * cur_fare2 empty. Here errorCode 0 means success, the reverse sense of the success fields of
     * the other endpoints. On success it swaps the buttons, starts the timer from zero and resets
     * the counters. Any other code is only logged, leaving the start button visible while the
     * listener and update thread started earlier keep running.
     */
    private void StartTripUsingVolley(){
        JSON_URL_START  = CommonFunction.newapi + "startride?bookingId="+ CommonFunction.bookingRef+"&originLatitude="+start_lati+"&originLongitude="+start_longi
                +"&cur_distance2="+c_Distance+"&cur_speed2="+c_speed+"&cur_duration2="+c_Duration+"&cur_waitingtime2="+c_waitng+"&cur_fare2=";
        System.out.println("START URL "+JSON_URL_START);
        final String tag_string_req = "req_start";
        CommonFunction.showTProgress(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_START,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonFunction.dismissTProgress();
                System.out.println("START resp"+response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("errorCode");
                    if(Integer.parseInt(success) == 0) {
                        System.out.println("START SUCCESS");
                        try {
                            starrtride.setVisibility(View.GONE);
                            endride.setVisibility(View.VISIBLE);
                            System.out.println("star ride page handler userid=" + CommonFunction.userid + "bookingid" + CommonFunction.bkngid + "driverid" + gdb.getdriverid());
                            // getLOC runs before lkg is cleared below, so it reports any fix
                            // received since distance() registered the listener.
                            getLOC();
                            show_hl = 1;
                            furl = murl;
                            st = true;
                            bookingId.setText(CommonFunction.bookingRef);

                            startTime = SystemClock.uptimeMillis();
                            // A zero delay starts the first timer tick on the next pass of the
                            // handler's queue.
                            customHandler.postDelayed(updateTimerThread, 0);

                            if(cd != null)
                            cd.cancel();
                            i = 0;
                            w_m = 0;
                            // Clearing lkg makes the next fix a fresh starting point, so the gap
                            // between the last earlier fix and that one is not counted; metres
                            // already in disMeter stay.
                            lkg = null;
                            lkn = null;
                            lk = null;
                            // Global flags set on start: MainActivity.apl becomes 0 and onoffbtnId
                            // becomes 5; processFinish moves onoffbtnId to 4 after the
                            // destroy-time status post.
                            MainActivity.apl = 0;
                            CommonFunction.onoffbtnId = 5;

                            trkRd = true;
                            System.out.println("start ride"+trkRd);
                            isRideStarted = true;
                        } catch (Exception e) {
                            System.out.println("START EXcep"+e.getMessage());
                        }
                    }
                    else{
                        System.out.println("START FAILURE");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("START Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonFunction.dismissTProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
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
    /**
     * Resumes a ride already under way without a server start call, starting the update thread,
     * GPS tracking and the timer at once. The duration restarts at 0:00:00, while the emergency
     * response shows the earlier duration separately in lduration.
     */
    private void currenttripservice(){
        try {
            // The thread starts before the GPS listener, so its first pass may read disTV before
            // any fix has been processed.
            running = true;
            thread = new RideUpdateThread();
            thread.setDaemon(true);
            thread.start();
            distance();
            System.out.println("star ride page handler userid=" + CommonFunction.userid + "bookingid" + CommonFunction.bkngid + "driverid" + gdb.getdriverid());
            getLOC();
            show_hl = 1;
            furl = murl;
            st = true;
            bookingId.setText(CommonFunction.bookingRef);

            // Timing starts from now, so Duration shows only the time since this screen resumed
            // the ride.
            startTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);

            if(cd != null)
            cd.cancel();
            // counttime is never assigned in the shown code, so it is hidden only when there is
            // one; the resets below it always run.
            if (counttime != null) counttime.setVisibility(View.GONE);
            i = 0;
            w_m = 0;
            lkg = null;
            lkn = null;
            lk = null;
            MainActivity.apl = 0;
            CommonFunction.onoffbtnId = 5;

            trkRd = true;
            isRideStarted = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * When fine or coarse location permission is granted, registers a GPS listener that sums the
     * distance between successive fixes and writes speed and kilometres into the static views.
     * Without either permission nothing is registered and loclis stays null. Exceptions here and
     * in each fix are logged, not thrown.
     */
    public void distance() {
        try {

            gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            networkLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Either permission passes this check, but the listener is registered only for the GPS
            // provider.
            if (ActivityCompat.checkSelfPermission(Startride.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(Startride.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                loclis = new LocationListener() {
                    public void onLocationChanged(Location arg0) {

                        try {

                            // The first fix becomes its own reference, so its distance step is 0
                            // m.
                            if (lkg == null) {
                                lkg = new Location(arg0);
                            }

                            if (arg0 != null && lkg != null) {
                                if (chk == 0) {
                                    furl = furl + "|" + lkg.getLatitude() + "," + lkg.getLongitude();
                                    chk = 5;
                                } else {
                                    chk--;
                                }
                                // Adds straight-line metres between consecutive fixes; steps of 12
                                // m then 15 m leave disMeter at 27. With 0 ms and 0 m minimums,
                                // every fix the GPS delivers is counted.
                                disMeter = disMeter + lkg.distanceTo(arg0);
                                System.out.println("----"+disMeter);
                                lkg = new Location(arg0);
                                // The speed reported by the fix is in m/s; a fix without a speed
                                // gives 0.
                                speedMeter = arg0.getSpeed();

                                // m/s to km/h, rounded to two decimals
                                speed = speedMeter * 3.6;
                                // For example, 5.5 m/s × 3.6 gives 19.8 km/h.
                                speed = Math.round(speed * 100.0) / 100.0;

                                System.out.println("ssssssssss"+speed);

                                speedTV.setText(""+speed);

                                // Converts metres to km, then rounds to two decimals: 2347 m gives
                                // 2.347, Math.round(234.7) = 235, shown as 2.35.
                                Double dis2 = disMeter / 1000;

                                // When resumed after an emergency, the earlier kilometres in
                                // CommonFunction.lastDis are added, e.g. 2.5 tracked plus 4.0
                                // shows 6.5. The earlier duration and waiting are rewritten to the
                                // side labels on every fix.
                                if(CommonFunction.emrgstart == 1){
                                    dis1 = (Math.round(dis2 * 100.0) / 100.0);
                                    dis1 = dis1 + CommonFunction.lastDis;
                                    lduration.setText(CommonFunction.lastDur);
                                    lwait.setText(CommonFunction.lastWat);
                                    System.out.println("----10--"+dis1);
                                }
                                else{
                                    dis1 = (Math.round(dis2 * 100.0) / 100.0);
                                    System.out.println("------"+dis1);
                                }
                                // Written as a Double's text, e.g. "2.35"; the end dialog parses
                                // this string back with Double.valueOf.
                                disTV.setText(""+dis1);
                            }
                        } catch (Exception ex) {
                            System.out.println("egetmessage"+ex.getMessage());
                        }
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        displayLocationSettingsRequestMiddle(Startride.this);
                    }

                };
                // Registered from the main thread without a Looper argument, so fixes are
                // delivered on the main thread and can set view text directly.
                gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loclis);
            }
        } catch (Exception ex) {
            System.out.println("gyggh"+ex.getMessage());
        }
    }
    /**
     * Static, so it outlives the screen and writes to whichever Duration view was bound last;
     * onDestroy removes it from customHandler.
     */
    public static Runnable updateTimerThread = new Runnable() {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            // timeSwapBuff is added so time accumulated before a restart of startTime can be
            // carried into the displayed total; the end of a ride sets it back to zero.
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // For example, updatedTime 3930000 ms gives secs 3930, mins 65 and hr 1, then secs 30
            // and mins 5, shown as "1:05:30".
            secs = (int) (updatedTime / 1000);
            mins = secs / 60;
            hr = mins / 60;
            secs = secs % 60;
            mins = mins % 60;
            Duration.setText("" + hr + ":"
                    + String.format(Locale.ENGLISH, "%02d", mins) + ":"
                    + String.format(Locale.ENGLISH, "%02d", secs));
            // Reposting with zero delay reruns this on every pass of the handler's queue instead
            // of once a second; the text changes visibly only when a whole second has elapsed.
            customHandler.postDelayed(this, 0);
        }
    };
    /**
     * Mid-ride check started by onProviderDisabled. SUCCESS only logs, and a fixable state shows
     * the system dialog, whose result onActivityResult merely logs under
     * REQUEST_CHECK_SETTINGS_MID.
     */
    private void displayLocationSettingsRequestMiddle(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // the client was only needed for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(Startride.this, REQUEST_CHECK_SETTINGS_MID);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
    /**
     * Stops the GPS listener and the timer, then sends the driver's last position and status to
     * the server when the screen closes, but only if a version code is known and the device is
     * online.
     */
    @Override
    protected void onDestroy() {
        // Lets RideUpdateThread leave its loop when its current 30-second sleep ends.
        running = false;
        // Guarded by loclis because distance() sets it only when a location permission is granted;
        // without it there is no listener to remove.
        if (loclis != null) gpsLocationManager.removeUpdates(loclis);
        customHandler.removeCallbacks(updateTimerThread);
        // MyLat and MyLong are posted as they were read in onCreate, converted to text.
        String DriverLat = String.valueOf(MyLat);
        String DriverLng = String.valueOf(MyLong);
        System.out.println("Start Ride Destroy"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId+" "+DriverLat+" "+DriverLng);
        if(DriverLat != null && DriverLng != null) {
            try {
                // Skipped when MainActivity has no version code, in which case no driver status is
                // posted for this close.
                if (MainActivity.str_versioncode != null) {
                    Post(gdb.getdriverid(), DriverLat, DriverLng, CommonFunction.driver_status, MainActivity.str_versioncode);
                    System.out.println("start activity postmethodinputs"+gdb.getdriverid()+DriverLat+DriverLng +CommonFunction.driver_status +MainActivity.str_versioncode);
                    System.out.println("start activity onoffstatus" + CommonFunction.driver_status + " " + CommonFunction.onoffbtnId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error while test stsofride catch" + e.getMessage());
            }
        }
        super.onDestroy();
    }
    /**
     * Posts the driver's status with this screen as the CurrentTrip_Response callback, so
     * processFinish receives the reply. When offline, nothing is sent and this call produces no
     * callback.
     */
    private void Post(String str_id, String lati, String longi, int status,String v_code) {
        try {
            if(CommonFunction.IsInternetOn()) {
                System.out.println("startride onoffstatus"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId);
                dstv.postStatus(cr, str_id, "", lati, longi, String.valueOf(status), "DRIVER", v_code, CommonFunction.bookingRef, "StartRideActivity");
            }
        } catch (Exception e) {
            System.out.println("Post Method startride excep " + e.getMessage());
        }

    }
    /**
     * Any non-null reply, whatever it contains, sets onoffbtnId to 4 and driver_status to 2; a
     * null reply changes nothing.
     */
    @Override
    public void processFinish(String output) {
        if (output != null) {
            CommonFunction.onoffbtnId = 4;
            CommonFunction.driver_status = 2;
        }
    }
    /**
     * Background loop that copies the displayed duration and distance into the c_ fields every 30
     * seconds and calls RideUpdateUsingVolley; a new one is started on each start or resume.
     */
    private class RideUpdateThread extends Thread {
        @Override
        public void run() {
            // Gives this thread a Looper, but loop() is never entered, so the while loop below is
            // what keeps the thread alive.
            Looper.prepare();
            // sends the current ride state to the server every 30 seconds
            while (running) {
                System.out.println("My Service thread Executed!");
                try {
                    System.out.println("currservice");
                    // Waiting and speed are blanked on each pass and not refilled, so updates send
                    // them empty; duration and distance are read from the views.
                    c_waitng = "";
                    c_Distance = "";
                    c_speed = "";
                    c_Duration = Duration.getText().toString();
                    System.out.println("durationgettext"+c_Duration);
                    c_Distance = disTV.getText().toString();
                    RideUpdateUsingVolley();
                    // Interrupts are caught, and the loop goes on while running stays true.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends the c_ snapshot to the ride-update endpoint; the reply is only logged, and a
     * NoConnectionError shows a toast. Its caller is RideUpdateThread, so the request is built off
     * the main thread, while Volley delivers the listeners on the main thread.
     */
    private void RideUpdateUsingVolley(){
        // No update is sent while the duration reads "00:00:00", the screen's starting text, so
        // that a ride's first pass posts no zero totals. The timer writes hours unpadded ("0:00:00").
        if(c_Duration.equalsIgnoreCase("00:00:00")){

        }
        else {
            // cur_fare2 is sent empty, and the values go into the URL as they are; a duration such
            // as "1:05:30" appears with its colons.
            JSON_URL_RIDEUPDATE = CommonFunction.api + CommonFunction.php_RIDEUPDATE + "userid=" + CommonFunction.userid + "&referanceid=" + CommonFunction.bookingRef + "&cur_distance2=" + c_Distance + "&cur_speed2=" + c_speed + "&cur_fare2=&cur_duration2=" + c_Duration + "&cur_waitingtime2=" + c_waitng;
            System.out.println("RIDEUPDATE URL " + JSON_URL_RIDEUPDATE);
            final String tag_string_req = "req_rideupdate";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_RIDEUPDATE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("RIDEUPDATE resp" + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String success = obj.getString("success");
                        if (Integer.parseInt(success) == 0) {
                            System.out.println("RIDEUPDATE FAILURE 0 " + obj.getString("message"));
                        } else if (Integer.parseInt(success) == 1) {
                            System.out.println("RIDEUPDATE SUCCESS");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("RIDEUPDATE Excep " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    }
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
    /**
     * Builds the cs text from the last GPS fix: its coordinates plus its age in whole minutes, so
     * a fix taken 150000 ms ago reads "2 Minutes Old". With no GPS fix, the NullPointerException
     * is caught and lkn is tried; with neither, the text ends "No Network Info". lk is set to
     * whichever fix was used.
     */
    private void getLOC() {
        try {
            cs = lkg.getLatitude() + " " + lkg.getLongitude() + "\n" + (((System.currentTimeMillis() - lkg.getTime()) / 60000)) + " Minutes Old";

            lk = lkg;
        } catch (Exception e) {
            cs = "No/Old Satellite Info\n(Required For Speed And Distance)\n";

            try {
                cs += "Cell Triangulation: " + lkn.getLatitude() + " " + lkn.getLongitude() + "\n" + (((System.currentTimeMillis() - lkn.getTime()) / 60000)) + " Minutes Old";
                lk = lkn;
            } catch (Exception e2) {
                cs += "No Network Info";
            }
        }
    }
}
