/*
 * Tests the pickup screen for a booking on its way. openPickup signs in, books on the test backend
 * and runs the current-trip request the way the app does, then launches the pickup screen it
 * starts. The tests check the booking details and map, the call and navigation intents (with the
 * store fallback when Waze is missing), and arrival, both accepted and refused by the server.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CurrentTripTaskVolley;
import com.quadero.keke_g_driver.Support.CommonFunction;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickup screen, opened for a booking on its way. */
public class PickupTest extends DriverAppHarness {
    /**
     * Booking reference from book(), used to check the booking label and to cancel the booking on
     * the backend.
     */
    private String ref;

    /**
     * LoginActivity is launched only as the context for the current-trip request; the wait ends
     * once the pickup screen is started and button id 3 is set.
     */
    private Arrived_picuplocation openPickup() throws Exception {
        signIn("0501234567", "secret1");
        ref = book();
        LoginActivity screen = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        new CurrentTripTaskVolley(screen, null, DRIVER);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && CommonFunction.onoffbtnId == 3);
        Intent pickup = nextStarted();
        assertStarted(Arrived_picuplocation.class, pickup);
        Arrived_picuplocation activity = launch(Arrived_picuplocation.class, pickup);
        // Runs posted work so the map markers and camera are in place before the checks.
        runMainLooper();
        return activity;
    }

    @Test
    public void showsTheBookingOnTheMapAndCallsOrNavigates() throws Exception {
        Arrived_picuplocation screen = openPickup();

        assertEquals("Olaya Street", text(screen, R.id.picklocation));
        assertEquals("King Fahd Road", text(screen, R.id.droplocation));
        assertEquals("Sara", text(screen, R.id.customername));
        assertEquals("+966500000001", text(screen, R.id.mobilenum));
        assertEquals("Booking ID : " + ref, text(screen, R.id.bookid));
        // Pickup marker first, then the drop marker at longitude 46.7.
        List<Marker> markers = Arrived_picuplocation.map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(screen.getString(R.string.pickuploc), markers.get(0).getTitle());
        assertEquals(46.7, markers.get(1).getPosition().longitude, 0);
        // The camera centres on the pickup latitude.
        assertEquals(24.7136, Arrived_picuplocation.map.getCameraPosition().target.latitude, 1e-9);

        screen.findViewById(R.id.mobilenum).performClick();
        Intent call = nextStarted();
        // The shown number "+966500000001" is dialled without its plus sign.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:966500000001", call.getDataString());

        screen.findViewById(R.id.navigation1).performClick();
        // Waze gets the pickup position as lat,lng with navigate=yes.
        assertEquals("waze://?ll=24.7136,46.6753&navigate=yes", nextStarted().getDataString());

        // without Waze, its store page
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        screen.findViewById(R.id.navigation).performClick();
        assertEquals("market://details?id=com.waze", nextStarted().getDataString());
    }

    @Test
    public void arrivedAfterConfirmingOpensTheRide() throws Exception {
        Arrived_picuplocation screen = openPickup();
        // The clock is moved on two seconds before the arrival tap.
        advanceClock(2000);
        screen.findViewById(R.id.arrivedatpickuplocate).performClick();
        runMainLooper();
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor(screen::isFinishing);
        Intent ride = nextStarted();
        assertStarted(Startride.class, ride);
        // The ride screen gets result "4", and the backend booking status is 4 too.
        assertEquals("4", ride.getStringExtra("result"));
        assertEquals("4", driverState().getString("bstatus"));
    }

    @Test
    public void arrivalTheServerRefusesShowsItsMessage() throws Exception {
        Arrived_picuplocation screen = openPickup();
        // Cancelling the booking on the backend makes it no longer on its way, so the arrival is
        // refused.
        backend("/control/cancel?ref=" + ref);
        advanceClock(2000);
        screen.findViewById(R.id.arrivedatpickuplocate).performClick();
        runMainLooper();
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> snackbar(screen) != null);
        assertEquals("This booking is not on its way", snackbar(screen));
        // After a refusal the screen stays open with the server's message.
        assertTrue(!screen.isFinishing());
    }
}
