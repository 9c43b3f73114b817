/*
 * Tests the driver status service and the answers to a status post. The service tests build it
 * through Robolectric, feed a GPS fix, and wake its thread to read the position from the backend.
 * They check that repeated starts keep one loop thread and that destroying the service ends the
 * loop and its GPS request. They also check how the stored logstatus sets driver_status and
 * onoffbtnId when the service is created. The answer tests arrange the backend state, call
 * DriverStatusTaskVolley.postStatus through post(), and check which screen is started.
 */
package com.quadero.keke_g_driver.Service;

import android.content.Intent;
import android.location.LocationManager;

import com.quadero.keke_g_driver.Activity.Appupdate;
import com.quadero.keke_g_driver.Activity.Arrived_picuplocation;
import com.quadero.keke_g_driver.Activity.Customercancel;
import com.quadero.keke_g_driver.Activity.Driverblock;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.DriverStatusTaskVolley;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The status service, and the server's answers to a status post. */
public class StatusServiceTest extends DriverAppHarness {

    @Test
    public void servicePostsStatusAndPositionEveryTenSeconds() throws Exception {
        signIn("0501234567", "secret1");
        Driverstatustaskservice service = Robolectric.buildService(Driverstatustaskservice.class).create().startCommand(0, 1).get();
        runMainLooper();
        gpsFix(24.70, 46.68, 0);
        runMainLooper();
        service.thread.interrupt(); // skips the rest of the first ten seconds' wait

        // The backend keeps the latitude as 24.7.
        waitFor(() -> driverState().getString("latitude").equals("24.7"));
        assertEquals("46.68", driverState().getString("longitude"));
        assertEquals("1", driverState().getString("status"));
    }

    @Test
    public void aRepeatedStartKeepsOneLoopAndStoppingEndsItAndTheUpdates() throws Exception {
        signIn("0501234567", "secret1");
        ServiceController<Driverstatustaskservice> service = Robolectric.buildService(Driverstatustaskservice.class).create().startCommand(0, 1);
        // A second start reuses the thread of the first, so only one loop runs.
        Thread loop = service.get().thread;
        service.startCommand(0, 2);
        assertSame(loop, service.get().thread);
        runMainLooper();
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // One GPS request is registered while the service runs.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Destroying the service lowers running and drops the GPS request.
        service.destroy();
        assertFalse(Driverstatustaskservice.running);
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // The interrupt wakes the loop from its sleep, so it sees running false and ends within
        // the 5 s join.
        loop.interrupt();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void logStatusSetsTheDriverStatus() throws Exception {
        signIn("0501234567", "secret1");
        // Each case is {stored logstatus, expected driver_status, expected onoffbtnId}. "2" gives
        // status 2 and leaves the button id at 7. Any value outside 0 to 2, such as "x", gives
        // status 3 and button id 0.
        String[][] cases = {{"2", "2", "7"}, {"1", "1", "1"}, {"0", "0", "0"}, {"x", "3", "0"}};
        for (String[] c : cases) {
            DataBaseHelper.stdriver_db.execSQL("update Driver_Credentials set logstatus=?", new Object[]{c[0]});
            // Reset to 7 each time, so a value the service leaves alone shows as 7.
            CommonFunction.onoffbtnId = 7;
            Robolectric.buildService(Driverstatustaskservice.class).create();
            assertEquals("status for " + c[0], Integer.parseInt(c[1]), CommonFunction.driver_status);
            assertEquals("button id for " + c[0], Integer.parseInt(c[2]), CommonFunction.onoffbtnId);
        }
    }

    private void post() throws Exception {
        // Cleared so the next peek sees only the screen this post starts.
        shadowOf(app).clearNextStartedActivities();
        new DriverStatusTaskVolley(app).postStatus(null, DRIVER, "", "24.7", "46.6", "1", "DRIVER", "1", "", "test");
    }

    @Test
    public void cancelledTripOpensTheCancelScreenAndStopsTheService() throws Exception {
        signIn("0501234567", "secret1");
        String ref = book();
        backend("/api/ontheway.php?userid=C501&bookingid=" + ref + "&driverid=" + DRIVER);
        // The booking goes on the way, then the customer cancels it on the backend.
        backend("/control/cancel?ref=" + ref);
        // Set true so the check below shows the answer clears it.
        Driverstatustaskservice.running = true;
        post();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent cancel = nextStarted();
        assertStarted(Customercancel.class, cancel);
        // The cancel screen gets its message in the "message" extra, and the service is stopped.
        assertEquals("Trip Cancel", cancel.getStringExtra("message"));
        assertFalse(Driverstatustaskservice.running);
        assertEquals(Driverstatustaskservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newBookingBlockAndOldVersionEachOpenTheirScreen() throws Exception {
        signIn("0501234567", "secret1");
        Driverstatustaskservice.running = true;
        // A new booking, with the service running, opens the arrival screen.
        book();
        post();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(Arrived_picuplocation.class, nextStarted());

        // Once the backend requires version code 2, the same post opens the update screen.
        backend("/control/minversion?code=2");
        post();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(Appupdate.class, nextStarted());

        // Once the backend blocks the driver, the post opens the block screen.
        backend("/control/block?driverid=" + DRIVER);
        post();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(Driverblock.class, nextStarted());
    }
}
