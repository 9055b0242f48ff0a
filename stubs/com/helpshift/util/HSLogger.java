// Stand-in for the Helpshift SDK's logger (SDK not served here): writes to android.util.Log.
package com.helpshift.util;

import android.util.Log;

public class HSLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
