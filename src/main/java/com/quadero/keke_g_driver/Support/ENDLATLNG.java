package com.quadero.keke_g_driver.Support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the driver's latest position as the Locationclass broadcast last changed it, starting
 * from the last one CommonFunction received; Startride reads it when a trip ends.
 */
public class ENDLATLNG {
    Double changedLat = CommonFunction.curlat, changedLng = CommonFunction.curlng;

    public ENDLATLNG(Context con) {
        LocalBroadcastManager.getInstance(con).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String lat = intent.getStringExtra(Locationclass.EXTRA_LATITUDE);
                String lng = intent.getStringExtra(Locationclass.EXTRA_LONGITUDE);
                if (lat != null && lng != null) {
                    changedLat = Double.valueOf(lat);
                    changedLng = Double.valueOf(lng);
                }
            }
        }, new IntentFilter(Locationclass.ACTION_LOCATION_BROADCAST));
    }

    public Double getChangedLat() {
        return changedLat;
    }

    public Double getChangedLng() {
        return changedLng;
    }
}
