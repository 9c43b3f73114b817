package com.quadero.keke_g_driver.Support;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.quadero.keke_g_driver.Onesignal.MyNotificationOpenedHandler;
import com.quadero.keke_g_driver.Onesignal.MyNotificationReceivedHandler;

/**
 * The application: holds the one Volley queue every request goes through, and registers the
 * push handlers with OneSignal when the process starts.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .init();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    /**
     * Tags the request, so it can be told apart in the queue, and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    /**
     * Asks OneSignal for this device's push player id and reports it for the signed-in driver.
     */
    public void sendPlayerId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (userId != null) {
                    new senduserid(userId, getApplicationContext());
                }
            }
        });
    }
}
