/*
 * Before each test this base class starts the API server, points Utils.MAIN_HOST at it and clears
 * MainActivity's static session and market data; after each test it stops that server and any
 * failing one. The helpers drive screens through their views and wait by idling the main looper,
 * where the HTTP callbacks run, until a condition holds. signIn goes through the real login
 * screen, so each test starts from the state a user would reach.
 */
package mn.gsbcapital.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gsbapi.ApiServer;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Login.LoginActivity;
import mn.gsbcapital.android.Utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the API stand-in of stubs/api on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    private HttpServer failing;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // Every request URL in the app is built from this field, so setting it before any screen
        // opens routes all calls to this server.
        Utils.MAIN_HOST = server.url();
        // These static fields outlive a test in the same process, so clearing them keeps each test
        // from seeing the previous test's login or cached data.
        MainActivity.currentUser = null;
        MainActivity.access_token = null;
        MainActivity.infoBTC = null;
        MainActivity.rateArrayList = null;
    }

    @After
    public void stopServer() {
        server.stop();
        // failing is set only by failWith, so most tests have none to stop.
        if (failing != null) failing.stop(0);
    }

    /** Points the app at a server that answers every call with HTTP 500 and this body. */
    protected void failWith(String body) throws IOException {
        // A second call replaces the earlier failing server.
        if (failing != null) failing.stop(0);
        // Port 0 lets the system pick a free loopback port, which is read back below to build
        // MAIN_HOST.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so a non-ASCII body is
            // sent whole.
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        failing.start();
        Utils.MAIN_HOST = "http://127.0.0.1:" + failing.getAddress().getPort();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A failed call must not leave the progress dialog up. */
    protected static void waitForDialogToClose() {
        // Needs Utils.mProgressDialog to have been created by an earlier request.
        waitFor(() -> !Utils.mProgressDialog.isShowing());
    }

    /** Leaves the screen, then checks that its market header no longer changes. */
    protected static void leaveAndCheckHeaderStops(ActivityController<? extends Activity> screen) {
        // Waiting for infoBTC makes sure the header's data has loaded before the screen is torn
        // down.
        waitFor(() -> MainActivity.infoBTC != null);
        TextView header = screen.get().findViewById(R.id.btc_valut_value);
        screen.pause().stop().destroy();
        // After destroy the text is blanked and 21 seconds of looper time are run; any refresh
        // still scheduled in that span would write the header again and fail the check.
        header.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("", header.getText().toString());
    }

    /** Runs the main looper, through which the stand-in's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10-second limit is wall-clock time, and between idles the thread sleeps 10 ms so the
        // HTTP client's threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static android.content.pm.PackageManager getApplicationPackageManager() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Goes through the decor view so the lookup covers the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The fragment of this class that the activity shows, once it is shown. */
    protected static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    protected static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        // Idles first so pending fragment transactions are committed before the fragment list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The next activity that this one started, checked to be of the given class. */
    protected static Intent started(Activity activity, Class<? extends Activity> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be claimed only
        // once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume, so any requests made in
        // onCreate are already sent when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <A extends Activity> A open(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Logs in through the login screen with the seed's password and opens the home it leads to. */
    protected MainActivity signIn(String phone) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_password_edit, "123456");
        click(login, R.id.login_btn);
        // Once currentUser is set, the login screen is expected to have started MainActivity, and
        // that intent is used to open it.
        waitFor(() -> MainActivity.currentUser != null);
        MainActivity main = open(MainActivity.class, started(login, MainActivity.class));
        // MainActivity's own loads of rates and header data must finish and close the dialog
        // before a test goes on.
        waitFor(() -> MainActivity.rateArrayList != null && MainActivity.infoBTC != null && !Utils.mProgressDialog.isShowing());
        return main;
    }
}
