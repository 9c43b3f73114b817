/*
 * Drives the forgot-password flow from the sign-in link against the test backend, whose
 * /control/sms endpoint lists the texts it has sent. One test checks that the password goes out by
 * SMS, never reaches standard output and returns the driver to sign-in; the other checks that
 * empty and unregistered numbers are refused with a snackbar.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.quadero.keke_g_driver.DriverAppHarness;
import com.quadero.keke_g_driver.R;

import org.json.JSONArray;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Forgot password, from the sign-in screen. */
public class ForgotPasswordTest extends DriverAppHarness {

    /**
     * Opens the screen through the real sign-in link, so the intent LoginActivity starts is the
     * one tested.
     */
    private ForgotPassword open() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tvfgtpwd).performClick();
        Intent forgot = nextStarted();
        assertStarted(ForgotPassword.class, forgot);
        return launch(ForgotPassword.class, forgot);
    }

    private static void send(ForgotPassword screen, String mobile) {
        ((EditText) screen.findViewById(R.id.et_mobnum)).setText(mobile);
        screen.findViewById(R.id.btnsend).performClick();
    }

    @Test
    public void passwordIsSentBySmsAndTheDriverGoesBackToSignIn() throws Exception {
        ForgotPassword screen = open();
        // Standard output is captured so the test can prove the password is never printed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            send(screen, "0501234567");
            waitFor(() -> new JSONArray(backend("/control/sms")).length() == 1);
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("secret1"));
        JSONArray sent = new JSONArray(backend("/control/sms"));
        // The local number 0501234567 is sent as 966501234567: the leading zero is dropped and 966
        // put in front.
        assertEquals("966501234567", sent.getJSONObject(0).getString("numbers"));
        assertEquals("Your password is secret1", sent.getJSONObject(0).getString("msg"));
        assertStarted(LoginActivity.class, nextStarted());
    }

    @Test
    public void unknownOrEmptyNumberIsRefusedWithAMessage() throws Exception {
        ForgotPassword screen = open();
        // An empty number is rejected on the device, so running the main looper is enough for the
        // snackbar.
        send(screen, "");
        runMainLooper();
        assertEquals(screen.getString(R.string.pleaseentermobnum), snackbar(screen));

        // A fresh screen, so the snackbar read is the one for the unknown number.
        ForgotPassword again = open();
        send(again, "0599999999");
        waitFor(() -> snackbar(again) != null);
        assertEquals("This mobile number is not registered", snackbar(again));
        // Refusal starts no screen and sends no SMS.
        assertNull(nextStarted());
        assertEquals(0, new JSONArray(backend("/control/sms")).length());
    }
}
