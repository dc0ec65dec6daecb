/*
 * Shared app helpers, held mostly in static state. Constructing Utils records the context and
 * screen density and opens a private preference file. The static changeLanguage then relies on
 * that stored context. Instance methods persist a first-launch flag in that preference file.
 * Static helpers check connectivity, read the screen width, load the bundled font files from
 * assets, show an OK alert or a non-cancellable progress dialog, and format numbers. The progress
 * dialog is kept in a public static field that each show call replaces.
 */
package mn.gsbcapital.android.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;

import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
    /**
     * Nothing here assigns this; changeLanguage passes it as it stands to updateConfiguration.
     */
    public static DisplayMetrics displayMetrics;
    public static Configuration configuration;
    /**
     * Public and non-final, so any code can reassign it at runtime.
     */
    public static String MAIN_HOST = "https://api.exchange.example";

    /**
     * One client instance, created when the class loads and shared by every caller.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static ProgressDialog mProgressDialog;

    public static Typeface IBMPlexSans_Bold;
    public static Typeface IBMPlexSans_BoldItalic;
    public static Typeface IBMPlexSans_ExtraLight;
    public static Typeface IBMPlexSans_ExtraLightItalic;
    public static Typeface IBMPlexSans_Italic;
    public static Typeface IBMPlexSans_Light;
    public static Typeface IBMPlexSans_LightItalic;
    public static Typeface IBMPlexSans_Medium;
    public static Typeface IBMPlexSans_MediumItalic;
    public static Typeface IBMPlexSans_Regular;
    public static Typeface IBMPlexSans_SemiBold;
    public static Typeface IBMPlexSans_SemiBoldItalic;
    public static Typeface IBMPlexSans_Thin;
    public static Typeface IBMPlexSans_ThinItalic;

    /**
     * Each constructor call overwrites this, so the most recent Utils wins. changeLanguage
     * dereferences it, so it throws NullPointerException if no Utils has been constructed yet.
     */
    public static Context context;
    public static float density;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    /**
     * Also refreshes the static context and density as a side effect. Each instance gets its own
     * editor on the same preference file.
     */
    public Utils(Context c) {
        context = c;
        sharedPreferences = context.getSharedPreferences("isSigned", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        density = c.getResources().getDisplayMetrics().density;
    }

    /**
     * Only mirrors the last value passed to setIsFirstLaunch. getIsFirstLaunch reads the stored
     * preference, not this field.
     */
    public boolean isFirstLaunch = false;

    /**
     * Defaults to true when the key is absent, so a fresh install reports a first launch until
     * setIsFirstLaunch(false) is stored.
     */
    public boolean getIsFirstLaunch() {
        return sharedPreferences.getBoolean("isFirstLaunch", true);
    }

    public void setIsFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
        editor.putBoolean("isFirstLaunch", isFirstLaunch);
        // commit writes synchronously on the calling thread; its boolean success result is ignored
        // here.
        editor.commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the method returns false. Otherwise it
        // returns true while connected or still connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Mutates the shared resources configuration in place, so later resource lookups use the new
     * language. For example, lang "en" sets Locale("en").
     */
    public static void changeLanguage(String lang) {
        configuration = context.getResources().getConfiguration();
        Locale locale = new Locale(lang);
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration,
                displayMetrics);
    }

    public static int getDisplayWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        // API 13 and later use getSize; older versions fall back to the deprecated getWidth. Both
        // give the width in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Each getter decodes its font file from assets again on every call. These getters do not fill
     * the static Typeface fields above.
     */
    public static Typeface getIBMPlexSans_Bold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Bold.ttf");
    }

    public static Typeface getIBMPlexSans_BoldItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-BoldItalic.ttf");
    }

    public static Typeface getIBMPlexSans_ExtraLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-ExtraLight.ttf");
    }

    public static Typeface getIBMPlexSans_ExtraLightItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-ExtraLightItalic.ttf");
    }

    public static Typeface getIBMPlexSans_Italic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Italic.ttf");
    }

    public static Typeface getIBMPlexSans_Light(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Light.ttf");
    }

    public static Typeface getIBMPlexSans_LightItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-LightItalic.ttf");
    }

    public static Typeface getIBMPlexSans_Medium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Medium.ttf");
    }

    public static Typeface getIBMPlexSans_MediumItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-MediumItalic.ttf");
    }

    public static Typeface getIBMPlexSans_Regular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Regular.ttf");
    }

    public static Typeface getIBMPlexSans_SemiBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-SemiBold.ttf");
    }

    public static Typeface getIBMPlexSans_SemiBoldItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-SemiBoldItalic.ttf");
    }

    public static Typeface getIBMPlexSans_Thin(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-Thin.ttf");
    }

    public static Typeface getIBMPlexSans_ThinItalic(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "IBMPlexSans-ThinItalic.ttf");
    }

    /**
     * The single neutral OK button only dismisses the dialog; no other action is attached.
     */
    public static void showAlert(String message, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Creates a new dialog on every call and stores it in mProgressDialog, so callers close it
     * through that field.
     */
    public static void showProgressDialog(Context context) {
        // Instantiate progressdialog object
        mProgressDialog = new ProgressDialog(context);
        // Hide progressdialog title
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set progressdialog message
        mProgressDialog.setMessage("Уншиж байна...");
        mProgressDialog.setIndeterminate(false);
        // Back presses and outside touches cannot close it, so code must dismiss it explicitly.
        mProgressDialog.setCancelable(false);

        // Show progressdialog
        mProgressDialog.show();
    }

    /**
     * Formats with the default locale's grouping and at most three fraction digits. For example,
     * 1234.5f becomes "1,234.5" under a US English locale.
     */
    public static String currencyFormat(Float amount) {
        NumberFormat formatter = NumberFormat.getInstance();
        return formatter.format(amount);
    }
}
