/*
 * Tests the push handler through OneSignal.deliverNotification, using a booking payload built by
 * booking(). A received push starts Another with the booking reference, and a tapped one prints
 * its fields. tripRequests counts the backend's logged current-trip requests for D100. The first
 * test pairs that count with CommonFunction.CTT to follow each time home asks for the driver's
 * trip.
 */
package com.quadero.keke_g_driver.Onesignal;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.quadero.keke_g_driver.Activity.MainActivity;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.Support.Another;
import com.quadero.keke_g_driver.Support.CommonFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A pushed booking, and a tapped push. */
public class PushTest extends DriverAppHarness {

    /**
     * The payload's keys, with a pickup, drop-off, date and distance.
     */
    private static JSONObject booking(String ref) throws Exception {
        return new JSONObject().put("bookingId", ref).put("Pickup details", "Olaya Street")
                .put("Dropoff details", "King Fahd Road").put("Pickup date and time", "2026-12-18 10:30")
                .put("distance", "4.2");
    }

    private int tripRequests() throws Exception {
        // Splitting on the request path gives one more piece than there are requests. For example,
        // two requests give three pieces and a count of 2.
        return backend("/control/log").split("current_trip@get.php\\?driverid=D100&").length - 1;
    }

    @Test
    public void pushedBookingOpensAnotherAndHomeAsksForTheDriversTripAgain() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, signIn("0501234567", "secret1")).setup();
        // Waits for home's first current-trip request, and for CTT to hold true with it.
        waitFor(() -> CommonFunction.CTT && tripRequests() == 1);
        String ref = book();

        // false delivers the push as received, not tapped.
        OneSignal.deliverNotification(booking(ref), false);
        Intent another = nextStarted();
        assertEquals(Another.class.getName(), another.getComponent().getClassName());
        assertEquals(ref, another.getStringExtra("id"));
        // The new-task flag is needed to start an activity from a context that is not an activity.
        assertTrue((another.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Another screen = Robolectric.buildActivity(Another.class, another).create().get();
        // Another finishes as soon as it is created and sets process to 1. A second trip request
        // follows.
        assertTrue(screen.isFinishing());
        assertEquals(1, CommonFunction.process);
        waitFor(() -> CommonFunction.CTT && tripRequests() == 2);

        // Pausing and resuming home resets process to 0 and sends a third request.
        home.pause().resume();
        assertEquals(0, CommonFunction.process);
        waitFor(() -> CommonFunction.CTT && tripRequests() == 3);
        // None of the requests went out with an empty driver id.
        assertFalse(backend("/control/log").contains("current_trip@get.php?driverid=&"));
    }

    @Test
    public void tappedPushIsLogged() throws Exception {
        signIn("0501234567", "secret1");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured, and it is restored in the finally block even if delivery throws.
        System.setOut(new PrintStream(printed, true));
        try {
            OneSignal.deliverNotification(booking("BK7"), true);
            // A tapped push with no payload is delivered too. The test needs only that it does not
            // throw.
            OneSignal.deliverNotification(null, true);
        } finally {
            System.setOut(out);
        }
        // The printed line joins "newone" with the payload's fields in order.
        assertTrue(printed.toString().contains("newoneBK7Olaya StreetKing Fahd Road2026-12-18 10:304.2"));
    }
}
