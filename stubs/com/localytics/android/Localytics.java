// Stand-in for the Localytics SDK's entry point (SDK not served here): its log, written to
// android.util.Log.
package com.localytics.android;

public class Localytics {
    static class Log {
        private static final String TAG = "Localytics";

        static void v(String message) {
            android.util.Log.v(TAG, message);
        }

        static void e(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }
    }
}
