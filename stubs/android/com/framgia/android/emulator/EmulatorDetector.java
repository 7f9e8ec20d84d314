/* Stand-in for the framgia emulator detector (not served by any registry): only the members this app calls. */
package com.framgia.android.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * Decides on a background thread whether the app runs on an emulator, from the android.os.Build
 * values (and, if asked, the network operator name emulators report), and tells the listener on
 * that thread.
 */
public final class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private static final String TAG = "EmulatorDetector";

    private final Context context;
    private boolean checkTelephony;
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void detect(final OnEmulatorDetectorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the Build values and, when asked, the operator name decide here; the
                // published detector also looks for emulator files and QEMU drivers on the device.
                boolean emulator = checkBuild() || (checkTelephony && checkOperator());
                log("result: " + emulator);
                if (listener != null) {
                    listener.onResult(emulator);
                }
            }
        }, TAG).start();
    }

    private boolean checkBuild() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String manufacturer = lower(Build.MANUFACTURER);
        log("fingerprint=" + fingerprint + " model=" + model + " product=" + product
                + " hardware=" + hardware + " manufacturer=" + manufacturer
                + " brand=" + Build.BRAND + " device=" + Build.DEVICE);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("sdk_gphone")
                || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
                || product.contains("vbox86p") || product.contains("emulator") || product.contains("simulator")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86");
    }

    private boolean checkOperator() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony != null ? telephony.getNetworkOperatorName() : null;
            log("network operator=" + operator);
            return "android".equalsIgnoreCase(operator);
        } catch (RuntimeException e) {
            log("telephony check failed: " + e);
            return false;
        }
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
