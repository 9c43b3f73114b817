/*
 * Ends a ride on the server and turns the reply into a stored trip report. endTrip copies the trip
 * figures into fields, then EndTripUsingVolley sends them, with driver and booking data from getDb
 * and CommonFunction, as one GET request through the app-wide Volley queue. On a success reply the
 * fare figures are copied into CommonFunction, the ride timer in Startride is reset,
 * SharedPreftrip saves the totals to preferences, and TripReport replaces the current screen.
 * These steps share the fields, so endTrip must run first on each instance.
 */
package com.quadero.keke_g_driver.Support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Activity.Startride;
import com.quadero.keke_g_driver.Activity.TripReport;
import com.quadero.keke_g_driver.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsTripELMVolley {
    Context con;
    CommonFunction cf;
    getDb gdb;
    /**
     * Trip totals that go into the totdistance, waitingtime and totduration parameters and into
     * the saved report.
     */
    String triptotdist = "", tripwait = "",TripDuration="";

    /**
     * The elm-prefixed values feed the distanceInMeters, durationInSeconds and
     * customerWaitingTimeInSecond parameters; elmwaiting starts at "0" but endTrip always
     * overwrites it.
     */
    String JSON_URL_END = "", elmdis = "", elmdur = "", elmwaiting = "0", originlat = "", originlong = "", destlat = "", destlong = "", pickts = "", dropts = "";
    /**
     * Filled from the last element of the reply's product array; if that array is empty they keep
     * their earlier values, which start empty.
     */
    String Cmpnyfare = "", drivercmsn = "", FinalFare = "", Ridefare = "",Vatamount = "",Vatpercentage = "";
    String currency_code = "";

    SharedPreferences TR_ref;
    SharedPreferences.Editor toEdit;
    String  OID ="", AMT ="";
    /**
     * The success path casts this context to Activity to finish it, so it is expected to be the
     * screen that ends the ride.
     */
    public DetailsTripELMVolley(Context con){
        this.con = con;
        cf = new CommonFunction(con);
        gdb = new getDb(con);
    }

    /**
     * Stores all twelve values before sending, because the request builder and SharedPreftrip read
     * fields rather than parameters; the request is asynchronous, so this returns before any
     * reply.
     */
    public void endTrip(String Triptotdist, String Tripwait, String TripDuration,String elm_strdis, String elm_strdur, String elmwaiting, String originlat, String originlong, String destlat, String destlong, String pickts, String dropts){
    triptotdist = Triptotdist;
    tripwait = Tripwait;
        this.TripDuration = TripDuration;
    elmdis = elm_strdis;
    elmdur = elm_strdur;
    this.elmwaiting = elmwaiting;
    this.originlat = originlat;
    this.originlong = originlong;
    this.destlat = destlat;
    this.destlong = destlong;
    this.pickts = pickts;
    this.dropts = dropts;

    EndTripUsingVolley();
}

    private void EndTripUsingVolley() {
        // Values go into the query string as they are, with no URL encoding; customerRating is
        // always sent as the literal 60.0.
        JSON_URL_END = cf.api + cf.php_END +
                "vehicleReferenceNumber=" + gdb.getvehicleno() +
                "&captainReferenceNumber=" + gdb.getcaptainnum() +
                "&distanceInMeters=" + elmdis + "&durationInSeconds=" + elmdur +
                "&customerRating="+60.0+"&customerWaitingTimeInSecond=" + elmwaiting +
                "&originLatitude=" + originlat + "&originLongitude=" + originlong + "&destinationLatitude=" + destlat + "&destinationLongitude=" + destlong + "&pickupTimestamp=" + pickts + "&dropoffTimestamp=" + dropts
                + "&referanceid=" + cf.bookingRef + "&totdistance=" + triptotdist + "&bktype=" + cf.bookingType + "&waitingtime=" + tripwait
                + "&userid=" + cf.userid + "&driverid=" + gdb.getdriverid() + "&totduration=" + TripDuration+ "&paytype=" + cf.payType+ "&cardtype=" + cf.cardType + "&fid=" + gdb.getFid();


        System.out.println("END URL " + JSON_URL_END);
        String tag_string_req = "req_end";
        // The progress dialog shown here is dismissed first thing in both the success and the
        // error listener.
        cf.showTProgress(con);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,JSON_URL_END, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                System.out.println("END resp" + response);
                JSONObject obj = null;

                try {
                    obj = new JSONObject(response);
                    // success arrives as a string and is parsed as an int; 0 only logs the server
                    // message, 1 takes the fare path, and any other value does nothing.
                    String success = obj.getString("success");
                    if (Integer.parseInt(success) == 0) {
                        System.out.println("END FAILURE 0 " + obj.getString("message"));

                    }else if (Integer.parseInt(success) == 1) {
                        System.out.println("END SUCCESS");
                        JSONArray checkbstatus = obj.getJSONArray("product");
                        System.out.println("checkbstatus length="+checkbstatus.length());
                        // Each element overwrites the same fields, so with several elements only
                        // the last one's fares reach CommonFunction and the report.
                        for (int i = 0; i < checkbstatus.length(); i++)
                        {
                            JSONObject jsonobject1 = checkbstatus.getJSONObject(i);
                            FinalFare = jsonobject1.getString("final");
                            Cmpnyfare= jsonobject1.getString("company1");
                            drivercmsn= jsonobject1.getString("driver");
                            Ridefare= jsonobject1.getString("ride_fare");
                            Vatamount = jsonobject1.getString("vatamount");
                            Vatpercentage= jsonobject1.getString("vatpercentage");
                            currency_code = jsonobject1.getString("ccode");


                            cf.Ridefare = Ridefare;
                            cf.Vatamount = Vatamount;
                            cf.Vatpercentage = Vatpercentage;
                            cf.currency_code = currency_code;


                            System.out.println("ER finalfare======"+Cmpnyfare+" "+drivercmsn+" "+ FinalFare+" "+Ridefare + " "+Vatamount + " "+ Vatpercentage);

                            cf.finafare = FinalFare;
                            System.out.println("ER finalfare"+ FinalFare);
                        }

                        try {
                            // This stops the ride timer held in Startride's static fields.
                            // timeSwapBuff is set back to zero so the next ride counts from its own
                            // start; removeCallbacks must run on the old handler before it is
                            // replaced.
                            Startride.st = false;
                            Startride.speedMeter = 0f;
                            Startride.hr = 0;
                            Startride.mins = 0;
                            Startride.secs = 0;
                            Startride.timeSwapBuff = 0L;
                            Startride.customHandler.removeCallbacks(Startride.updateTimerThread);
                            Startride.customHandler = new Handler();
                            System.out.println("ERide test =" + cf.userid + cf.bkngid + gdb.getdriverid());
                            System.out.println("ERide test 1=" + cf.userid + cf.bkngid + gdb.getdriverid());
                            System.out.println("ERide customer phn==" + cf.cusphn);
                            final String message = con.getResources().getString(R.string.tv_dearcustomerurbooking) + " " + cf.bookingRef + " " + con.getResources().getString(R.string.tv_msgendcuswopromo) + " " + FinalFare + " SAR";

                            // Runs after the fare loop, so drivercmsn already holds the reply's
                            // driver value when it is written.
                            SharedPreftrip();

                            Intent ia = new Intent(con, TripReport.class);
                            con.startActivity(ia);
                            ((Activity) con).finish();

                        }catch (Exception ie){
                            System.out.println("error on postexecute addingaddress" + ie.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("END Excep "+e.getMessage());
                    Toast.makeText(con, con.getResources().getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                System.out.println("END ERROR "+error.getMessage());
                // Only a missing connection gets a toast; other failures just close the progress
                // dialog and log.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        // The req_end tag is passed with the request to the app-wide queue.
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }


    private void SharedPreftrip()
    {
        // Writes to the private Trip Report file; commit writes synchronously and returns once the
        // values are stored.
        TR_ref    = con.getSharedPreferences("Trip Report", Context.MODE_PRIVATE);
        toEdit  = TR_ref.edit();
        toEdit.putString("TotalTaveledDistance", triptotdist);
        toEdit.putString("TotalTravelledTime", TripDuration);
        // The FinalFare key takes the driver's share from the reply's driver field, not the final
        // fare.
        toEdit.putString("FinalFare", drivercmsn);
        System.out.println("driver comms" + drivercmsn);
        toEdit.putString("waiting", tripwait);
        toEdit.putString("oid", OID);
        toEdit.putString("amt",AMT);
        Log.d("TotalTaveledDistance", Startride.TripTotalDistance);
        Log.d("TotalTravelledTime", TripDuration);
        toEdit.commit();

    }
}
