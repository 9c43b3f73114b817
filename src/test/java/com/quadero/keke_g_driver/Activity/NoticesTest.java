/*
 * Checks the three notice screens: trip cancelled, driver blocked and update required.
 * Cancellation plays a sound, names who cancelled from the "message" extra and leads home with the
 * driver online; blocking wipes the stored credentials and opens sign-in; the update screen opens
 * this app's store page.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.database.Cursor;

import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Trip cancelled, driver blocked, update required. */
public class NoticesTest extends DriverAppHarness {

    @Test
    public void cancelledTripSoundsTellsWhoCancelledAndLeadsHome() throws Exception {
        // The "message" extra picks the text: "Trip Cancel" gives the by-customer line, "Trip
        // Cancelled by Admin" the by-portal one.
        Customercancel byCustomer = launch(Customercancel.class,
                new Intent(app, Customercancel.class).putExtra("message", "Trip Cancel"));
        assertEquals(byCustomer.getString(R.string.cancelbycus), text(byCustomer, R.id.textView3));
        assertTrue(byCustomer.mediaPlayer.isPlaying());
        Customercancel byAdmin = launch(Customercancel.class,
                new Intent(app, Customercancel.class).putExtra("message", "Trip Cancelled by Admin"));
        assertEquals(byAdmin.getString(R.string.cancelbyportal), text(byAdmin, R.id.textView3));

        // OK stops the sound and returns home with button id 1 and status 1.
        byCustomer.findViewById(R.id.okbtn).performClick();
        assertFalse(byCustomer.mediaPlayer.isPlaying());
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(1, CommonFunction.onoffbtnId);
        assertEquals(1, CommonFunction.driver_status);
    }

    @Test
    public void blockedDriverIsLoggedOutOnOk() throws Exception {
        // Signing in first stores credentials, so the test can prove the block wipes them.
        signIn("0501234567", "secret1");
        Driverblock block = launch(Driverblock.class, new Intent(app, Driverblock.class));
        assertEquals(block.getString(R.string.blocked), text(block, R.id.textView3));

        block.findViewById(R.id.okbtn).performClick();
        waitFor(block::isFinishing);
        Intent login = nextStarted();
        assertStarted(LoginActivity.class, login);
        // CLEAR_TOP is set on the sign-in intent so it takes the place of screens above it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Cursor rows = DataBaseHelper.stdriver_db.rawQuery("select * from Driver_Credentials", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void updateScreenOpensTheAppsStorePage() throws Exception {
        Appupdate update = launch(Appupdate.class, new Intent(app, Appupdate.class));
        assertEquals(update.getString(R.string.updatemsg), text(update, R.id.textView3));
        update.findViewById(R.id.okbtn).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the app's own package id.
        assertEquals("market://details?id=com.quadero.keke_g_driver", store.getDataString());
    }
}
