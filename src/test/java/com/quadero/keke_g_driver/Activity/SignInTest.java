/*
 * Tests the sign-in screen. Each test fills the mobile and password fields and taps login, through
 * the harness's signIn or the local type helper. Covered cases: the driver row stored in the local
 * database, server refusals, the block screen, and the checks made before any request. The last
 * test covers the detour through the location settings.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in. */
public class SignInTest extends DriverAppHarness {

    @Test
    public void signInStoresTheDriverAndOpensHome() throws Exception {
        // The password holds & and +, characters that change a query parameter when sent
        // unencoded.
        Intent home = signIn("0507654321", "s&cret+2");

        assertStarted(MainActivity.class, home);
        // Built for its effect on the static stdriver_db, which the harness resets to null before
        // each test and which the query below reads.
        DataBaseHelper db = new DataBaseHelper(app);
        Cursor row = DataBaseHelper.stdriver_db.rawQuery("select driverid, userid, drstatus, logstatus, password from Driver_Credentials", null);
        assertTrue(row.moveToFirst());
        assertEquals("D200", row.getString(0));
        // The stored user id is the mobile with 966 in place of its leading 0.
        assertEquals("966507654321", row.getString(1));
        assertEquals("1", row.getString(2));
        assertEquals("1", row.getString(3));
        // No password is kept.
        assertNull(row.getString(4));
        row.close();
    }

    @Test
    public void serverRefusalsShowItsMessageOrTheBlockScreen() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The mobile here has no leading zero.
        type(login, "501234567", "wrong");
        waitFor(() -> snackbar(login) != null);
        // The snackbar shows the server's own message, and no screen is started.
        assertEquals("Wrong password", snackbar(login));
        assertNull(nextStarted());

        // After the backend blocks D100, the same credentials open the block screen instead of
        // home.
        backend("/control/block?driverid=D100");
        Intent blocked = signIn("501234567", "secret1");
        assertStarted(Driverblock.class, blocked);
    }

    @Test
    public void emptyFieldsAndNoNetworkAskTheDriverFirst() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, "", "secret1");
        waitFor(() -> snackbar(login) != null);
        assertEquals(login.getString(R.string.pleaseentermobnum), snackbar(login));

        LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // A password of one space is refused as empty.
        type(again, "501234567", " ");
        waitFor(() -> snackbar(again) != null);
        assertEquals(again.getString(R.string.pleaseenterpassword), snackbar(again));

        // With no active network the sign-in is refused on the device.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity offline = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(offline, "501234567", "secret1");
        waitFor(() -> snackbar(offline) != null);
        assertEquals(offline.getString(R.string.pleaseenableinternetconnection), snackbar(offline));
        // None of the three attempts reached the backend, whose log is still an empty list.
        assertEquals("[]", backend("/control/log"));
    }

    @Test
    public void locationOffOpensItsSettingsThenSignsIn() throws Exception {
        // With both providers off, tapping login starts the location settings for a result.
        setLocationProviders(false);
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, "501234567", "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        setLocationProviders(true);
        // After the providers are on, delivering the settings result resumes the sign-in. The
        // screen then finishes and home starts.
        shadowOf(login).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        waitFor(login::isFinishing);
        assertStarted(MainActivity.class, nextStarted());
    }

    /**
     * Only types and taps. Callers wait for the snackbar or the started screen themselves.
     */
    private static void type(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
    }
}
