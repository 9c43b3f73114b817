/*
 * Tests the ride history screen, reached from the home screen's My rides button. A finished ride
 * set up on the backend appears as one row with its reference, pickup and the driver's share. With
 * no rides, the screen shows the empty-state layout and a snackbar. openRides signs in and waits
 * until the home screen's balance text reaches the expected total, which shows the backend's
 * answer has arrived. Only then does it tap the button and launch the started screen. Both tests
 * also check the way back home.
 */
package com.quadero.keke_g_driver.Activity;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The ride history, from the home screen's My rides. */
public class RidesTest extends DriverAppHarness {

    /**
     * balance is the text the home screen must show before the button is tapped. It differs
     * between the cases with a ride and without.
     */
    private Yourrides openRides(String balance) throws Exception {
        MainActivity home = signedInHome();
        waitFor(() -> text(home, R.id.paytots).equals(balance));
        home.findViewById(R.id.myrides).performClick();
        return launch(Yourrides.class, nextStarted());
    }

    @Test
    public void pastRideIsListedAndTheToolbarLeadsHome() throws Exception {
        // The booking goes through on the way, arrived and started directly on the backend. It
        // then ends at 5000 m and 600 s.
        String ref = book();
        backend("/api/ontheway.php?bookingid=" + ref + "&driverid=" + DRIVER);
        backend("/taxi/arrived?driverId=" + DRIVER + "&bookingId=" + ref);
        backend("/taxi/startride?bookingId=" + ref);
        backend("/api/NewEndRide@get.php?referanceid=" + ref + "&distanceInMeters=5000&durationInSeconds=600"
                + "&customerWaitingTimeInSecond=0&totdistance=5.0&totduration=0:10:00&waitingtime=00:00");
        // fare 5.00 + 9.00 + 4.00 = 18.00, less the company's 20 %
        Yourrides rides = openRides("14.40 SAR");
        RecyclerView list = (RecyclerView) rides.findViewById(R.id.card_recycler_view);
        // The adapter is set only once the history answer arrives.
        waitFor(() -> list.getAdapter() != null);
        // Runs the looper so the rows are laid out before getChildAt(0).
        runMainLooper();
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(ref, ((TextView) row.findViewById(R.id.bookingid)).getText().toString());
        assertEquals("Olaya Street", ((TextView) row.findViewById(R.id.pickup)).getText().toString());
        assertEquals("14.40 SAR", ((TextView) row.findViewById(R.id.price)).getText().toString());

        Toolbar toolbar = (Toolbar) rides.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child. Tapping each ImageButton taps
        // that icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertStarted(MainActivity.class, nextStarted());
        // Going home this way sets the on/off button id to 1.
        assertEquals(1, CommonFunction.onoffbtnId);
    }

    @Test
    public void noRidesShowTheEmptyStateAndBackLeadsHome() throws Exception {
        Yourrides rides = openRides("0.00 SAR");
        waitFor(() -> snackbar(rides) != null);
        assertEquals(rides.getString(R.string.norides), snackbar(rides));
        assertEquals(View.VISIBLE, rides.findViewById(R.id.lay_noride).getVisibility());
        assertEquals(View.GONE, rides.findViewById(R.id.card_recycler_view).getVisibility());

        // The stored logstatus is set to '0' first, so the check below proves a back press writes
        // '1'.
        DataBaseHelper.stdriver_db.execSQL("update Driver_Credentials set logstatus='0'");
        rides.onBackPressed();
        assertStarted(MainActivity.class, nextStarted());
        Cursor row = DataBaseHelper.stdriver_db.rawQuery("select logstatus from Driver_Credentials", null);
        row.moveToFirst();
        assertEquals("1", row.getString(0));
        row.close();
    }
}
