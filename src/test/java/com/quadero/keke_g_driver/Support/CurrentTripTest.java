package com.quadero.keke_g_driver.Support;

import android.content.Intent;

import com.quadero.keke_g_driver.Activity.Appupdate;
import com.quadero.keke_g_driver.Activity.Arrived_picuplocation;
import com.quadero.keke_g_driver.Activity.LoginActivity;
import com.quadero.keke_g_driver.Activity.Startride;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CurrentTripTaskVolley's dispatch on the booking's status and on the reply's success code. */
public class CurrentTripTest extends DriverAppHarness {
    private LoginActivity screen;

    @Before
    public void openAScreen() {
        screen = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private void askForTheTrip() throws Exception {
        new CurrentTripTaskVolley(screen, null, DRIVER);
        waitFor(() -> CommonFunction.CTT);
    }

    @Test
    public void noTripPutsTheDriverOnline() throws Exception {
        askForTheTrip();
        assertEquals(1, CommonFunction.onoffbtnId);
        assertEquals(1, CommonFunction.driver_status);
        assertNull(nextStarted());
    }

    @Test
    public void aFailedRequestLetsTheNextOneThrough() throws Exception {
        String api = CommonFunction.api;
        CommonFunction.api = backend.baseUrl() + "/down/";
        askForTheTrip();
        CommonFunction.api = api;
        askForTheTrip();
        assertEquals(1, CommonFunction.onoffbtnId);
    }

    @Test
    public void newBookingIsTakenOnTheWayThenThePickupOpens() throws Exception {
        String ref = book();
        askForTheTrip();
        waitFor(() -> CommonFunction.onoffbtnId == 3);
        assertEquals("3", driverState().getString("bstatus"));
        assertStarted(Arrived_picuplocation.class, nextStarted());
        assertEquals(ref, CommonFunction.bookingRef);
        assertEquals(24.7136, CommonFunction.cuslat, 0);
        assertEquals("Sara", CommonFunction.cusfname);
    }

    @Test
    public void bookingOnItsWayOpensThePickup() throws Exception {
        String ref = book();
        backend("/api/ontheway.php?userid=C501&bookingid=" + ref + "&driverid=" + DRIVER);
        askForTheTrip();
        Intent pickup = nextStarted();
        assertStarted(Arrived_picuplocation.class, pickup);
        assertTrue((pickup.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(2, CommonFunction.driver_status);
        assertEquals("Olaya Street", CommonFunction.picloc);
        assertEquals(46.7, CommonFunction.droplng, 0);
    }

    @Test
    public void arrivedOrRunningRideOpensTheRideScreen() throws Exception {
        String ref = book();
        backend("/api/ontheway.php?userid=C501&bookingid=" + ref + "&driverid=" + DRIVER);
        backend("/taxi/arrived?driverId=" + DRIVER + "&bookingId=" + ref);
        askForTheTrip();
        Intent ride = nextStarted();
        assertStarted(Startride.class, ride);
        assertEquals("4", ride.getStringExtra("result"));
        assertEquals(0, CommonFunction.emrgstart);

        backend("/taxi/startride?bookingId=" + ref);
        backend("/api/ride_status_update@get.php?userid=C501&referanceid=" + ref
                + "&cur_distance2=3.5&cur_speed2=20&cur_fare2=&cur_duration2=0:10:00&cur_waitingtime2=00:00");
        askForTheTrip();
        ride = nextStarted();
        assertStarted(Startride.class, ride);
        assertEquals("5", ride.getStringExtra("result"));
        assertEquals(1, CommonFunction.emrgstart);
        assertEquals(3.5, CommonFunction.lastDis, 0);
        assertEquals("0:10:00", CommonFunction.lastDur);
    }

    @Test
    public void outdatedVersionOpensTheUpdateScreenOnlyWhileTheStatusServiceRuns() throws Exception {
        backend("/control/minversion?code=2");
        askForTheTrip();
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());

        Driverstatustaskservice.running = true;
        askForTheTrip();
        assertStarted(Appupdate.class, nextStarted());
        assertTrue(screen.isFinishing());
    }
}
