/*
 * Shows a warning that the driver is blocked, halts the status service, and on OK logs the driver
 * out against the server. onCreate gathers the current coordinates and the app version code, which
 * the logout callback later sends with a LOGOUT status post. The OK handler checks the local
 * driver table for a logged-in row. With one, LOGOUTUSINGVOLLEY issues a GET; on success it clears
 * the local driver rows and opens LoginActivity. A refusal reply or a network error instead sets
 * the shared driver flags back to 1 and restarts the status service.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.CurrentTrip_Response;
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.quadero.keke_g_driver.Support.getDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Driverblock extends AppCompatActivity {

    DataBaseHelper db;
    getDb gdb;
    CommonFunction cf;
    String JSON_URL_LOGOUT = "";

    /**
     * These remain null when the GPS check fails, and are then passed as null to the LOGOUT status
     * post.
     */
    String DriverLat = null, DriverLng = null;
    DriverStatusTaskVolley dstv;
    CurrentTrip_Response cr;
    /**
     * Stays empty if the package lookup fails, and is sent empty with the LOGOUT post.
     */
    String str_versioncode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_ok);
        cf = new CommonFunction(Driverblock.this);
        db =new DataBaseHelper(Driverblock.this);
        gdb =new getDb(Driverblock.this);

        dstv = new DriverStatusTaskVolley(Driverblock.this);

        // Coordinates are copied once from the static fields in CommonFunction, so the LOGOUT post
        // carries the position from when the alert opened, not from when OK was pressed.
        if(CommonFunction.isGpsOn())
        {
            DriverLat = String.valueOf(CommonFunction.curlat);
            DriverLng = String.valueOf(CommonFunction.curlng);


            System.out.println("Drivercurrentlatlong" +DriverLat+DriverLng );
        }

        //------------- Get App version Code ----------------------
        try {
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            System.out.println("Version code " + versionCode);
            str_versioncode = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Status updates stop while the block alert is shown; only the logout refusal and error
        // paths start the service again.
        Driverstatustaskservice.running = false;
        stopService(new Intent(Driverblock.this,Driverstatustaskservice.class));
        setFinishOnTouchOutside(false);
        TextView text1 = (TextView) findViewById(R.id.textView1);
        TextView text3 = (TextView) findViewById(R.id.textView3);
        text1.setText(R.string.warn);
        text1.setTextColor(Color.RED);
        text3.setText(R.string.blocked);
        Button btn = (Button) findViewById(R.id.okbtn);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    db =new DataBaseHelper(Driverblock.this);
                    db.CreateTable(1);
                    Cursor credentialsCursor=db.stdriver_db.rawQuery("select * from "+DataBaseHelper.DriverDetails+" where drstatus ='1' ", null);
                    System.out.println("UDS Count server "+credentialsCursor.getCount());
                    // A row with drstatus '1' marks a logged-in driver, and only then is the
                    // server told about the logout. With no such row the activity simply finishes.
                    if(credentialsCursor.getCount()>0)
                    {
                        // The URL is the api base, the logout path and the driver id joined with
                        // no separator, so the id becomes the tail of the path.
                        JSON_URL_LOGOUT =
                                cf.api+cf.php_LOGOUT+gdb.getdriverid();

                        System.out.println("UDS logout block "+JSON_URL_LOGOUT);

                        LOGOUTUSINGVOLLEY();
                    }
                    else{

                        finish();

                    }
                    credentialsCursor.close();
                } catch (Exception e) {

                    // Any database error is only logged; the alert stays open and OK can be
                    // pressed again.
                    System.out.println("UDS local db excep " + e.getMessage());
                }


            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Sends the logout GET and acts on "success": 0 keeps the driver signed in, 1 signs out
     * locally, and any other value only dismisses the progress dialog. The dialog is shown before
     * the request is queued and dismissed first in both listeners.
     */
    private void LOGOUTUSINGVOLLEY()
    {
        String tag_string_req = "req_logout";
        cf.showTProgress(this);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                JSON_URL_LOGOUT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                System.out.println("LOGOUT resp" + response);

                try {

                    JSONObject jObject = new JSONObject(response);

                    String success = jObject.getString("success");
                    // "success" arrives as a string and is parsed to an int; for example "0" is a
                    // server-side refusal, whose message is shown as a toast.
                    if(Integer.parseInt(success) == 0)
                    {
                        System.out.println("LOGOUT FAILURE" + jObject.getString("message"));
                        Toast.makeText(Driverblock.this,  jObject.getString("message"), Toast.LENGTH_SHORT).show();


                        // On refusal the driver is put back to status 1 and the service started
                        // again, reversing the stopService call made in onCreate.
                        CommonFunction.driver_status = 1;
                        CommonFunction.onoffbtnId = 1;
                        startService(new Intent(Driverblock.this,Driverstatustaskservice.class));

                    }
                    else
                    {
                        if(Integer.parseInt(success) == 1)
                        {
                            try{
                                System.out.println("LOGOUT SUCCESS");
                                // The LOGOUT status post goes out first, reading the driver id
                                // from gdb before the rows below are cleared.
                                dstv.postStatus(cr,gdb.getdriverid(),"",DriverLat,DriverLng,"0",
                                        "DRIVER",str_versioncode,cf.bookingRef,"LOGOUT");
                                MainActivity.locthdrun = false;

                                // Rows are first marked logged out and then every row of
                                // DriverDetails is deleted, so the table is empty when
                                // LoginActivity opens.
                                db.stdriver_db.execSQL("update "+DataBaseHelper.DriverDetails+" set drstatus ='0', logstatus='0' where drstatus='1'");

                                db.stdriver_db.execSQL("delete from "+DataBaseHelper.DriverDetails);


                                System.out.println("LOGOUT value"+gdb.getLogStatus());

                                CommonFunction.driver_status = 3;
                                CommonFunction.onoffbtnId = 0;
                                Driverstatustaskservice.running = false;
                                stopService(new Intent(Driverblock.this, Driverstatustaskservice.class));
                                Intent inti = new Intent(Driverblock.this, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                                // LoginActivity in the task instead of stacking a new one on top.
                                inti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(inti);
                                finish();
                            }
                            catch (Exception e) {
                                // An exception from the status post or the database is only
                                // logged, and the activity stays open with the local rows possibly
                                // partly changed.
                                System.out.println("logout resp="+e.getMessage());
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks "success" ends here, leaving the flags and
                    // the service as onCreate left them.
                    System.out.println("LOGOUT Excep " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();

                // Only a lost connection gets a toast; other errors go straight to restoring the
                // driver state below.
                if(error instanceof NoConnectionError)
                {
                    Toast.makeText(Driverblock.this,getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }

                CommonFunction.driver_status = 1;
                CommonFunction.onoffbtnId = 1;
                // Here the running flag is set back to true before the service is started, unlike
                // the refusal path.
                Driverstatustaskservice.running = true;
                startService(new Intent(Driverblock.this,Driverstatustaskservice.class));
            }
        }){

            // send Headers parameters
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");

                return params;}

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
