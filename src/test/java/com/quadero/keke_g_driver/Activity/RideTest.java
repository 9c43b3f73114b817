/*
 * Tests the ride screen from start to finish. Each test sets up a booking through the backend's
 * HTTP paths and signs in. The app's current-trip request then starts the ride screen, and the
 * test feeds GPS fixes and moves the shadow clock on. It checks the screen's text views and the
 * requests the backend logged. openRide builds each screen through a controller kept in opened, so
 * closeScreens can tear it down. tapAndConfirm and endRide wrap the confirmation dialogs, and
 * driveAndEnd chains them into one full ride that several tests reuse.
 */
package com.quadero.keke_g_driver.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.CurrentTripTaskVolley;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride screen, and the trip report after it. */
public class RideTest extends DriverAppHarness {
    /**
     * Controllers of the screens openRide built. closeScreens destroys each one after the test. A
     * test that closes its own screen removes it from the list first, so it is not destroyed
     * twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The booking reference from the last openRide. Later backend paths and log checks use it.
     */
    private String ref;

    @After
    public void closeScreens() {
        // ends the screens' upload loops
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** Signs in, and opens the ride screen the app opens for the booking, once it reached status. */
    private Startride openRide(String status, String bookingQuery) throws Exception {
        signIn("0501234567", "secret1");
        // bookingQuery is appended to the booking request, so a caller can add drop-off fields.
        // The reference comes from the answer's referanceid.
        ref = new org.json.JSONObject(backend("/control/book?driverid=" + DRIVER + "&userid=C501&fname=Sara"
                + "&phone=966500000001&pickup=Olaya%20Street&plat=24.7136&plng=46.6753" + bookingQuery)).getString("referanceid");
        // The booking goes on the way and then arrived, which is the state where the current-trip
        // answer carries status "4".
        backend("/api/ontheway.php?userid=C501&bookingid=" + ref + "&driverid=" + DRIVER);
        backend("/taxi/arrived?driverId=" + DRIVER + "&bookingId=" + ref);
        // For "5" the ride is also started, and progress totals of 3.5 km, 0:10:00 and 00:30
        // waiting are saved. A resumed screen has these to restore.
        if (status.equals("5")) {
            backend("/taxi/startride?bookingId=" + ref);
            backend("/api/ride_status_update@get.php?userid=C501&referanceid=" + ref
                    + "&cur_distance2=3.5&cur_speed2=20&cur_fare2=&cur_duration2=0:10:00&cur_waitingtime2=00:30");
        }
        // The sign-in screen serves only as the context for the current-trip task. The screen the
        // task starts is the one under test.
        LoginActivity screen = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        new CurrentTripTaskVolley(screen, null, DRIVER);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ride = nextStarted();
        // The started intent carries the booking status in its "result" extra. It must match the
        // status this helper set up.
        assertEquals(status, ride.getStringExtra("result"));
        // not made visible: that idles the main looper, which never goes idle while the timer runs
        ActivityController<Startride> controller = Robolectric.buildActivity(Startride.class, ride)
                .create().start().postCreate(null).resume();
        // Registered so that closeScreens ends it.
        opened.add(controller);
        // Bounded run, because the screen's timer keeps posting tasks.
        runMainLooper();
        return controller.get();
    }

    /** Taps a button that checks the location settings first, then confirms its dialog. */
    private void tapAndConfirm(Startride ride, int button) {
        // The clock moves 2 s before each tap. So each tap made through this helper adds 2 s to a
        // ride's measured time.
        advanceClock(2000);
        ride.findViewById(button).performClick();
        runMainLooper();
        // tapDialog uses the latest alert dialog, so the confirmation must be the newest dialog
        // shown.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Ends the ride with the given waiting time, confirmed; the backend's request log after it. */
    private String endRide(Startride ride, String waiting) throws Exception {
        ((TextView) ride.findViewById(R.id.waitingTVId)).setText(waiting);
        // The waiting text is set before the tap, so the end request carries it.
        tapAndConfirm(ride, R.id.endtrip);
        // The screen finishes only once ending the ride is done.
        waitFor(ride::isFinishing);
        return backend("/control/log");
    }

    /** Starts the ride, drives 1 km north, and ends it 1:02:05 after the start. */
    private Startride driveAndEnd() throws Exception {
        // Opened at status "4" with a drop-off, which is the state where the start button shows.
        Startride ride = openRide("4", "&drop=King%20Fahd%20Road&dlat=24.75&dlng=46.7");
        assertEquals(View.VISIBLE, ride.findViewById(R.id.starttrip).getVisibility());
        tapAndConfirm(ride, R.id.starttrip);
        waitFor(() -> ride.findViewById(R.id.endtrip).getVisibility() == View.VISIBLE);
        // The backend marks the booking as started.
        assertEquals("5", driverState().getString("bstatus"));

        gpsFix(24.7136, 46.6753, 10);
        runMainLooper();
        // The second fix is 0.009° of latitude north, about 1.0 km, at 10 m/s. 10 m/s is 36 km/h,
        // hence "36.0".
        gpsFix(24.7226, 46.6753, 10);
        // 3,723,000 ms is 1:02:03 after the start tap. The end tap's extra 2 s later makes the
        // total 1:02:05.
        advanceClock(3723000);
        runMainLooper();
        assertEquals("1.0", text(ride, R.id.kilometerTVId));
        assertEquals("36.0", text(ride, R.id.speedTVId));
        assertEquals("1:02:03", text(ride, R.id.durationTVId));
        // wakes the ride's update thread from its 30 s sleep, so that it sends its progress now
        Thread updates = ride.thread;
        // Waiting for TIMED_WAITING makes sure the interrupt lands inside the sleep.
        waitFor(() -> updates.getState() == Thread.State.TIMED_WAITING);
        updates.interrupt();
        waitFor(() -> backend("/control/log").contains("&cur_duration2=1:02:03"));
        // 03:20 of waiting is 200 s.
        endRide(ride, "03:20");
        return ride;
    }

    @Test
    public void rideStartsTracksAndEndsWithTheTripReport() throws Exception {
        Startride ride = driveAndEnd();

        // Ending the ride starts the trip report.
        assertStarted(TripReport.class, nextStarted());
        String log = backend("/control/log");
        // The progress request carries the 1.0 km and 1:02:03, with the speed and fare left empty.
        assertTrue(log, log.contains("ride_status_update@get.php?userid=C501&referanceid=" + ref
                + "&cur_distance2=1.0&cur_speed2=&cur_fare2=&cur_duration2=1:02:03&"));
        // The end request is in metres and seconds: 1.0 km is 1000, and 1:02:05 is 3725.
        assertTrue(log, log.contains("distanceInMeters=1000&durationInSeconds=3725&"));
        assertEquals("200", ride.elm_strwaiting);
        // The backend's booking status is cleared once the ride ends.
        assertEquals("", driverState().getString("bstatus"));
    }

    @Test
    public void tripReportShowsTheSummaryAndLeadsHome() throws Exception {
        driveAndEnd();
        TripReport report = launch(TripReport.class, nextStarted());

        // fare 5.00 + 1.80 a km + 0.40 a minute = 31.63, less the company's 20 % (6.33)
        assertEquals("Distance (km): 1.0", text(report, R.id.tr_distance));
        // The time is 1:02:05 because it includes the 2 s added by the end tap.
        assertEquals("Time: 1:02:05", text(report, R.id.tr_time));
        assertEquals("Your share: 25.30 SAR", text(report, R.id.tr_fare));
        assertEquals("Waiting: 03:20", text(report, R.id.tr_waiting));
        // Set to 5 first, so that the check below proves the OK button sets it to 1.
        CommonFunction.onoffbtnId = 5;
        report.findViewById(R.id.tr_ok).performClick();
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(1, CommonFunction.onoffbtnId);
        assertEquals(1, CommonFunction.driver_status);
    }

    @Test
    public void resumedRideRestoresTheEarlierTotals() throws Exception {
        Startride ride = openRide("5", "&drop=King%20Fahd%20Road&dlat=24.75&dlng=46.7");
        // A resumed ride sets the on/off button id to 5.
        assertEquals(5, CommonFunction.onoffbtnId);
        // The saved duration is restored into addTimeTVId, and the saved waiting time into
        // addWtimeTVId.
        waitFor(() -> text(ride, R.id.addTimeTVId).equals("0:10:00"));
        assertEquals("00:30", text(ride, R.id.addWtimeTVId));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.pluseTVId).getVisibility());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.endtrip).getVisibility());
        // once the screen's first progress post is made and answered, the saved totals still stand
        Thread updates = ride.thread;
        waitFor(() -> updates.getState() == Thread.State.TIMED_WAITING);
        // Every queued request has been answered, including the first progress post.
        waitForRequests();
        assertEquals("0:10:00", new org.json.JSONObject(backend("/api/start_crashed_ride@get.php?referanceid=" + ref))
                .getJSONArray("product").getJSONObject(0).getString("cur_duration"));

        gpsFix(24.7136, 46.6753, 0);
        runMainLooper();
        // The second fix is 0.00478° of latitude north, about 0.53 km.
        gpsFix(24.71838, 46.6753, 0);
        runMainLooper();
        // 3.5 km before the restart and 0.53 km since
        assertEquals("4.03", text(ride, R.id.kilometerTVId));

        String log = endRide(ride, "00:00");
        // 4.03 km is sent as 4030 m.
        assertTrue(log, log.contains("distanceInMeters=4030&"));
    }

    @Test
    public void closingTheRideScreenMidRideStopsItsGpsAndTimer() throws Exception {
        openRide("5", "&drop=King%20Fahd%20Road&dlat=24.75&dlng=46.7");
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // One GPS request while the screen is open.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Removed from opened so that closeScreens does not destroy it a second time.
        opened.remove(0).pause().stop().destroy();
        runMainLooper();
        // An idle looper shows the timer no longer reposts itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void aSecondRideInTheSameRunCountsOnlyItsOwnTime() throws Exception {
        driveAndEnd();
        // This takes the trip report intent. openRide peeks for the next started activity, so a
        // leftover intent would be taken for the ride screen.
        assertStarted(TripReport.class, nextStarted());
        Startride ride = openRide("5", "&drop=King%20Fahd%20Road&dlat=24.75&dlng=46.7");
        // One minute after the second screen opened, the duration reads 0:01:00. The end tap adds
        // 2 s, giving 62 s, so none of the first ride's 3725 s carries over.
        advanceClock(60000);
        runMainLooper();
        assertEquals("0:01:00", text(ride, R.id.durationTVId));
        String log = endRide(ride, "00:00");
        assertTrue(log, log.contains("durationInSeconds=62&"));
    }

    @Test
    public void dropOffNavigationOpensWazeOrWarnsWithoutADropOff() throws Exception {
        Startride ride = openRide("4", "&drop=King%20Fahd%20Road&dlat=24.75&dlng=46.7");
        // Once opened with a drop-off, the screen's static map holds two markers.
        assertEquals(2, Startride.map.getMarkers().size());
        ride.findViewById(R.id.navigation1).performClick();
        // The navigation link uses the booking's drop-off coordinates.
        assertEquals("waze://?ll=24.75,46.7&navigate=yes", nextStarted().getDataString());

        // With both drop-off coordinates at 0, the other navigation button shows an alert with
        // this text.
        CommonFunction.droplat = 0;
        CommonFunction.droplng = 0;
        ride.findViewById(R.id.navigation).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(ride.getString(R.string.dropoflocationisiwillguidedriver),
                ((TextView) alert.findViewById(R.id.textView3)).getText().toString());
    }
}
