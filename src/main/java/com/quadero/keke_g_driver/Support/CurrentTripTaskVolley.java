/*
 * Asks the server for the driver's current trip once per construction, then moves the app to the
 * screen that fits the trip's booking status. The constructor reads the app's version code, builds
 * a GET URL from it and the driver id, and queues a Volley request; the shared CommonFunction.CTT
 * flag keeps a second lookup from starting while one is in flight. The response listener copies
 * the trip's JSON fields into this object's fields and then, by status, marks the driver free,
 * posts an on-the-way notice through the inner AsyncTask, or writes the trip into CommonFunction
 * statics and starts Arrived_picuplocation or Startride. A success code of 9 opens the Appupdate
 * screen instead. All state passed onward is static, in CommonFunction and MainActivity, so the
 * last response handled wins.
 */
package com.quadero.keke_g_driver.Support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Activity.Appupdate;
import com.quadero.keke_g_driver.Activity.Arrived_picuplocation;
import com.quadero.keke_g_driver.Activity.MainActivity;
import com.quadero.keke_g_driver.Activity.Startride;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance does at most one lookup, started from its constructor rather than by a separate
 * call. Its fields hold the trip most recently parsed and are read again later by
 * OnTheWayTask.onPostExecute, which runs after a second network round trip.
 */
public class CurrentTripTaskVolley {

    /**
     * Used for the package manager, toasts and starting activities. On the success code 9 path it
     * is cast to Activity and finished, so it must be an Activity whenever that code can arrive.
     */
    Context con;
    public CurrentTrip_Response res = null;
    /**
     * Both must be non-empty before the request is built; str_versonCode is filled from the
     * manifest in the constructor.
     */
    String str_driverId = "",str_versonCode="";
    /**
     * str_bStatus starts as "123" because the status branch reads it after the product loop: if
     * the server sends an empty product array the value is unchanged, and "123" takes the same
     * path as success 0 and marks the driver free. The other fields start empty, so an empty array
     * leaves the coordinates as "" and any screen-switching branch then fails in parseDouble.
     */
    String JSON_URL_CTTV = "",str_cusRandom = "", str_cusPhone = "",  str_fname = "", str_lname = "", str_pickAdd = "", str_dropAdd = "", str_picLM = "", str_dropLM = "",
            str_pickNotes = "", str_dropNotes = "",
            str_pLat = "", str_pLng = "", str_dLat = "", str_dLng = "", str_pDate = "", str_pTime = "", str_estDistance = "", str_estFare = "", str_bStatus = "123",
            str_bookRefId = "", str_totDistance = "", str_totDuration = "", str_totFare = "", str_totalWait = "",
            str_driverPickAdd = "", str_driverDropAdd = "", str_curDistance = "", str_curWait = "", str_curDuration = "",
            str_curFare = "", str_carType = "", str_cardType = "", str_payType = "", str_bookingType = "", str_orderId = "",str_arrived_sound="";
    /**
     * Used only to call notifystop when the status 3 path finds anothersound set.
     */
    CommonFunction cf;

    /**
     * Construction is what sends the request, and the constructor returns before any reply
     * arrives. A null driverId throws NullPointerException at the toString call, before anything
     * is queued.
     */
    public CurrentTripTaskVolley(Context context, CurrentTrip_Response res, String driverId) {
        this.res = res;
        con = context;
        str_driverId = driverId.toString();
        cf = new CommonFunction(con);

        //get the version code from andrid manifest
        try {
            // A NameNotFoundException from this lookup jumps to the outer catch, so no request is
            // made and CTT is left as it was.
            int app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
            System.out.println("Version code " + app_ver);
            // String.valueOf of an int is never empty, so in the check below only an empty driver
            // id can block the request.
            str_versonCode = String.valueOf(app_ver);

            // Both the driver id and the version code must be known before the trip is asked for.
            if (!str_driverId.equals("") && !str_versonCode.equals("")) {
                System.out.println("CTT driver id= = " + str_driverId);
                // When offline a toast is shown and CTT is left untouched, so a later construction
                // can still try.
                if (CommonFunction.IsInternetOn()) {
                    try {
                        if (CommonFunction.CTT) {

                            // For driver "42" and version 7 the appended query is
                            // driverid=42&appli=DRIVER&versioncode=7. The values are concatenated
                            // as they are, with no URL encoding.
                            JSON_URL_CTTV = CommonFunction.api + CommonFunction.php_CURRENTTRIP + "driverid=" + str_driverId + "&appli=DRIVER&versioncode=" + str_versonCode;
                            System.out.println("CTTV URL " + JSON_URL_CTTV);
                            // Cleared before the request is queued so a second construction while
                            // this request is in flight only logs and returns; onResponse and
                            // onErrorResponse set it back to true.
                            CommonFunction.CTT = false;
                            CurrentTripUsingVolley();
                        } else {
                            System.out.println("ctt already ruuning");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }

            } else {
                System.out.println("CTT if= = " + str_driverId + "Version code" + str_versonCode);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Version code error", e.getMessage());
        }

    }

    /*------------------------------------Current Trip Request-----------------------------------*/
    private void CurrentTripUsingVolley() {
        // Tag handed to the application's request queue together with the request.
        String tag_string_req = "req_cttv";

        // Volley delivers both listeners on the main thread, which is why the handlers below can
        // show toasts and start activities directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, JSON_URL_CTTV, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The CTT flag is cleared by the constructor before the request and set back here
                // or in the error listener, so the next construction asks again.
                CommonFunction.CTT = true;
                System.out.println("CTTV resp" + response);

                try {
                    // The reply is one JSON object whose "success" code chooses the branch: 0
                    // means no trip, 1 means the trip is in "product", and 9 leads to the update
                    // screen. Any other number leaves everything unchanged.
                    JSONObject jobj = new JSONObject(response);
                    String str_success = jobj.getString("success");
                    if (Integer.parseInt(str_success) == 0) {

                        System.out.println("CTTV 0" + jobj.getString("message"));

                        // Same state as bstatus "123" below: on/off button id 1 and driver status
                        // 1.
                        CommonFunction.onoffbtnId = 1;
                        CommonFunction.driver_status = 1;


                    } else if (Integer.parseInt(str_success) == 1) {

                        // Every key is read with getString, so one missing key throws
                        // JSONException, which ends the whole handler at the outer catch. No
                        // status branch runs then, but the fields read before the missing key keep
                        // their new values.
                        JSONArray jarry = jobj.getJSONArray("product");

                        // With several elements each pass overwrites the same fields, so only the
                        // last element's trip is used. With none the fields keep their earlier
                        // values, including the "123" default of a fresh instance.
                        for (int k = 0; k < jarry.length(); k++) {
                            JSONObject json1 = jarry.getJSONObject(k);

                            str_cusRandom = json1.getString("randamno");
                            System.out.println("CTTV  str_cusRandom= " + str_cusRandom);
                            str_cusPhone = json1.getString("phnum");
                            System.out.println("CTTV  str_cusPhone= " + str_cusPhone);
                            str_fname = json1.getString("fname");
                            System.out.println("CTTV  str_fname= " + str_fname);
                            str_lname = json1.getString("lname");
                            System.out.println("CTTV  str_lname= " + str_lname);
                            str_pickAdd = json1.getString("picklocation");
                            System.out.println("CTTV  str_pickAdd= " + str_pickAdd);
                            str_dropAdd = json1.getString("droplocation");
                            System.out.println("CTTV  str_dropAdd= " + str_dropAdd);
                            str_picLM = json1.getString("pickland");
                            System.out.println("CTTV  str_picLM= " + str_picLM);
                            str_dropLM = json1.getString("dropland");
                            System.out.println("CTTV  str_dropLM= " + str_dropLM);
                            str_pickNotes = json1.getString("paddnts");
                            System.out.println("CTTV  str_pickNotes= " + str_pickNotes);
                            str_dropNotes = json1.getString("daddnots");
                            System.out.println("CTTV  str_dropNotes= " + str_dropNotes);
                            str_pLat = json1.getString("picklatitude");
                            System.out.println("CTTV  str_pLat= " + str_pLat);
                            str_pLng = json1.getString("picklongtitude");
                            System.out.println("CTTV  str_pLng= " + str_pLng);
                            str_dLat = json1.getString("droplatitude");
                            System.out.println("CTTV  str_dLat= " + str_dLat);
                            str_dLng = json1.getString("droplongtitude");
                            System.out.println("CTTV  str_dLng= " + str_dLng);
                            str_pDate = json1.getString("pickdate");
                            System.out.println("CTTV  str_pDate= " + str_pDate);
                            str_pTime = json1.getString("picktime");
                            System.out.println("CTTV  str_pTime= " + str_pTime);
                            str_estDistance = json1.getString("distance");
                            System.out.println("CTTV  str_estDistance= " + str_estDistance);
                            str_estFare = json1.getString("far");
                            System.out.println("CTTV  str_estFare= " + str_estFare);
                            // bstatus decides the branch taken after the loop; it is compared as a
                            // string, so "3" matches but "03" or " 3" would not.
                            str_bStatus = json1.getString("bstatus");
                            System.out.println("CTTV  str_bStatus= " + str_bStatus);
                            str_bookRefId = json1.getString("referanceid");
                            System.out.println("CTTV  str_bookRefId= " + str_bookRefId);
                            str_totDistance = json1.getString("totdistance");
                            System.out.println("CTTV  str_totDistance= " + str_totDistance);
                            str_totDuration = json1.getString("totduration");
                            System.out.println("CTTV  str_totDuration= " + str_totDuration);
                            str_totFare = json1.getString("total");
                            System.out.println("CTTV  str_totFare= " + str_totFare);
                            str_totalWait = json1.getString("waitingtime");
                            System.out.println("CTTV  str_totalWait= " + str_totalWait);


                            // driverpick is passed on only in status 5, where it becomes
                            // CommonFunction.Pickup_Add.
                            str_driverPickAdd = json1.getString("driverpick");
                            System.out.println("CTTV  str_driverPickAdd= " + str_driverPickAdd);
                            str_driverDropAdd = json1.getString("driverdrop");
                            System.out.println("CTTV  str_driverDropAdd= " + str_driverDropAdd);
                            // The cur* values are passed on only in status 5, where they become
                            // lastDis, lastDur and lastWat; curdist must then hold a number.
                            str_curDistance = json1.getString("curdist");
                            System.out.println("CTTV  str_curDistance= " + str_curDistance);
                            str_curWait = json1.getString("curwaittime");
                            System.out.println("CTTV  str_curWait= " + str_curWait);
                            str_curDuration = json1.getString("curdura");
                            System.out.println("CTTV  str_curDuration= " + str_curDuration);
                            str_curFare = json1.getString("curfare");
                            System.out.println("CTTV  str_curFare= " + str_curFare);

                            str_carType = json1.getString("cartype");
                            System.out.println("CTTV  str_carType= " + str_carType);
                            str_cardType = json1.getString("cardtyp");
                            System.out.println("CTTV  str_cardType= " + str_cardType);
                            str_payType = json1.getString("paymtype");
                            System.out.println("CTTV  str_payType= " + str_payType);
                            str_bookingType = json1.getString("bktype");
                            System.out.println("CTTV  str_bookingType= " + str_bookingType);
                            str_orderId = json1.getString("orderidd");
                            System.out.println("CTTV  str_orderId= " + str_orderId);

                            // Passed on only by OnTheWayTask.onPostExecute, which copies it to
                            // CommonFunction.arrived_sound.
                            str_arrived_sound= json1.getString("arrived_sound");
                            System.out.println("CTTV arrived sound=" + str_arrived_sound);

                        }

                        // Handled statuses are "123", "1", "3", "4" and "5"; any other value
                        // changes no state and starts no screen.
                        if (str_bStatus.equals("123")) {
                            CommonFunction.onoffbtnId = 1;
                            CommonFunction.driver_status = 1;
                        } else if (str_bStatus.equals("1")) {
                            // Status 1 does not switch screens here. It first posts the on-the-way
                            // notice, and only a non-zero reply moves to Arrived_picuplocation, in
                            // OnTheWayTask.onPostExecute. Offline, only a toast is shown.
                            if (CommonFunction.IsInternetOn()) {
                                OnTheWayTask t = new OnTheWayTask(con);
                                // Arguments are positional: index 0 is sent as userid, 1 as
                                // bookingid and 2 as driverid in OnTheWayTask.doInBackground.
                                t.execute(str_cusRandom, str_bookRefId, str_driverId);
                            } else {
                                Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();

                            }

                        } else if (str_bStatus.equals("3")) {
                            try {

                                // Status 3 state: nav id 0, on/off button 3, driver status 2,
                                // marker 1 and nav button 1. It is set before the coordinates are
                                // parsed, so it stays even if parsing fails.
                                CommonFunction.navId = 0;
                                CommonFunction.onoffbtnId = 3;
                                CommonFunction.driver_status = 2;
                                CommonFunction.markerid = 1;
                                CommonFunction.navButnId = 1;
                                System.out.println("ontheway piclatlng =" + str_pLat + str_pLng);

                                CommonFunction.userid = str_cusRandom;
                                // Values from getString are never null, so this test always
                                // passes. An empty or non-numeric coordinate makes parseDouble
                                // throw, the catch below logs it and no screen starts; statics
                                // assigned before the throw keep their new values.
                                if (str_pLat != null && str_pLng != null) {
                                    CommonFunction.cuslat = Double.parseDouble(str_pLat);
                                    System.out.println("ontheway cf.cuslat=" + CommonFunction.cuslat);
                                    CommonFunction.cuslng = Double.parseDouble(str_pLng);
                                    System.out.println("ontheway cf.cuslng=" + CommonFunction.cuslng);
                                    CommonFunction.droplat = Double.parseDouble(str_dLat);
                                    System.out.println("ontheway\tcf.droplat =" + CommonFunction.droplat);
                                    CommonFunction.droplng = Double.parseDouble(str_dLng);
                                    System.out.println("ontheway cf.droplng=" + CommonFunction.droplng);
                                    CommonFunction.picloc = str_pickAdd;
                                    System.out.println("ontheway cf.picloc=" + CommonFunction.picloc);
                                    CommonFunction.droploc = str_dropAdd;
                                    System.out.println("ontheway cf.droploc=" + CommonFunction.droploc);
                                    CommonFunction.bookingRef = str_bookRefId;
                                    System.out.println("ontheway cf.bookingRef=" + CommonFunction.bookingRef);
                                    CommonFunction.cusfname = str_fname;
                                    System.out.println("ontheway cf.cusfname=" + CommonFunction.cusfname);
                                    CommonFunction.pictime = str_pTime;
                                    System.out.println("ontheway cf.pictime=" + CommonFunction.pictime);
                                    CommonFunction.picdate = str_pDate;
                                    System.out.println("ontheway cf.picdate=" + CommonFunction.picdate);
                                    CommonFunction.estfare = str_estFare;
                                    System.out.println("ontheway cf.estfare=" + CommonFunction.estfare);
                                    CommonFunction.cusphn = str_cusPhone;
                                    System.out.println("ontheway cf.cusphn=" + CommonFunction.cusphn);
                                    CommonFunction.carType = str_carType;
                                    System.out.println("ontheway cf.carType=" + CommonFunction.carType);
                                    CommonFunction.bookingType = str_bookingType;
                                    System.out.println("ontheway cf.bookingType=" + CommonFunction.bookingType);

                                    // The log labels on this and the next print say cusName and
                                    // cusPhone, but they print the card type and the pay type.
                                    CommonFunction.cardType = str_cardType;
                                    System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
                                    CommonFunction.payType = str_payType;
                                    System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);
                                    // These two MainActivity statics are reset before each screen
                                    // switch; statuses 3, 4 and the OnTheWayTask success path all
                                    // do it, and status 5 clears count here and locthdrun just
                                    // before its intent.
                                    MainActivity.count = 0;
                                    MainActivity.locthdrun = false;
                                    try {
                                        // The check and its reset run once; a failure inside
                                        // notifystop is only logged and does not stop the screen
                                        // switch below.
                                        if (CommonFunction.anothersound==1) {
                                            cf.notifystop(con);
                                            CommonFunction.anothersound=0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent arrived_at_pickuplocat = new Intent(con,Arrived_picuplocation.class);
                                    // NEW_TASK lets the activity start from a context that may not
                                    // be an Activity. REORDER_TO_FRONT brings an existing
                                    // Arrived_picuplocation to the front instead of stacking a new
                                    // one; the OnTheWayTask path uses NEW_TASK alone.
                                    arrived_at_pickuplocat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    con.startActivity(arrived_at_pickuplocat);
                                }

                            } catch (Exception e) {
                                System.out.println("CTTV 3 Exception = " + e.getMessage());
                            }

                        } else if (str_bStatus.equals("4")) {

                            try {
                                // Status 4 sets emrgstart to 0 and status 5 sets it to 1. Both
                                // start Startride with the status and this flag as extras, so that
                                // one screen is told which case it is in. Unlike status 3,
                                // markerid is not set here.
                                CommonFunction.navId = 0;
                                CommonFunction.onoffbtnId = 4;
                                CommonFunction.emrgstart = 0;
                                CommonFunction.driver_status = 2;
                                CommonFunction.navButnId = 1;

                                System.out.println("arraived piclatlng =" + str_pLat + str_pLng);

                                // The customer id comes from the randamno field.
                                CommonFunction.userid = str_cusRandom;
                                if (str_pLat != null && str_pLng != null) {
                                    CommonFunction.cuslat = Double.parseDouble(str_pLat);
                                    System.out.println("arraived cf.cuslat=" + CommonFunction.cuslat);
                                    CommonFunction.cuslng = Double.parseDouble(str_pLng);
                                    System.out.println("arraived cf.cuslng=" + CommonFunction.cuslng);
                                    CommonFunction.droplat = Double.parseDouble(str_dLat);
                                    System.out.println("arraived\tcf.droplat =" + CommonFunction.droplat);
                                    CommonFunction.droplng = Double.parseDouble(str_dLng);
                                    System.out.println("arraived cf.droplng=" + CommonFunction.droplng);
                                    CommonFunction.picloc = str_pickAdd;
                                    System.out.println("arraived cf.picloc=" + CommonFunction.picloc);
                                    CommonFunction.droploc = str_dropAdd;
                                    System.out.println("arraived cf.droploc=" + CommonFunction.droploc);
                                    CommonFunction.bookingRef = str_bookRefId;
                                    System.out.println("arraived cf.bookingRef=" + CommonFunction.bookingRef);
                                    CommonFunction.cusfname = str_fname;
                                    System.out.println("arraived cf.cusfname=" + CommonFunction.cusfname);
                                    CommonFunction.pictime = str_pTime;
                                    System.out.println("arraived cf.pictime=" + CommonFunction.pictime);
                                    CommonFunction.picdate = str_pDate;
                                    System.out.println("arraived cf.picdate=" + CommonFunction.picdate);
                                    CommonFunction.estfare = str_estFare;
                                    System.out.println("arraived cf.estfare=" + CommonFunction.estfare);
                                    CommonFunction.cusphn = str_cusPhone;
                                    System.out.println("arraived cf.cusphn=" + CommonFunction.cusphn);
                                    CommonFunction.carType = str_carType;
                                    System.out.println("arraived cf.carType=" + CommonFunction.carType);
                                    CommonFunction.bookingType = str_bookingType;
                                    System.out.println("arraived cf.bookingType=" + CommonFunction.bookingType);

                                    CommonFunction.cardType = str_cardType;
                                    System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
                                    CommonFunction.payType = str_payType;
                                    System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);
                                    MainActivity.count = 0;
                                    MainActivity.locthdrun = false;
                                    Intent startride = new Intent(con, Startride.class);
                                    startride.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The extras are read under the keys "result" (the raw bstatus
                                    // string) and "cf_emergency" (the int emrgstart).
                                    startride.putExtra("result", str_bStatus);
                                    startride.putExtra("cf_emergency", CommonFunction.emrgstart);
                                    System.out.println("resulstatus" + str_bStatus + "," + CommonFunction.emrgstart);
                                    con.startActivity(startride);

                                }

                            } catch (Exception e) {
                                System.out.println("CTTV 4 Exception = " + e.getMessage());
                            }

                        } else if (str_bStatus.equals("5")) {
                            try {
                                System.out.println("start==" + str_bStatus);
                                CommonFunction.navId = 0;
                                // Status 5 uses the same on/off button id, 4, as status 4; they
                                // differ in emrgstart, markerid and the running totals restored
                                // below.
                                CommonFunction.onoffbtnId = 4;
                                CommonFunction.emrgstart = 1;
                                CommonFunction.driver_status = 2;
                                CommonFunction.markerid = 1;

                                System.out.println("pppp" + str_pLat + str_pLng);

                                CommonFunction.userid = str_cusRandom;
                                // As in the other branches, this test always passes. A bad
                                // coordinate or curdist throws NumberFormatException, and the
                                // catch below logs it without starting Startride.
                                if (str_pLat != null && str_pLng != null) {

                                    CommonFunction.cuslat = Double.parseDouble(str_pLat);
                                    System.out.println("endride cf.cuslat=" + CommonFunction.cuslat);
                                    CommonFunction.cuslng = Double.parseDouble(str_pLng);
                                    System.out.println("endride cf.cuslng=" + CommonFunction.cuslng);
                                    CommonFunction.droplat = Double.parseDouble(str_dLat);
                                    System.out.println("endride\tcf.droplat =" + CommonFunction.droplat);
                                    CommonFunction.droplng = Double.parseDouble(str_dLng);
                                    System.out.println("endride cf.droplng=" + CommonFunction.droplng);
                                    CommonFunction.picloc = str_pickAdd;
                                    System.out.println("endride cf.picloc=" + CommonFunction.picloc);
                                    CommonFunction.droploc = str_dropAdd;
                                    System.out.println("endride cf.droploc=" + CommonFunction.droploc);
                                    CommonFunction.bookingRef = str_bookRefId;
                                    System.out.println("endride cf.bookingRef=" + CommonFunction.bookingRef);
                                    CommonFunction.cusfname = str_fname;
                                    System.out.println("endride cf.cusfname=" + CommonFunction.cusfname);
                                    CommonFunction.pictime = str_pTime;
                                    System.out.println("endride cf.pictime=" + CommonFunction.pictime);
                                    CommonFunction.picdate = str_pDate;
                                    System.out.println("endride cf.picdate=" + CommonFunction.picdate);
                                    CommonFunction.estfare = str_estFare;
                                    System.out.println("endride cf.estfare=" + CommonFunction.estfare);
                                    CommonFunction.cusphn = str_cusPhone;
                                    System.out.println("endride cf.cusphn=" + CommonFunction.cusphn);
                                    CommonFunction.carType = str_carType;
                                    System.out.println("endride cf.carType=" + CommonFunction.carType);
                                    CommonFunction.bookingType = str_bookingType;
                                    System.out.println("endride cf.bookingType=" + CommonFunction.bookingType);

                                    CommonFunction.cardType = str_cardType;
                                    System.out.println("endride cf.cusName=" + CommonFunction.cardType);
                                    CommonFunction.payType = str_payType;
                                    System.out.println("endride cf.cusPhone=" + CommonFunction.payType);
                                    MainActivity.count = 0;


                                    // Pickup_Add comes from driverpick, the driver-side pickup
                                    // address, not from the customer's picklocation.
                                    CommonFunction.Pickup_Add = str_driverPickAdd;
                                    System.out.println("commen function add===" + CommonFunction.Pickup_Add);
                                    CommonFunction.estfare = str_estFare;
                                    System.out.println("endride cf.estfare=" + CommonFunction.estfare);
                                    CommonFunction.cusphn = str_cusPhone;
                                    System.out.println("endride cf.cusphn=" + CommonFunction.cusphn);

                                    // The running totals carry forward: for curdist "3.5" lastDis
                                    // becomes 3.5, while duration and waiting time are kept as the
                                    // server's strings.
                                    CommonFunction.lastDis = Double.parseDouble(str_curDistance);
                                    CommonFunction.lastDur = str_curDuration;
                                    CommonFunction.lastWat = str_curWait;
                                    CommonFunction.bookingRef = str_bookRefId;

                                    System.out.println("lastdis" + CommonFunction.lastDis + "lastdur" + CommonFunction.lastDur + "waiting " + CommonFunction.lastWat + CommonFunction.droplat + CommonFunction.droplng);

                                    System.out.println("--ur-------URcf.onoffbtnId" + CommonFunction.onoffbtnId + "cf.bkngid" + CommonFunction.bkngid + "cf.userid" + CommonFunction.userid + "cf.cuslat" + CommonFunction.cuslat + "cf.cuslng" + CommonFunction.cuslng + "cf.droplat" + CommonFunction.droplat + "cf.droplng" + CommonFunction.droplng);

                                    // Here locthdrun is cleared only just before the intent, after
                                    // the totals have been restored, while count was already reset
                                    // above.
                                    MainActivity.locthdrun = false;
                                    Intent endride = new Intent(con, Startride.class);
                                    endride.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    endride.putExtra("result", str_bStatus);
                                    endride.putExtra("cf_emergency", CommonFunction.emrgstart);
                                    System.out.println("resulstatus" + str_bStatus + "," + CommonFunction.emrgstart);
                                    con.startActivity(endride);
                                }
                            } catch (Exception e) {
                                System.out.println("CTTV 5 Exception = " + e.getMessage());
                            }
                        }
                    } else if (Integer.parseInt(str_success) == 9) {
                        System.out.println("CTTV 9" + jobj.getString("message"));
                        // The update screen opens only while the status service's running flag is
                        // true; otherwise code 9 is just logged. con is then cast to Activity and
                        // finished, so that call needs an Activity context.
                        if (Driverstatustaskservice.running){
                            Intent inti = new Intent(con, Appupdate.class);
                            inti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(inti);
                            ((Activity) con).finish();
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. CTT was already set back at the top of
                    // onResponse, so a later construction still asks again.
                    e.printStackTrace();
                    System.out.println("CTTV Excep " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a lost connection is shown to the user; other Volley errors are dropped
                // without a message. CTT is set back so that a later construction asks again.
                CommonFunction.CTT = true;
                if (error instanceof NoConnectionError) {
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /*------------------------------------------Driver on the way post method----------------------------*/
    class OnTheWayTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the server's success value as a string, or "0" after any failure in
         * doInBackground.
         */
        private String result = null;
        Context c;

        /**
         * Non-static inner class, so onPostExecute reads the trip fields and the context of the
         * enclosing CurrentTripTaskVolley that parsed the response.
         */
        public OnTheWayTask(Context con) {
            super();
            this.c = con;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a background thread and expects three strings in order: customer id, booking
         * reference and driver id. With fewer the array access throws, and the catch turns that
         * into "0".
         */
        @Override
        protected String doInBackground(String... arg0) {

            try {
                System.out.println("ontheway doinback");
                // A new Apache client is built for each call; the endpoint is the shared api base
                // plus the on-the-way path.
                HttpClient httpclient = new DefaultHttpClient();
                String ontheway = CommonFunction.api + CommonFunction.php_DRIVER_ON_THE_WAY;
                HttpPost httppost = new HttpPost(ontheway);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userid", arg0[0]));
                nameValuePairs.add(new BasicNameValuePair("bookingid", arg0[1]));
                nameValuePairs.add(new BasicNameValuePair("driverid", arg0[2]));

                // The three pairs are sent as a UTF-8 form-encoded POST body, not as JSON.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));

                System.out.println("ontheway input userid=" + arg0[0] + "bookRef" + arg0[1] + "driverid" + arg0[2]);
                // BasicResponseHandler returns the body as a string and throws for an HTTP status
                // of 300 or more; that exception lands in the catch below.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String reponse = httpclient.execute(httppost, responseHandler);

                System.out.println("ontheway reponse=" + reponse);
                JSONObject jobj = new JSONObject(reponse);

                // Only the "success" value is kept; the rest of the reply is ignored.
                result = jobj.getString("success");

                System.out.println("ontheway result=" + result);

            } catch (Exception e) {
                // Network errors, HTTP errors and JSON errors all collapse to "0", the same value
                // as a refusal from the server.
                result = "0";

            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {

            // Zero, which includes every failure mapped in doInBackground, is only logged. Any
            // other integer switches to the arrived screen using the trip fields saved by the
            // outer response handler.
            if (result != null) {
                if (Integer.parseInt(result) == 0) {
                    System.out.println("ontheway failureride");
                } else {
                    System.out.println("ontheway ondwaysucess");
                    try {
                        // The same screen state as the status 3 path, except that driver_status is
                        // not set here, and arrived_sound is copied only on this path.
                        CommonFunction.navId = 0;
                        CommonFunction.onoffbtnId = 3;
                        CommonFunction.markerid = 1;
                        CommonFunction.navButnId = 1;

                        System.out.println("ontheway piclatlng =" + str_pLat + str_pLng);
                        CommonFunction.userid = str_cusRandom;
                        // Always true for getString values; an empty or bad coordinate throws, and
                        // the catch below prints the trace and starts no screen.
                        if (str_pLat != null && str_pLng != null) {
                            CommonFunction.cuslat = Double.parseDouble(str_pLat);
                            System.out.println("ontheway cf.cuslat=" + CommonFunction.cuslat);
                            CommonFunction.cuslng = Double.parseDouble(str_pLng);
                            System.out.println("ontheway cf.cuslng=" + CommonFunction.cuslng);
                            CommonFunction.droplat = Double.parseDouble(str_dLat);
                            System.out.println("ontheway\tcf.droplat =" + CommonFunction.droplat);
                            CommonFunction.droplng = Double.parseDouble(str_dLng);
                            System.out.println("ontheway cf.droplng=" + CommonFunction.droplng);
                            CommonFunction.picloc = str_pickAdd;
                            System.out.println("ontheway cf.picloc=" + CommonFunction.picloc);
                            CommonFunction.droploc = str_dropAdd;
                            System.out.println("ontheway cf.droploc=" + CommonFunction.droploc);
                            CommonFunction.bookingRef = str_bookRefId;
                            System.out.println("ontheway cf.bookingRef=" + CommonFunction.bookingRef);
                            CommonFunction.cusfname = str_fname;
                            System.out.println("ontheway cf.cusfname=" + CommonFunction.cusfname);
                            CommonFunction.pictime = str_pTime;
                            System.out.println("ontheway cf.pictime=" + CommonFunction.pictime);
                            CommonFunction.picdate = str_pDate;
                            System.out.println("ontheway cf.picdate=" + CommonFunction.picdate);
                            CommonFunction.estfare = str_estFare;
                            System.out.println("ontheway cf.estfare=" + CommonFunction.estfare);
                            CommonFunction.cusphn = str_cusPhone;
                            System.out.println("ontheway cf.cusphn=" + CommonFunction.cusphn);
                            CommonFunction.carType = str_carType;
                            System.out.println("ontheway cf.carType=" + CommonFunction.carType);
                            CommonFunction.bookingType = str_bookingType;
                            System.out.println("ontheway cf.bookingType=" + CommonFunction.bookingType);

                            CommonFunction.cardType = str_cardType;
                            System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
                            CommonFunction.payType = str_payType;
                            System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);
                            CommonFunction.arrived_sound =  str_arrived_sound;
                            MainActivity.count = 0;
                            MainActivity.locthdrun = false;

                            // Started with the outer instance's con and NEW_TASK only, so a second
                            // Arrived_picuplocation may be created rather than reordered to the
                            // front.
                            Intent intent = new Intent(con, Arrived_picuplocation.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
