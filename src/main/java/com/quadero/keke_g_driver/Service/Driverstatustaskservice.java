/*
 * A started service reports the driver's location and status to the server every 10 seconds.
 * onCreate maps the stored log status to the shared statics CommonFunction.driver_status and
 * onoffbtnId. onStart connects a Play Services location client, whose updates fill Serv_lat and
 * Serv_lng, and starts a daemon StatusPostThread that reads those fields and calls Post. onDestroy
 * stops the loop, sends one final status chosen from driver_status and the log status, then
 * removes location updates and disconnects. Post sends data only while a network is connected.
 */
package com.quadero.keke_g_driver.Service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.CurrentTrip_Response;
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;
import com.quadero.keke_g_driver.Support.getDb;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class Driverstatustaskservice extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = Driverstatustaskservice.class.getSimpleName();
    /**
     * Coordinates as decimal strings, written by onLocationChanged and read by the loop thread;
     * they stay null until the first fix, and the loop holds back posting until then.
     */
    String Serv_lat=null,Serv_lng=null;

    GoogleApiClient mLocationClient;
    /**
     * One instance is reused across starts; onStart sets its intervals and priority before each
     * connect, and onConnected passes it when requesting updates.
     */
    LocationRequest mLocationRequest = new LocationRequest();

    /**
     * Requested update interval in milliseconds (2000); FASTEST_INTERVAL is the shortest gap at
     * which fixes are accepted when they arrive faster.
     */
    private long UPDATE_INTERVAL = 2 * 1000;  /* 2 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    CommonFunction cf;
    getDb gdb;
    DriverStatusTaskVolley dstv;
    CurrentTrip_Response cr;
    StatusPostThread thread;
    /**
     * Set by the loop on each pass from the package version code; onDestroy sends whatever value
     * was last stored, which is empty if the loop never completed a pass.
     */
    String str_versioncode="";

    /**
     * Static flag shared with the loop thread; onStop and onDestroy clear it, and the loop exits
     * after at most one more 10 second sleep.
     */
    public static boolean running=false;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        cf=new CommonFunction(Driverstatustaskservice.this);
        gdb=new getDb(Driverstatustaskservice.this);
        dstv=new DriverStatusTaskVolley(Driverstatustaskservice.this);

        System.out.println("DSTS service create"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId+" "+gdb.getLogStatus());
        try{

                // Log status "2" sets driver_status to 2 and leaves onoffbtnId unchanged; "1" and
                // "0" set both to that value; any other string gives driver_status 3 and
                // onoffbtnId 0. For example, "5" yields 3 and 0. If getLogStatus returns null, the
                // first equals throws, the catch logs it, and both statics keep their earlier
                // values.
                if(gdb.getLogStatus().equals("2")){
                    CommonFunction.driver_status = 2;
                }else if(gdb.getLogStatus().equals("1")){
                    CommonFunction.driver_status = 1;
                    CommonFunction.onoffbtnId = 1;
                }else if(gdb.getLogStatus().equals("0")){
                    CommonFunction.driver_status = 0;
                    CommonFunction.onoffbtnId = 0;
                }else{
                    CommonFunction.driver_status = 3;
                    CommonFunction.onoffbtnId = 0;
                }

        }catch (Exception e){e.printStackTrace();
        System.out.println("DSTS create excep "+e.getMessage());}

    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("DSTS serv start");


        // A repeated start disconnects the earlier client, and keeps the loop thread while it runs.
        if (mLocationClient != null) mLocationClient.disconnect();
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationClient.connect();
        // Set before the thread check so that a new thread passes its first loop test; an earlier
        // thread that is still alive keeps running on the same flag.
        running=true;
        if (thread == null || !thread.isAlive()) {
            thread=new StatusPostThread();
            thread.setDaemon(true);
            thread.start();
        }

    }public class StatusPostThread extends Thread {
        public void run() {

            // Posts the driver status every 10 seconds while the service runs
            while (running) {
                System.out.println("DSTS Executed!");
                try {
                    try {
                        // If this lookup throws NameNotFoundException, the outer catch skips both
                        // the post and the sleep, so the loop retries without the 10 second wait.
                        int app_ver_serv = Driverstatustaskservice.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        System.out.println("DSTS Version code " + String.valueOf(app_ver_serv));
                        str_versioncode=String.valueOf(app_ver_serv);

                        System.out.println("DSTS inputs"+gdb.getdriverid()+" "+Serv_lat+" "+Serv_lng+" "+CommonFunction.driver_status+" "+str_versioncode);

                        // The status sent is whatever driver_status holds at this moment, and
                        // other classes such as Another can change it between passes.
                        if((Serv_lat!=null)&&(Serv_lng!=null)&&(str_versioncode!=null)) {
                            Post(gdb.getdriverid(),Serv_lat,Serv_lng,CommonFunction.driver_status,str_versioncode);
                            System.out.println("driver status task service postmethodinputs"+gdb.getdriverid()+" "+Serv_lat+" "+Serv_lng+" "+CommonFunction.driver_status+" "+str_versioncode);
                            System.out.println("driver status task service onoffstatus"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId);
                        }


                        // If interrupted, the sleep ends early; the exception is logged and
                        // running is checked again at once.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        System.out.println("Error while test stsofride catch"+e.getMessage());
                    }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        System.out.println("PM Excep " + e.getMessage());
                    }
                }
            }

    }

    /**
     * Not a Service lifecycle override, so nothing calls it unless the app does; onDestroy clears
     * running too.
     */
    public void onStop(Intent intent, int startId) {

        running=false;

    }

    @Override
    public void onDestroy() {
        // Cleared first so the loop exits after its current sleep, while the final post below
        // still goes out.
        running=false;
        System.out.println("DSTS Destroy"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId+" "+gdb.getLogStatus());

        try{
            // Status 3 is sent as 0. Otherwise log status "2" sends 2, "1" sends 1, and anything
            // else sends 0. The coordinates are the last fix received, and they are null if no fix
            // ever arrived.
            if(CommonFunction.driver_status==3) {
                Post(gdb.getdriverid(),Serv_lat,Serv_lng,0,str_versioncode);
            }else if(gdb.getLogStatus().equals("2")){
                Post(gdb.getdriverid(),Serv_lat,Serv_lng,2,str_versioncode);
            }else if(gdb.getLogStatus().equals("1")){
                Post(gdb.getdriverid(),Serv_lat,Serv_lng,1,str_versioncode);
            }else if(gdb.getLogStatus().equals("0")){
                Post(gdb.getdriverid(),Serv_lat,Serv_lng,0,str_versioncode);
            }else{
                Post(gdb.getdriverid(),Serv_lat,Serv_lng,0,str_versioncode);
            }
        }catch (Exception e){e.printStackTrace();
        System.out.println("DSTS destroy excep "+e.getMessage());}
        // Runs after the final post; updates are removed while the client is still connected, and
        // only then is the client disconnected.
        if (mLocationClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }
        System.out.println("DSTS service stopped");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Updates are requested only when fine or coarse location permission is granted; without
        // either, Serv_lat stays null and the loop never posts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "== Error On onConnected() Permission not granted");
        }else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            Log.d(TAG, "Connected to Google API");
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are stored with String.valueOf, so a latitude of 6.5 becomes "6.5".
        if(location!=null){
            Log.d(TAG, "== location != null");
            Serv_lat = String.valueOf(location.getLatitude());
            Serv_lng = String.valueOf(location.getLongitude());

        }
    }



    /**
     * Sends the given values along with the shared bookingRef, the role "DRIVER" and a source tag.
     * Nothing is sent when IsInternetOn returns false, and any exception is only logged.
     */
    public void  Post(String str_id, String lati,String longi,int status,String v_code){
        try{
            if(CommonFunction.IsInternetOn()) {
                System.out.println("driverstatustaskservice onoffstatus"+CommonFunction.driver_status+" "+CommonFunction.onoffbtnId+" status "+status+" "+gdb.getLogStatus());
                dstv.postStatus(cr, str_id, "", lati,longi ,String.valueOf(status), "DRIVER", v_code, CommonFunction.bookingRef, "DSTS service");

            }
        }catch (Exception e){
            System.out.println("Post Method driverstatustaskservice excep "+e.getMessage());
        }
    }
}
