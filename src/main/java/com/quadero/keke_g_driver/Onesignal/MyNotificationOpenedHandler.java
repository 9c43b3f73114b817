package com.quadero.keke_g_driver.Onesignal;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs when the user taps a notification; it only reads and logs the payload and opens nothing
 * itself.
 */
public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        // additionalData is null when the notification carried no custom data; then there is
        // nothing to read.
        JSONObject data = result.notification.payload.additionalData;
        System.out.println("notify_data "+data);
        if (data != null) {
            try {
                    // Keys contain spaces and must match the sender exactly; a missing key throws and
                    // skips the log line.
                    String bookingid = data.getString("bookingId");
                    String Pickup_details = data.getString("Pickup details");
                    String Dropoff_details = data.getString("Dropoff details");
                    String Pickup_date_and_time = data.getString("Pickup date and time");
                    String distance = data.getString("distance");
                    System.out.println("newone"+ bookingid + Pickup_details + Dropoff_details + Pickup_date_and_time +distance);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
