/*
 * A process-wide static holder for driver credentials, trip values, API path pieces and small UI
 * helpers. Constructing it stores the context in con, loads the active driver row from the local
 * database into the str_ fields, and registers a local broadcast receiver that copies location
 * broadcasts into curlat and curlng. IsInternetOn, isGpsOn and the receiver all use con, so at
 * least one instance must be constructed before they run.
 */
package com.quadero.keke_g_driver.Support;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.R;

public class CommonFunction {

    /**
     * The status service sends bookingRef with every post.
     */
    public static String bookingRef = "", userid ="" ,bkngid = "" ,driverids="";

    public static boolean CTT = true;

    public static Context con;

    static DataBaseHelper db;

    /**
     * The status service and Another write driver_status and onoffbtnId; until one of them does,
     * both are 0.
     */
    public static int onoffbtnId, navId = 1, markerid = 0, driver_status;

    public static int navButnId = 0 ,anothersound=0  ,emrgstart=0 ,process=0 ;

    public static TransparentProgressDialog tp;

    public static String  str_Id = "", str_Name = "", str_DeviceId = "", str_Vehicle = "", str_CarType = "",str_Mob = "", str_Staus = "",str_dp="",str_username="",str_password="";

    public static double cuslat = 0.00, cuslng = 0.00 ,droplat=0.00 ,droplng=0.00 ,lastDis=0.00;

    /**
     * Boxed values that stay null until the receiver accepts its first broadcast.
     */
    public static Double curlat,curlng;

    public static String picloc=null,droploc=null,cusfname=null,picdate=null,pictime=null,estfare=null,cusphn=null,carType=null,bookingType=null,cardType=null,payType=null
    ,cusDpUrl=null,Pickup_Add="CAN'T FIND",lastDur=null,lastWat=null,arrived_sound="0",Ridefare="",Vatamount="",Vatpercentage="",currency_code="",finafare=String.valueOf(0),Dropoff_Add=null;

    public static boolean isAlertshown=true;

    /**
     * Base URLs. The php_ fields are path fragments, and most end in "?" or "=" so query values
     * can be appended directly.
     */
    public static String api="https://rides.example/API/Android/live/driver/";
    public static String newapi="https://www.rides.example/API/taxi/api/";
    public static String php_LOGIN ="new_login_elm@get.php?";
    public static String php_FPWD ="forgotpwd@get.php?mobilenum=";
    public static String php_ENCODE_SMS ="encode_sms.php";
    public static String php_SMS ="https://www.mobily.ws/api/msgSend.php";
    public static String php_UPDATEDRIVERSTATUS="update_driver_status@get.php?";
    public static String php_CURRENTTRIP="current_trip@get.php?";
    public static String php_DRIVER_ON_THE_WAY ="ontheway.php";
    public static String php_LOGOUT="new_logout@get.php?driverid=";
    public static String php_END="NewEndRide@get.php?";
    public static String php_EMERGENCYSTART="start_crashed_ride@get.php?";
    public static String php_RIDEUPDATE="ride_status_update@get.php?";
    public static String php_RHISTORY="ridehistory@get.php?driverid=";

    public MediaPlayer mp;




    /**
     * Each construction reloads the credentials and registers the location receiver in place of
     * the one an earlier instance registered.
     */
    public CommonFunction(Context context){
        con = context;
        getDb(con);
        latlanreceive();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; con must
     * already be set.
     */
    public static boolean IsInternetOn() {
        ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * The receiver calls this check and drops fixes while either provider is off.
     */
    public static boolean isGpsOn(){
        LocationManager service = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWiFi = service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Both GPS and network providers must be enabled
        if (enabledGPS &&enabledWiFi ) {
            return true;
        }
        return false;
    }
    /**
     * Each call replaces tp, so dismissTProgress closes only the most recent dialog.
     */
    public static void showTProgress(Context con) {
        tp = new TransparentProgressDialog(con);
        tp.show();
    }

    public static void dismissTProgress() {
        if (tp != null) {
            tp.dismiss();
        }
    }

    /**
     * Loads the first DriverDetails row whose status is '1'. When no row matches, the str_ fields
     * keep their earlier values; any exception is printed, and the fields not yet read stay
     * unchanged.
     */
    public void getDb(Context con) {
        try {
            db = new DataBaseHelper(con);
            db.CreateTable(1);
            String query = "select * from " + DataBaseHelper.DriverDetails +" where status='1'";
            Cursor c = DataBaseHelper.stdriver_db.rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                str_Id = c.getString(c.getColumnIndex("driverid"));
                str_Name = c.getString(c.getColumnIndex("drivername"));
                str_DeviceId = c.getString(c.getColumnIndex("deviceid"));
                str_Vehicle = c.getString(c.getColumnIndex("vehicleno"));
                str_CarType = c.getString(c.getColumnIndex("cartype"));
                str_Mob = c.getString(c.getColumnIndex("mobile"));
                str_Staus = c.getString(c.getColumnIndex("drstatus"));
                str_dp = c.getString(c.getColumnIndex("url"));
                str_username = c.getString(c.getColumnIndex("userid"));
                str_password = c.getString(c.getColumnIndex("password"));
                c.close();
                Log.d("getDb str_Id", str_Id);
                Log.d("getDb str_Name", str_Name);
                Log.d("getDb str_DeviceId", str_DeviceId);
                Log.d("getDb str_Vehicle", str_Vehicle);
                Log.d("getDb str_CarType", str_CarType);
                Log.d("getDb str_Mob", str_Mob);
                Log.d("getDb str_Staus", str_Staus);
                Log.d("getDb str_dp", str_dp);
                Log.d("getDb str_username", str_username);

            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call releases the earlier player and makes a new one; notifystop stops the latest one
     * and throws if none was started.
     */
    public  void notifystart(Context con) {
        if (mp != null) mp.release();
        mp = MediaPlayer.create(con,R.raw.notification);
        mp.start();
    }
    public void notifystop(Context con){
            mp.stop();
    }




    /**
     * The dialog cannot be cancelled, so only the OK button closes it; the title is shown in red.
     */
    public void Alert_Navigation(Context con,String title,String msg) {
        final Dialog add_dialog = new Dialog(con,android.R.style.Theme_Translucent_NoTitleBar);
        add_dialog.setCancelable(false);
        add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
        add_dialog.show();

        TextView tv1 = (TextView) add_dialog.findViewById(R.id.textView1);
        TextView tv3 = (TextView) add_dialog.findViewById(R.id.textView3);

        tv1.setText(title);
        tv1.setTextColor(Color.RED);
        tv3.setText(msg);

        Button btn_ok = (Button) add_dialog.findViewById(R.id.okbtn);
        btn_ok.setText(R.string.ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_dialog.dismiss();
            }
        });

    }

    /**
     * Kept static so a later instance can unregister the receiver that an earlier instance
     * registered.
     */
    static BroadcastReceiver latlan;

    public void latlanreceive(){
        if (latlan != null) LocalBroadcastManager.getInstance(con).unregisterReceiver(latlan);
        latlan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String lat = intent.getStringExtra("extra_latitude");
                String lng = intent.getStringExtra("extra_longitude");
                // Both extras must be present and both providers enabled; Double.valueOf throws
                // NumberFormatException on text that is not a number.
                if ((lat != null) && (lng != null)&&isGpsOn()) {
                    curlat = Double.valueOf(lat);
                    curlng = Double.valueOf(lng);

                }

            }
        };
        LocalBroadcastManager.getInstance(con).registerReceiver(latlan, new IntentFilter(Locationclass.ACTION_LOCATION_BROADCAST));

    }






}
