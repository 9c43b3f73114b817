/*
 * Started service that connects to Google Play services, asks for high-accuracy fused location
 * updates about every two seconds and turns each fix into a local broadcast. The connection
 * callback requests the updates; onLocationChanged then sends the action with latitude and
 * longitude as decimal strings. Receivers such as ENDLATLNG parse them back with Double.valueOf.
 */
package com.quadero.keke_g_driver.Support;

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
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Started service that takes fused location updates and broadcasts each fix locally, with the
 * latitude and longitude as strings, for CommonFunction and ENDLATLNG to pick up.
 */
public class Locationclass extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Prefixing the action with the class name keeps it distinct from other broadcasts in the app.
     */
    public static final String ACTION_LOCATION_BROADCAST = Locationclass.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    GoogleApiClient mLocationClient;
    /**
     * Created once with the service and set up again on each start command before the client
     * connects.
     */
    LocationRequest mLocationRequest = new LocationRequest();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a new client; the callbacks below are all on this service.
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // Interval and fastest interval are both 2000 ms, so fixes come about every two seconds
        // and never closer.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationClient.connect();
        // START_STICKY lets the system restart the service if killed; the intent is not read, so a
        // restart works the same.
        return START_STICKY;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // As in Driverstatustaskservice, updates are asked for only with a location permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Passing this makes onLocationChanged below receive the fixes.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }
    }

    /**
     * Left empty: nothing is retried, so no fixes are broadcast after a suspension or a failed
     * connection.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * A null location sends nothing, so receivers keep their last position.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
            intent.putExtra(EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
            intent.putExtra(EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
            // The local broadcast stays inside this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
