/*
 * Runs as one JUnit test that starts an ApiServer and points Utils.MAIN_HOST at it. It then steps
 * the launch activity's main looper until that activity starts another, builds MainActivity from
 * the resulting intent, and renders its window to a PNG. stop runs after the test even when start
 * throws partway, and shuts the server down if it was created.
 */
package mn.gsbcapital.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gsbapi.ApiServer;
import mn.gsbcapital.android.Home.LaunchScreenActivity;
import mn.gsbcapital.android.Home.MainActivity;
import mn.gsbcapital.android.Utils.Utils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, against the API stand-in of stubs/api:
 * the splash hands over to MainActivity, whose screen is drawn into target/start/home.png.
 * Run by name: mvn test -Dtest=StartApp (the plain test command skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private ApiServer server;

    @Test
    public void start() throws Exception {
        server = ApiServer.start();
        // Set before any activity is built so that requests made during startup go to this server.
        Utils.MAIN_HOST = server.url();
        System.out.println("API stand-in at " + server.url());

        ActivityController<LaunchScreenActivity> splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        // Steps the main looper every 50 ms until the splash starts another activity or 10 seconds
        // pass. peek leaves the intent queued for the get call below.
        while (shadowOf(splash.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives MainActivity about 3 seconds of work. Each idleFor moves the main looper clock
        // ahead 100 ms, so delayed callbacks also fire.
        end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View root = main.getWindow().getDecorView();
        // 720x1280 pixels matches the configured 360x640 dp at xhdpi, a 2x density (360 × 2 = 720,
        // 640 × 2 = 1280). The view is measured and laid out by hand at that size before being
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/home.png").getAbsoluteFile();
        // Creates target/start if it is missing. The quality value 100 has no effect for the
        // lossless PNG format.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + file);
    }

    @After
    public void stop() {
        // The null check covers ApiServer.start throwing before server was assigned.
        if (server != null) server.stop();
    }
}
