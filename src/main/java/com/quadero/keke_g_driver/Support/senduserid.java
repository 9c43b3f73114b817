/*
 * Reports a device or player id for the active local driver to the server as soon as an instance
 * is built. The constructor reads the driver id through getDb and stops if there is none.
 * Otherwise it builds a GET URL for update_device_id and queues a Volley StringRequest. The
 * request then completes asynchronously, and its listener parses the JSON reply and only logs the
 * "errorCode" and "message". Nothing is returned to the caller, so the outcome is visible only in
 * the log.
 */
package com.quadero.keke_g_driver.Support;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class senduserid {
    /**
     * Stays "" when the constructor returns early for lack of a driver id.
     */
    String JSON_URL_USERID = "";
    getDb gdb;
    String userid = "",driverid="";
    CommonFunction cf;

    public senduserid(String userid,Context con){
        gdb = new getDb(con);
        this.userid = userid;
        // This is null if no active driver row exists; then there is no driver to report for.
        this.driverid = gdb.getdriverid();
        System.out.println("senduserdriveid"+driverid+" "+userid);
        if (driverid == null) return;

        // Both ids are URI-encoded.
        JSON_URL_USERID = CommonFunction.newapi+"update_device_id?driverId="+Uri.encode(driverid)+"&playerId="+Uri.encode(userid);
        System.out.println("userid URL "+JSON_URL_USERID);

        String tag_string_req = "req_start";
        StringRequest strReq = new StringRequest(Request.Method.GET,

                JSON_URL_USERID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("userid resp"+response);

                try {
                    JSONObject obj = new JSONObject(response);

                     String status = obj.getString("errorCode");
                    // Only the codes 0 and 1 are logged with their message. Other numeric codes
                    // are silently ignored.
                    if(Integer.parseInt(status)==0){
                        System.out.println("userid SUCCES 0 "+obj.getString("message"));

                    }else if(Integer.parseInt(status)==1){
                        System.out.println("userid SFAILURE"+obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("userid Excep "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {

                }
            }
        }) {

            // Every request carries a JSON Content-Type header even though the GET has no body.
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

}
