/*
 * Full-screen splash that waits about two seconds on a background thread, then opens MainActivity
 * and finishes itself so Back does not return to it.
 */
package mn.gsbcapital.android.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import mn.gsbcapital.android.R;

public class LaunchScreenActivity extends AppCompatActivity {

    protected int _splashTime = 2000; // time to display the splash screen in ms

    private Thread splashTread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch_screen);
        MainActivity.getInfoBTC(LaunchScreenActivity.this);
        MainActivity.getLoanRate(LaunchScreenActivity.this);

        // thread for displaying the SplashScreen
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this){
                        // Wait given period of time
                        wait(_splashTime);
                    }

                }
                catch(InterruptedException ex){
                    // interrupted: continue to the main screen right away
                } finally {

                    finish();
                    Intent intent = new Intent(LaunchScreenActivity.this, MainActivity.class);
                    // Both the timeout and an interruption lead here, so MainActivity is always
                    // opened.
                    startActivity(intent);
                    finish();


                }

            }
        };
        splashTread.start();
    }
}
