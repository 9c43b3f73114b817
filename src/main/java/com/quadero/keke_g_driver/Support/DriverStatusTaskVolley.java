/*
 * Sends the driver's current status and location to the server, records the status locally, and
 * reacts to the server's reply code. postStatus stores its arguments in fields, clears OneSignal
 * notifications, builds the request URL and queues it, and the response listener reads those same
 * fields. On each reply the DriverDetails table's logstatus is updated first; then the success
 * code may open the cancel, block or update screens or start a CurrentTripTaskVolley, mostly only
 * while Driverstatustaskservice is running.
 */
package com.quadero.keke_g_driver.Support;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Activity.Appupdate;
import com.quadero.keke_g_driver.Activity.Customercancel;
import com.quadero.keke_g_driver.Activity.Driverblock;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverStatusTaskVolley {
    Context con;
    CommonFunction cf;
    getDb gdb;
    DataBaseHelper db;
    /**
     * Arguments from postStatus kept for the URL and the reply handler; msg holds the server
     * message for code 6.
     */
    private String JSON_URL_UDS ="", driverid = "",  addr = "",  latti = "",  longi = "",  status = "", driver = "", vcode = "",bookingref = "", msg = "", tag = "";
    /**
     * Callback handed on to each CurrentTripTaskVolley started from a reply.
     */
    public CurrentTrip_Response res = null;

    /**
     * The DataBaseHelper built here is replaced by new instances in postStatus and in the reply
     * handler.
     */
    public DriverStatusTaskVolley(Context con) {
        this.con = con;
        cf = new CommonFunction(con);
        db = new DataBaseHelper(con);
        gdb = new getDb(con);
    }

    /**
     * Fields are set before the URL is built because both the URL and the reply handling read
     * them; a later call on the same instance overwrites them while an earlier request may still
     * be pending.
     */
    public void postStatus(CurrentTrip_Response res, String str_id, String addr, String lati, String longi, String status, String driver, String v_code, String booking_ref, String TAG){
        this.res = res;
        this.driverid = str_id;
        this.addr = addr;
        this.latti = lati;
        this.longi = longi;
        this.status = status;
        this.driver = driver;
        this.vcode = v_code;
        this.bookingref = booking_ref;
        this.tag = TAG;

        // Clears the OneSignal notifications shown on the device each time a status is posted.
        OneSignal.clearOneSignalNotifications();

        // Counts DriverDetails rows with drstatus '1'; an exception from creating the table or
        // running the query is logged and posting still goes ahead.
        try {
            db = new DataBaseHelper(con);
            db.CreateTable(1);
            Cursor cursor = db.stdriver_db.rawQuery("select * from " + db.DriverDetails + " where drstatus ='1' ", null);
            System.out.println("UDS Count server " + cursor.getCount());
            if (cursor.getCount() > 0) {
                JSON_URL_UDS = cf.api + cf.php_UPDATEDRIVERSTATUS +
                        "driverid=" + driverid + "&currentlocation=" + addr +
                        "&latitude=" + latti + "&longitude=" + longi +
                        "&driverstatus=" + status +
                        "&appli=" + driver + "&versioncode=" + vcode + "&referid=" + bookingref;
                System.out.println("UDS TAG " + tag + " "+status+" "+gdb.getLogStatus());
                System.out.println("UDS URL has count " + JSON_URL_UDS);
            } else {
                JSON_URL_UDS = cf.api + cf.php_UPDATEDRIVERSTATUS +
                        "driverid=" + driverid +
                        "&currentlocation=" + addr + "&latitude=" +
                        latti + "&longitude=" + longi +
                        "&driverstatus=0" + "&appli=" + driver +
                        "&versioncode=" + vcode + "&referid=" + bookingref;
                System.out.println("UDS TAG " + tag + " "+status+" "+gdb.getLogStatus());
                System.out.println("UDS URL has no count " + JSON_URL_UDS);
            }
            cursor.close();
        } catch (Exception u) {
            System.out.println("UDS local db excep " + u.getMessage());
        }

        // This final assignment is the URL actually sent; the address text is URI-encoded.
        JSON_URL_UDS = cf.api + cf.php_UPDATEDRIVERSTATUS +
                "driverid=" + driverid + "&currentlocation=" + Uri.encode(addr) +
                "&latitude=" + latti + "&longitude=" + longi +
                "&driverstatus=" + status + "&appli=" + driver +
                "&versioncode=" + vcode + "&referid=" + bookingref;
        System.out.println("UDS TAG " + tag + " "+status+" "+gdb.getLogStatus());
        System.out.println("UDS URL " + JSON_URL_UDS);

        UpdateDriverStatusUsingVolley();
    }

    private void UpdateDriverStatusUsingVolley() {
        String tag_string_req = "req_uds";


    StringRequest stringRequest = new StringRequest(Request.Method.GET,JSON_URL_UDS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("UDS resp" + response);
                // The local update runs before the reply is parsed, so it happens for any reply
                // Volley delivers, even one that is not JSON.
                try {
                    gdb = new getDb(con);
                    db = new DataBaseHelper(con);
                    db.CreateTable(1);
                    Cursor cursor = db.stdriver_db.rawQuery("select * from " + db.DriverDetails + " where drstatus ='1' ", null);
                    System.out.println("UDS Count local " + cursor.getCount());
                    // With a row at drstatus '1' the posted status is stored as logstatus for this
                    // driverid; with none, logstatus becomes '0'. Example: posting status 2 with
                    // no such row stores 0.
                    if (cursor.getCount() > 0) {
                        db.stdriver_db.execSQL("UPDATE " + db.DriverDetails + " set logstatus=? where driverid=?", new Object[]{status, driverid});
                        System.out.println("if UDS updated local database successfully "+status+" "+driverid +" "+gdb.getLogStatus());
                    } else {
                        db.stdriver_db.execSQL("UPDATE " + db.DriverDetails + " set logstatus='0' where driverid=?", new Object[]{driverid});
                        System.out.println("else UDS updated local database successfully "+status+" "+driverid +" "+gdb.getLogStatus());
                    }
                    cursor.close();
                } catch (Exception d) {
                    System.out.println("UDS Driver log status excep " + d.getMessage());
                }

                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    String success = obj.getString("success");
                    // The codes are tested with separate ifs, but a reply carries one success
                    // value, so at most one branch runs.
                    if (Integer.parseInt(success) == 6) {
                        System.out.println("UDS 6" + obj.getString("message"));
                        msg = obj.getString("message");
                        // Code 6 clears the booking reference in all cases; the service is stopped
                        // and the cancel screen shown only if it was running, and a
                        // CurrentTripTaskVolley starts either way.
                        cf.bookingRef = null;
                        if(Driverstatustaskservice.running){
                            cf.onoffbtnId = 0;
                            cf.driver_status =0;
                            // running is set to false before stopService, so a second code 6 reply
                            // skips the stop and the cancel screen.
                            Driverstatustaskservice.running = false;
                            con.stopService(new Intent(con, Driverstatustaskservice.class));
                            Intent inti = new Intent(con, Customercancel.class);
                            inti.putExtra("message", msg);
                            // NEW_TASK is needed because con may be a service or other
                            // non-Activity context.
                            inti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(inti);
                        }
                        new CurrentTripTaskVolley(con,res, driverid);
                    }
                    if (Integer.parseInt(success) == 222) {
                        System.out.println("UDS 222 ");
                        // Code 222 opens the block screen and code 9 the update screen, each only
                        // while the status service runs.
                        if(Driverstatustaskservice.running) {
                            Intent in_s = new Intent(con, Driverblock.class);
                            in_s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(in_s);
                        }
                    }
                    if (Integer.parseInt(success) == 9) {
                        System.out.println("UDS 9 ");
                        if(Driverstatustaskservice.running) {
                            Intent in_d = new Intent(con, Appupdate.class);
                            in_d.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(in_d);
                        }
                    }
                    if (Integer.parseInt(success) == 7) {
                        System.out.println("UDS 7 ");
                        // Code 7 starts CurrentTripTaskVolley for this driver; any exception from
                        // building it is ignored.
                        if (driverid != null) {
                            try {
                                new CurrentTripTaskVolley(con,res, driverid);
                            } catch (Exception ed) {
                            }
                        }
                    }
                    if (Integer.parseInt(success) == 1) {
                        System.out.println("UDS 1 ");
                        // Code 1 only logs, and only when the posted status is anything but 1.
                        if (!status.equals("1")) {
                            System.out.println("Driverstatustask offline/busy" + status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("UDS Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a missing connection is reported to the user; other errors are dropped.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

}
