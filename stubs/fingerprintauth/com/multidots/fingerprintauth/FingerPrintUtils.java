// Stand-in for the fingerprint library com.multidots:fingerprint-auth (not served here):
// asks Android's FingerprintManager about the device.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Below Marshmallow getManager gives null, which startAuth and isSupportedHardware both read as no
 * fingerprint support.
 */
public class FingerPrintUtils {

    static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isSupportedHardware(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static void openSecuritySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
