/*
 * When a OneSignal notification arrives with custom data, copies five booking fields into extras
 * and starts the Another activity with them. Fields are read in a fixed order, and a failed read
 * leaves that field and all later ones null without stopping the launch. A notification without
 * additionalData is only logged.
 */
package com.quadero.keke_g_driver.Onesignal;

import android.content.Intent;
import android.util.Log;

import com.quadero.keke_g_driver.Support.Another;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        // All start as null, so any field the payload lacks is sent as a null extra.
        String bookingid = null,Pickup_details = null,Dropoff_details=null,Pickup_date_and_time=null,distance= null;
        JSONObject data = notification.payload.additionalData;
        System.out.println("notify_data "+data);

        if (data != null) {
            try {
                    // getString throws on the first missing key; e.g. without "Dropoff details",
                    // bookingid and Pickup_details are set while the other three stay null.
                    bookingid = data.getString("bookingId");
                    Pickup_details = data.getString("Pickup details");
                    Dropoff_details = data.getString("Dropoff details");
                    Pickup_date_and_time = data.getString("Pickup date and time");
                    distance = data.getString("distance");
                    System.out.println("newone"+ bookingid + Pickup_details + Dropoff_details + Pickup_date_and_time +distance);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Runs even when the try above failed, so Another can start with partial data.
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null) Log.i("OneSignalExample", "customkey set with value: " + customKey);

            Intent intent = new Intent(MyApplication.getContext(),Another.class);
            intent.putExtra("id",bookingid);
            intent.putExtra("pickloc",Pickup_details);
            intent.putExtra("droploc",Dropoff_details);
            intent.putExtra("time",Pickup_date_and_time);
            intent.putExtra("dist",distance);


            System.out.println("Receiver working");
            System.out.println("booking id"+bookingid+Pickup_details+Dropoff_details+Pickup_date_and_time);
            // NEW_TASK lets the start work from a context that isn't an Activity; REORDER_TO_FRONT
            // brings an already running Another forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MyApplication.getContext().startActivity(intent);
        }

    }
}
