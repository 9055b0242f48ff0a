/*
 * Sets up a fake device through Robolectric shadows, starts AppActivity so DeviceInfo registers
 * its bridge functions, then calls those functions by name and compares the JSON they return. It
 * covers memory and storage, device and locale strings, the advertising id with and without Play
 * services, the notch side and size, and dpi conversions.
 */
package gms.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralvilor.tq.AppActivity;

import gms.nativeBridge.NativeBridge;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * The Robolectric application context whose system services the tests configure before start.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts AppActivity and waits for the advertising id lookup that it starts. */
    private static AppActivity start() throws InterruptedException {
        // Takes a snapshot of the live threads, then joins each thread that appeared during setup,
        // for up to 5 seconds each, so background work has finished before results are read.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
        return activity;
    }

    private static String result(String name) {
        // Calls the named function with empty params and returns its JSON answer.
        return NativeBridge.call(name, "{}");
    }

    @Test
    public void memoryAndStorageInMegabytes() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MB total with 1000 MB available is expected to report 3096 MB used.
        memory.totalMem = 4096L * 1024 * 1024;
        memory.availMem = 1000L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // ShadowStatFs uses 4096-byte blocks, so 2560 available blocks are exactly 10 MB, the
        // expected free space; the 5000 free blocks would give about 19.5 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 5000, 2560);
        start();

        assertEquals("{\"result\":4096}", result("DeviceInfo_getDeviceRam"));
        assertEquals("{\"result\":3096}", result("DeviceInfo_getUsedRam"));
        assertEquals("{\"result\":10}", result("DeviceInfo_getFreeSpace"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceDescriptionFromTheDevice() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        ShadowBuild.setVersionRelease("15");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so the old one is kept and restored in finally;
        // GMT+05:30 is expected to come back as +0530.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            start();
            // Manufacturer and model are joined with one space.
            assertEquals("{\"result\":\"Acme X1\"}", result("DeviceInfo_getModel"));
            assertEquals("{\"result\":\"15\"}", result("DeviceInfo_getSystemVersion"));
            assertEquals("{\"result\":\"fr_CA\"}", result("DeviceInfo_getLocale"));
            assertEquals("{\"result\":\"CA\"}", result("DeviceInfo_getCountryCode"));
            assertEquals("{\"result\":\"fr\"}", result("DeviceInfo_getLanguageCode"));
            assertEquals("{\"result\":\"Carrier One\"}", result("DeviceInfo_getCarrierName"));
            assertEquals("{\"result\":\"+0530\"}", result("DeviceInfo_getTimeZone"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void advertisingIdFromPlayServicesAndEmptyWhileTrackingIsLimited() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The Play services package is installed so the advertising id lookup can succeed.
        shadowOf(context.getPackageManager()).installPackage(playServices);
        start();
        // Reads the id directly to learn what value the bridge should report.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertNotEquals("", id);
        assertEquals("{\"result\":\"" + id + "\"}", result("DeviceInfo_getIDFA"));

        // With limited ad tracking set, a fresh start reports an empty id.
        Settings.Secure.putInt(context.getContentResolver(), AdvertisingIdClient.LIMIT_AD_TRACKING, 1);
        start();
        assertEquals("{\"result\":\"\"}", result("DeviceInfo_getIDFA"));
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
        start();
        assertEquals("{\"result\":\"\"}", result("DeviceInfo_getIDFA"));
    }

    @Test
    public void notchIsLeftOnlyInLandscapeWithARotation() throws Exception {
        // Only landscape together with a non-zero rotation counts as notch left: ROTATION_90 in
        // portrait gives false, landscape with 90 gives true, and landscape with 0 gives false.
        start();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_90);
        assertEquals("{\"result\":false}", result("DeviceInfo_isNotchLeft"));

        RuntimeEnvironment.setQualifiers("land");
        assertEquals("{\"result\":true}", result("DeviceInfo_isNotchLeft"));

        display.setRotation(Surface.ROTATION_0);
        assertEquals("{\"result\":false}", result("DeviceInfo_isNotchLeft"));
    }

    @Test
    public void notchSizeIsTheStatusBarOnlyWhenTallerThan24dpPlus2px() throws Exception {
        start();
        // The status bar is 24px; at 148 dpi 24dp + 2px is 24px, at 140 dpi 23px.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDensity(0.925f);
        assertEquals("{\"result\":0}", result("DeviceInfo_notchSize"));

        // Now the 24px bar exceeds the 23px threshold, so its full height is reported.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDensity(0.875f);
        assertEquals("{\"result\":24}", result("DeviceInfo_notchSize"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpiAndPixelsFromTheDisplay() throws Exception {
        // xhdpi means 320 dpi, twice the 160 baseline, so 24 dp converts to 48 px; with no
        // activity, getDPI gives -1.
        AppActivity activity = start();
        assertEquals(320, DeviceInfo.getDPI(activity));
        assertEquals(48, DeviceInfo.convertDpToPixel(activity, 24));
        assertEquals(-1, DeviceInfo.getDPI(null));
    }
}
