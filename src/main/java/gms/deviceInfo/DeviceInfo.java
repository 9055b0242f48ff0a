/*
 * Exposes device facts to the bridge: memory, free storage, model, OS release, locale parts,
 * carrier, UTC offset, advertising ID and notch placement. init starts a background thread that
 * fetches the advertising ID into a static field, then registers one handler per fact. Each
 * handler builds a fresh JSON object and puts its answer under "result". Errors inside the try
 * blocks are ignored, which leaves the object without a result. The DPI helpers turn dp into
 * pixels for the notch threshold.
 */
package gms.deviceInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import gms.nativeBridge.NativeBridge;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Returns the advertising ID only when the ad info was fetched and limit-ad-tracking is off;
     * otherwise it returns the empty string.
     */
    private static String getAdvertID(Activity activity){
        AdvertisingIdClient.Info adInfo = null;
        String ID = "";
        try {
            // This call must not run on the main thread, which is why init runs it on a thread of
            // its own.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        } catch (IOException | GooglePlayServicesNotAvailableException e) {

        } catch (GooglePlayServicesRepairableException e) {
            // Only the repairable case is logged; an IOException or unavailable Play Services
            // leave the ID empty without a trace.
            Log.i("DeviceInfo", e.getLocalizedMessage());
        }

        if(adInfo != null) {
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            if (!isLAT) {
                ID =  adInfo.getId();
            }
        }
        return ID;
    }

    /**
     * Shared between the lookup thread and the DeviceInfo_getIDFA handler; it stays empty until
     * the lookup finishes, so an early call reports "".
     */
    private static String advertID = "";

    private static void requestIDFA(Activity activity){
        advertID = getAdvertID(activity);
    }

    public static void init(Activity activity){
        // The lookup runs in parallel with handler registration, and nothing waits for it.
        new Thread(()->{
            requestIDFA(activity);
        }).start();

        Context context = activity.getApplicationContext();
        NativeBridge.registerFunction("DeviceInfo_getDeviceRam", (params)->{
            JSONObject object = new JSONObject();
            try {
                    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(mi);
                    // Whole megabytes, rounded down: 4,294,967,296 bytes gives 4096.
                    long totalMegs = mi.totalMem / 1024L / 1024L;
                    object.put("result", (int)totalMegs);
                } catch (Exception ignored) {}
                return object;
            });

        NativeBridge.registerFunction("DeviceInfo_getFreeSpace", (params)->{
            JSONObject object = new JSONObject();
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long bytesAvailable;
                // The long getters exist from API 18 on; older devices multiply int values widened
                // to long so the product cannot overflow an int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                } else{
                    bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
                }
                // For example, 4096-byte blocks times 2,621,440 free blocks is 10,737,418,240
                // bytes, or 10240 MB.
                final long megAvailable = bytesAvailable / (1024 * 1024);
                object.put("result", (int)megAvailable);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getUsedRam", (params)->{
            JSONObject object = new JSONObject();
            try {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                // Used memory is total minus available, so 4096 MB total with 1536 MB available
                // gives 2560.
                long usedMegs = (mi.totalMem - mi.availMem) / 1024L / 1024L;
                object.put("result", (int)usedMegs);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getModel", (params)->{
            JSONObject object = new JSONObject();
            try {
                object.put("result", Build.MANUFACTURER + " " + Build.MODEL);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getSystemVersion", (params)->{
            JSONObject object = new JSONObject();
            try {
                object.put("result", Build.VERSION.RELEASE);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getLocale", (params)->{
            JSONObject object = new JSONObject();
            try {
                object.put("result", Locale.getDefault().toString());
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getCountryCode", (params)->{
            JSONObject object = new JSONObject();
            try {
                object.put("result", Locale.getDefault().getCountry());
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getLanguageCode", (params)->{
            JSONObject object = new JSONObject();
            try {
                object.put("result", Locale.getDefault().getLanguage());
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getCarrierName", (params)->{
            JSONObject object = new JSONObject();
            try {
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a telephony service the result is the empty string rather than missing.
                object.put("result", manager != null ? manager.getNetworkOperatorName() : "");
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getTimeZone", (params)->{
            JSONObject object = new JSONObject();
            try {
                // The calendar's GMT zone does not change the output: SimpleDateFormat formats in
                // the default zone, so "Z" yields the device offset, such as "+0530".
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                Date currentLocalTime = cal.getTime();
                DateFormat offsetFormat = new SimpleDateFormat("Z");
                String offset = offsetFormat.format(currentLocalTime);
                object.put("result", offset);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_getIDFA", (params)->{
            JSONObject object = new JSONObject();
            try {
                // Reads the static field at call time, so the answer is whatever the lookup thread
                // has stored by then.
                object.put("result", advertID);
            } catch (Exception ignored) {}
            return object;
        });
        //Notch
        NativeBridge.registerFunction("DeviceInfo_isNotchLeft", (params)->{
            // Any case other than landscape at rotation 90, including landscape at rotation 270,
            // gives false.
            int orientation = context.getResources().getConfiguration().orientation;
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // A landscape device turned to rotation 90 has its top, and so the notch, on the left.
            boolean isNotchLeft = (orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_90);
            JSONObject object = new JSONObject();
            try {
                object.put("result", isNotchLeft);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("DeviceInfo_notchSize", (params)->{
            // The notch size is taken from the system status bar height in pixels, or 0 when that
            // resource is not found.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int notchSize = (resourceId > 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;

            // A bar no taller than 24 dp plus 2 px counts as no notch: at 440 DPI the limit is 66
            // + 2 = 68, so a 66 px bar reports 0 and an 80 px bar reports 80.
            if (notchSize <= convertDpToPixel( activity, 24 )+ 2) {
                notchSize = 0;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("result", notchSize);
            } catch (Exception ignored) {}
            return object;
        });
    }

    /**
     * Returns the screen density in DPI, so density 2.75 gives 440, or -1 when the activity, its
     * window manager or its display is null.
     */
    public static int getDPI(Activity activity) {
        DisplayMetrics metrics;
        if (activity != null) {
            metrics = new DisplayMetrics();
        } else {
            return -1;
        }
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(metrics);
            } else {
                return -1;
            }
        } else {
            return -1;
        }

        return (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertDpToPixel(Activity activity, float dp) {
        // Scales dp by DPI/160: 24 dp at 440 DPI is round(66.0) = 66. If getDPI returns -1, the
        // result is round(-0.15) = 0.
        return Math.round(dp * ((float) getDPI(activity) / DisplayMetrics.DENSITY_DEFAULT));
    }
}
