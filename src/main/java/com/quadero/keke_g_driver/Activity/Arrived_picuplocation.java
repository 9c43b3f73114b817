/*
 * Shows the driver the booked customer's pickup and drop-off details over a map, and lets the
 * driver call the customer, navigate to the pickup point, and report arrival. Trip data is read
 * from static fields of CommonFunction that are filled before this screen opens. Tapping the
 * arrived button first checks location settings, then asks for confirmation, then calls the
 * arrived endpoint, and on success opens Startride. If settings must be changed, the answer
 * returns through onActivityResult and rejoins the same confirmation step. On destroy, the driver
 * position captured at creation and the current status are posted through DriverStatusTaskVolley,
 * whose reply lands in processFinish.
 */
package com.quadero.keke_g_driver.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;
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
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CurrentTrip_Response so the activity can pass itself to DriverStatusTaskVolley as cr
 * and receive the status reply in processFinish.
 */
public class Arrived_picuplocation extends AppCompatActivity implements OnMapReadyCallback, CurrentTrip_Response {
    /**
     * Static and assigned only in onMapReady, so it stays null until the asynchronous map load
     * finishes.
     */
    public static GoogleMap map; //Static Gmap cls
    RelativeLayout relayout; //for snackbar message display
    TextView pickuplocation, droplocation, customername, customermobily, bookingid; //UI hooks
    Button arrivedatpickuplocate, navigation;//navigation-launches Waze navigation,arrived at pickup location button
    Sms_Global_Mobily sms;
    CommonFunction cf; //cf object
    FloatingActionButton fab;
    public static String str_identify_msg = "", response = "";
    public static String result1 = "", str_message = "";
    public static String pickloclng = "", DriverName = "", DriverVehicle = "", DriverCarType = "", Url = "", DriverMob = "", CaptainNo = "";
    MediaPlayer mediaPlayer;
    /**
     * Request code passed to startResolutionForResult; onActivityResult ignores results that carry
     * any other code.
     */
    protected static final int REQUEST_CHECK_SETTINGS_ARRIVED = 1;// for location settings fetch initiate.
    /**
     * Copied once from cf.curlat and cf.curlng in onCreate and never refreshed here, so onDestroy
     * reports the position from when the screen opened.
     */
    public static Double MyLat, MyLong;// driver position
    getDb gdb;//db..
    CurrentTrip_Response cr;
    DriverStatusTaskVolley dstv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs every VM policy violation, such as leaked closeables, without crashing the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        setContentView(R.layout.activity_arrivedpickup);
        cf = new CommonFunction(Arrived_picuplocation.this);
        gdb = new getDb(Arrived_picuplocation.this);//db
        sms = new Sms_Global_Mobily(Arrived_picuplocation.this);
        // Kept as the callback target handed to dstv.postStatus in Post, so the status reply is
        // routed back to processFinish.
        cr = Arrived_picuplocation.this;
        dstv = new DriverStatusTaskVolley(Arrived_picuplocation.this);

        //get id from xml..
        relayout = (RelativeLayout) findViewById(R.id.arrivedpickloc);
        pickuplocation = (TextView) findViewById(R.id.picklocation);
        droplocation = (TextView) findViewById(R.id.droplocation);
        customername = (TextView) findViewById(R.id.customername);
        customermobily = (TextView) findViewById(R.id.mobilenum);
        arrivedatpickuplocate = (Button) findViewById(R.id.arrivedatpickuplocate);
        bookingid = (TextView) findViewById(R.id.bookid);
        navigation = (Button) findViewById(R.id.navigation1);
        fab = (FloatingActionButton) findViewById(R.id.navigation);

        //clear the onesignal notifications and start the notification sound once.
        OneSignal.clearOneSignalNotifications();
        // The notification sound is started only while anothersound is 0, and the flag is set to 1
        // straight after.
        if (cf.anothersound == 0) {
            cf.notifystart(Arrived_picuplocation.this);
            cf.anothersound = 1;
        }
        System.out.println("Media Start");

        // customer pickup and dropoff and name and mobile.
        pickuplocation.setText(CommonFunction.picloc);
        droplocation.setText(CommonFunction.droploc);
        customername.setText(CommonFunction.cusfname);
        // The number is shown underlined with a leading plus sign so it reads as tappable; the
        // click listener below dials the same value.
        customermobily.setText(Html.fromHtml("<u>+" + CommonFunction.cusphn + "<u>"));
        bookingid.setText(getResources().getString(R.string.bookid) + " : " + CommonFunction.bookingRef);
        // Marks the driver as being in the arrived-at-pickup stage; onDestroy posts this value and
        // processFinish sets it again.
        CommonFunction.driver_status=2;

        //get support fmn instance and initialize.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady is called later, once the map is ready; nothing in onCreate may touch map
        // before then.
        mapFragment.getMapAsync(this);

        // get driver current lat and longi.
        MyLat = cf.curlat;
        MyLong = cf.curlng;

        //mediaplayer stop here...from notification
        if (CommonFunction.arrived_sound.equals("1")) {

            cf.notifystop(Arrived_picuplocation.this);
            CommonFunction.arrived_sound = "0";

            //play the arrival buzz
            mediaPlayer = MediaPlayer.create(this, R.raw.buzz);
            mediaPlayer.start();
        }

        // intent to open call menu from customer mobile number
        customermobily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the call-phone permission; cf.cusphn is the same static field shown on screen.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + cf.cusphn));
                startActivity(callIntent);
            }
        });

        // launch the external intent -Waze -format- coordinates
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A coordinate of exactly 0.0 counts as not set, so with cuslat 6.5 and cuslng 0.0
                // the tap does nothing.
                if (CommonFunction.cuslat != 0.0 && CommonFunction.cuslng != 0.0) {
                    try {

                        String url = "waze://?ll=" + cf.cuslat + "," + cf.cuslng + "&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app handles the waze scheme, the Waze store page is opened so
                        // the driver can install it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
            }
        });
        // launch the external intent -Waze -format- coordinates
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and launch as the navigation button, so both controls behave the same
                // way.
                if (CommonFunction.cuslat != 0.0 && CommonFunction.cuslng != 0.0) {
                    try {
                        String url = "waze://?ll=" + cf.cuslat + "," + cf.cuslng + "&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
            }
        });

        // arrived at pickup location button
        arrivedatpickuplocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Location Settings Request
                displayLocationSettingsRequest(Arrived_picuplocation.this);
            }
        });
    }

    /**
     * Elapsed-realtime timestamp of the last time the arrived dialog was shown; starting at 0 lets
     * the first request through once the device has been up for over a second.
     */
    private long mLastClickTime = 0;

    // Start Arrived ALert messsage
    private void Display_ArrivedAlert() {
        // The dialog cannot be cancelled, so it closes only through Yes or No; only Yes goes on to
        // the API call.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Arrived_picuplocation.this);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setMessage(R.string.notifycustom).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


                //stop the notification sound.
                try {
                    // Kept in its own try so a failure to stop the sound does not block the
                    // arrived call below.
                    cf.notifystop(Arrived_picuplocation.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("Media stop");

                //Arrived api call
                ARRIVEDUSINGVOLLEY();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();

    }

    String JSON_URL_ARRIVED = "";

    //ArrivedAt API call using Volley..
    private void ARRIVEDUSINGVOLLEY() {
        // The driver id comes from the local database and the booking id from the shared booking
        // reference, for example arrived?driverId=12&bookingId=AB1 appended to cf.newapi.
        JSON_URL_ARRIVED = cf.newapi + "arrived?driverId=" + gdb.getdriverid() + "&bookingId=" + cf.bookingRef;
        System.out.println("ARRIVED URL " + JSON_URL_ARRIVED);

        String tag_string_req = "req_arrived";

        // The progress indicator is dismissed in both the success and the error listener, so every
        // finished request clears it.
        cf.showTProgress(this);

        StringRequest strReq = new StringRequest(Request.Method.GET, JSON_URL_ARRIVED, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                System.out.println("ARRIVED resp" + response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    String status = jobject.getString("errorCode");
                    // errorCode 0 moves the trip on and errorCode 2 shows the server message; any
                    // other code only closes the progress indicator and leaves the driver on this
                    // screen.
                    if (Integer.parseInt(status) == 0) {
                        System.out.println("ARRIVED SUCCESS");
                        // Shared trip flags are updated before Startride opens with result "4";
                        // CLEAR_TOP removes activities above an existing Startride, and finish
                        // keeps the driver from coming back here.
                        CommonFunction.process = 1;
                        MainActivity.apl = 3;
                        Intent inti = new Intent(Arrived_picuplocation.this, Startride.class);
                        inti.putExtra("result", "4");
                        inti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(inti);
                        finish();
                    } else if (Integer.parseInt(status) == 2) {
                        System.out.println("ARRIVED FAILURE 0 " + jobject.getString("message"));
                        Snackbar.make(relayout, jobject.getString("message"), Snackbar.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("ARRIVED Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                cf.dismissTProgress();
                // Only a missing connection gets a toast; every other Volley error just closes the
                // progress indicator.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Arrived_picuplocation.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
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

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    // Location Settings Request for turning ON the Location Services -- called from the arrived button
    private void displayLocationSettingsRequest(Context context) {

        // A new client is built and connected on each tap; checkLocationSettings waits for the
        // connection before it answers, and the answer disconnects it.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // High accuracy with a 10 s interval and a 5 s fastest interval are the needs being
        // checked against device settings; no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Asks for the enable-location dialog to be shown every time settings fall short.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();

                // Exactly one of three outcomes follows: settings are fine, the user can fix them
                // in a dialog, or they cannot be fixed from here.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        System.out.println("All location settings are satisfied.");

                        // ignore repeated taps within one second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        } else {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            //Alert message
                            Display_ArrivedAlert();
                        }

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {

                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(Arrived_picuplocation.this, REQUEST_CHECK_SETTINGS_ARRIVED);
                        } catch (IntentSender.SendIntentException e) {

                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    // Nothing is shown to the driver in this case, so arrival cannot be reported
                    // until settings change.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings-resolution result is handled; on RESULT_OK it goes into the same
        // one-second check and confirmation dialog as a direct success.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS_ARRIVED:
                switch (resultCode) {
                    case RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {

                        } else {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            //Alert message
                            Display_ArrivedAlert();
                        }
                        break;
                    case RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Turns off the own-location dot, compass and zoom buttons, and keeps zoom, scroll and
        // rotate gestures on.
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

        // With both drop coordinates non-zero, pickup and drop-off markers are drawn; otherwise
        // only the pickup marker is drawn.
        if(cf.droplat!=0.0&&cf.droplng!=0.0){
            System.out.println("arrived_location"+cf.droplat+cf.droplng);
            LatLng origin = new LatLng(cf.cuslat, cf.cuslng);
            LatLng destination = new LatLng(cf.droplat, cf.droplng);

            DrawMarker.getInstance(this).draw(map, origin, R.drawable.marker_small, getResources().getString(R.string.pickuploc));
            DrawMarker.getInstance(this).draw(map, destination, R.drawable.marker_small, getResources().getString(R.string.dropofloc));

            // The bounds hold only the pickup point, so in both branches the camera centers on
            // pickup and the drop-off marker may lie off screen.
            LatLngBounds bounds = new LatLngBounds.Builder().include(origin).build();
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Passing a width (screen width) and height (100 px) with 10 px padding lets the
            // bounds update run before layout; zoomTo 14 then replaces the zoom picked for the
            // one-point bounds.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaySize.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        }else{
            LatLng origin = new LatLng(cf.cuslat, cf.cuslng);
            DrawMarker.getInstance(this).draw(map, origin, R.drawable.marker_small, getResources().getString(R.string.pickuploc));
            LatLngBounds bounds = new LatLngBounds.Builder().include(origin).build();
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaySize.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        }

    }

    //Driver status API response
    @Override
    public void processFinish(String output) {
        // Only a non-null reply updates the shared flags; onoffbtnId becomes 3 and driver_status
        // stays 2.
        if (output != null) {
            CommonFunction.onoffbtnId = 3;
            // When receive the response from DriverStatusTaskVolley class, set cf.driver_status to 2
            CommonFunction.driver_status = 2;
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) mediaPlayer.release();
        // Uses the position captured in onCreate, not a live fix.
        String DriverLat = String.valueOf(MyLat);
        String DriverLng = String.valueOf(MyLong);

        System.out.println("Arrvied PL Destroy" + cf.driver_status + " " + cf.onoffbtnId + " " + DriverLat + " " + DriverLng);
        if (DriverLat != null && DriverLng != null) {
            try {

                // The status post is sent only when MainActivity's version code has been set.
                if (MainActivity.str_versioncode != null) {
                    Post(gdb.getdriverid(), DriverLat, DriverLng, cf.driver_status, MainActivity.str_versioncode);
                    System.out.println("arrived activity postmethodinputs" + gdb.getdriverid() + DriverLat + DriverLng + cf.driver_status + MainActivity.str_versioncode);
                    System.out.println("arrived activity onoffstatus" + cf.driver_status + " " + cf.onoffbtnId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error while test stsofride catch" + e.getMessage());
            }
        }
        super.onDestroy();
    }

    //current status api call from here to send status,bookingref.
    private void Post(String str_id, String lati, String longi, int str_status, String str_version) {
        try {
            // Skipped without notice when offline, and any exception is only printed, so onDestroy
            // always reaches super.onDestroy.
            if (CommonFunction.IsInternetOn()) {
                System.out.println("arrived onoffstatus" + cf.driver_status + " " + cf.onoffbtnId);
                // Sends driver id, position, status, the DRIVER role, the app version, the booking
                // reference and the screen tag "ArrivedActivity"; the reply is delivered to
                // processFinish through cr.
                dstv.postStatus(cr, str_id, "", lati, longi, String.valueOf(str_status), "DRIVER", str_version, cf.bookingRef, "ArrivedActivity");
            }
        } catch (Exception ee) {
            System.out.println("Post Method arrived excep " + ee.getMessage());
        }

    }

    /**
     * Empty on purpose, so the back button does nothing and the driver leaves only through the
     * arrived flow.
     */
    @Override
    public void onBackPressed() {

    }
}
