package com.quadero.keke_g_driver.Support;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.quadero.keke_g_driver.Activity.LoginActivity;
import com.quadero.keke_g_driver.DriverAppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The location service's broadcast feeds CommonFunction.curlat/curlng and ENDLATLNG. */
public class LocationTest extends DriverAppHarness {

    @Test
    public void eachFixReachesTheScreens() throws Exception {
        launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ENDLATLNG end = new ENDLATLNG(app);
        Robolectric.buildService(Locationclass.class).create().startCommand(0, 1);
        runMainLooper();

        gpsFix(24.7136, 46.6753, 0);
        runMainLooper();
        assertEquals(24.7136, CommonFunction.curlat, 0);
        assertEquals(46.6753, CommonFunction.curlng, 0);
        assertEquals(46.6753, end.getChangedLng(), 0);

        // with the network provider off, CommonFunction keeps the last position
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        gpsFix(25.0, 47.0, 0);
        runMainLooper();
        assertEquals(25.0, end.getChangedLat(), 0);
        assertEquals(24.7136, CommonFunction.curlat, 0);
    }
}
