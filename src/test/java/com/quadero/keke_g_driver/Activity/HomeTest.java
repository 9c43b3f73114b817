/*
 * Covers the home screen of a signed-in driver: profile fields, the services it starts, the
 * current-trip query, the wake lock, push id registration, the online switch, logout and its
 * failure path. Most tests wait on the test backend's /control/log request log and on
 * driverState() instead of sleeping. The last test fixes how onResume turns
 * CommonFunction.onoffbtnId into driver_status.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.v7.widget.SwitchCompat;

import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.Locationclass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, online/offline, log out, push id registration; the driver status taken from the button id. */
public class HomeTest extends DriverAppHarness {

    @Test
    public void homeShowsTheDriverStartsServicesAndAsksForTheTrip() throws Exception {
        MainActivity home = signedInHome();

        assertEquals("Ahmed Ali", text(home, R.id.tv_name));
        assertEquals("D100", text(home, R.id.tv_techid));
        assertEquals("ABC-1234", text(home, R.id.tv_vehicle));
        assertEquals("0501234567", text(home, R.id.tv_mob));
        assertEquals("Riyadh", text(home, R.id.tv_city));
        // Order matters: the status service is started before the location service.
        assertEquals(Driverstatustaskservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Locationclass.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits for the pay total and the profile photo download, both fetched over the network
        // after launch.
        waitFor(() -> text(home, R.id.paytots).equals("0.00 SAR")
                && backend("/control/log").contains("GET /photos/driver.png"));
        // The current-trip query carries the driver id, the app type and the version code.
        assertTrue(backend("/control/log").contains("current_trip@get.php?driverid=D100&appli=DRIVER&versioncode=1"));
        // no trip: the driver is online
        assertEquals(1, CommonFunction.onoffbtnId);
        assertEquals(1, CommonFunction.driver_status);
    }

    @Test
    public void backLeavesHomeAndReleasesItsWakeLock() throws Exception {
        // Built through a controller so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, signIn("0501234567", "secret1")).setup();
        // The latest wake lock is the one home acquired during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
        // Destroying the activity releases the lock.
        assertFalse(lock.isHeld());
    }

    @Test
    public void deviceIdIsRegisteredForTheDriver() throws Exception {
        signedInHome();
        // The backend holds the string "null" until a player id is posted.
        waitFor(() -> !driverState().getString("playerId").equals("null"));
        assertEquals(app.getSharedPreferences("OneSignal", 0).getString("player_id", null),
                driverState().getString("playerId"));
    }

    @Test
    public void switchAsksThenPostsTheStatusWithThePosition() throws Exception {
        Intent intent = signIn("0501234567", "secret1");
        // Set before launch so the status post carries this position.
        CommonFunction.curlat = 24.7136;
        CommonFunction.curlng = 46.6753;
        MainActivity home = launch(MainActivity.class, intent);
        runMainLooper();
        SwitchCompat online = (SwitchCompat) home.findViewById(R.id.mySwitch);

        online.performClick();
        // Declining keeps the switch on and posts nothing.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(online.isChecked());
        assertFalse(backend("/control/log").contains("update_driver_status"));

        online.performClick();
        // Confirming posts status 0 with the set position, and the switch label becomes offline.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // the driver's status is "0" before any post, so the wait is for the post itself
        waitFor(() -> backend("/control/log").contains("update_driver_status"));
        assertEquals("0", driverState().getString("status"));
        assertEquals("24.7136", driverState().getString("latitude"));
        assertEquals("46.6753", driverState().getString("longitude"));
        assertEquals(home.getString(R.string.offline), online.getText().toString());

        // A third click and confirmation put the driver back online, status 1.
        online.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> driverState().getString("status").equals("1"));
    }

    @Test
    public void logoutWipesTheCredentialsAndOpensSignIn() throws Exception {
        MainActivity home = signedInHome();
        runMainLooper();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor(home::isFinishing);
        assertStarted(LoginActivity.class, nextStarted());
        // Logout empties the local credentials table.
        Cursor rows = DataBaseHelper.stdriver_db.rawQuery("select * from Driver_Credentials", null);
        assertEquals(0, rows.getCount());
        rows.close();
        // The backend receives status 0 for the logged-out driver.
        waitFor(() -> driverState().getString("status").equals("0"));
    }

    @Test
    public void failedLogoutPutsTheDriverBackOnline() throws Exception {
        MainActivity home = signedInHome();
        runMainLooper();
        // Nothing listens on port 1 of the loopback address, so the logout request fails.
        CommonFunction.api = "http://127.0.0.1:1/api/";
        // Cleared so the started service seen next comes from the failure handling.
        shadowOf(app).clearStartedServices();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The failure stops the status service and starts it again, restores button id 1 and
        // status 1, and keeps home open.
        assertEquals(Driverstatustaskservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, CommonFunction.driver_status);
        assertEquals(1, CommonFunction.onoffbtnId);
        assertTrue(Driverstatustaskservice.running);
        assertEquals(Driverstatustaskservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void syncDriverStatusDerivesTheStatusFromTheButtonId() throws Exception {
        Intent intent = signIn("0501234567", "secret1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Each row is {button id before, button id after, status after}: 0 gives 0/0, 1 gives 1/1,
        // 2 to 4 keep their id with status 2, 5 becomes 4 with status 2, and 7 stays 7 with status
        // left at 9.
        int[][] cases = {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 2}, {4, 4, 2}, {5, 4, 2}, {7, 7, 9}};
        for (int[] c : cases) {
            CommonFunction.onoffbtnId = c[0];
            // Preset to 9 so a status that onResume does not set stays visible, as in the 7 case.
            CommonFunction.driver_status = 9;
            CommonFunction.process = 1;
            CommonFunction.CTT = false;
            // Pausing and resuming runs the sync in onResume again for each case.
            home.pause().resume();
            assertEquals("button id after " + c[0], c[1], CommonFunction.onoffbtnId);
            assertEquals("status after " + c[0], c[2], CommonFunction.driver_status);
        }
    }
}
