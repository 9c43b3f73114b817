package com.quadero.keke_g_driver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadero.keke_g_driver.Activity.LoginActivity;
import com.quadero.keke_g_driver.Activity.MainActivity;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.RideBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the backend stand-in on a free port of this machine with the
 * app's three settings pointed at it, the manifest's permissions granted and both location
 * providers on as on a device, media info for the raw sounds, and the app's statics as a new
 * process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverAppHarness {
    protected static final String DRIVER = "D100";
    protected RideBackend backend;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        backend = RideBackend.start(0, "stubs/backend/seed.txt");
        CommonFunction.api = backend.baseUrl() + "/api/";
        CommonFunction.newapi = backend.baseUrl() + "/taxi/";
        CommonFunction.php_SMS = backend.baseUrl() + "/sms/msgSend.php";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        setLocationProviders(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        CommonFunction.CTT = true;
        CommonFunction.onoffbtnId = 0;
        CommonFunction.driver_status = 0;
        CommonFunction.process = 0;
        CommonFunction.anothersound = 0;
        CommonFunction.emrgstart = 0;
        CommonFunction.bookingRef = "";
        CommonFunction.arrived_sound = "0";
        CommonFunction.curlat = null;
        CommonFunction.curlng = null;
        // A home screen raises it for its settings-polling thread, which ends with the test.
        MainActivity.locthdrun = false;
        Driverstatustaskservice.running = false;
        DataBaseHelper.stdriver_db = null;
    }

    @After
    public void stopHost() throws Exception {
        Driverstatustaskservice.running = false;
        MainActivity.locthdrun = false;
        // Requests of this test still queued or on their way are dropped, so that no answer of
        // theirs is delivered into the next test.
        RequestQueue queue = requestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        backend.stop();
    }

    private static RequestQueue requestQueue() throws Exception {
        Field queueField = MyApplication.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        return (RequestQueue) queueField.get(MyApplication.getInstance());
    }

    /** Runs the main looper until every request that the app has queued is answered. */
    protected void waitForRequests() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(requestQueue());
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    protected void setLocationProviders(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** A GPS fix, as the device's receiver gives it. */
    protected void gpsFix(double lat, double lng, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Runs the main looper a task at a time until the condition holds; replies from the backend
     * arrive on other threads meanwhile. Bounded, so a screen whose timer reposts itself with no
     * delay does not keep it running forever.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
    }

    /** Moves the device's clock on, as time passing would. */
    protected static void advanceClock(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    /** Runs what the main looper has due, a bounded number of tasks. */
    protected void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !looper.isIdle(); i++) looper.runOneTask();
    }

    /** A request to the backend stand-in, as the service's other side or a driver's app sends it. */
    protected String backend(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + pathAndQuery).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    protected JSONObject driverState() throws Exception {
        return new JSONObject(backend("/control/driver?driverid=" + DRIVER));
    }

    /** A customer books a ride for the driver; its reference. */
    protected String book() throws Exception {
        return new JSONObject(backend("/control/book?driverid=" + DRIVER + "&userid=C501&fname=Sara&phone=966500000001"
                + "&pickup=Olaya%20Street&drop=King%20Fahd%20Road&plat=24.7136&plng=46.6753&dlat=24.7500&dlng=46.7000"))
                .getString("referanceid");
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Signs in on the launcher screen as the driver would; the MainActivity intent it starts. */
    protected Intent signIn(String mobile, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || snackbar(login) != null);
        return nextStarted();
    }

    protected MainActivity signedInHome() throws Exception {
        Intent home = signIn("0501234567", "secret1");
        assertStarted(MainActivity.class, home);
        return launch(MainActivity.class, home);
    }

    /** Taps a button of the latest alert dialog; its listener runs from the main looper. */
    protected void tapDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        runMainLooper();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the screen shows, or null. */
    protected static String snackbar(Activity screen) {
        View text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
