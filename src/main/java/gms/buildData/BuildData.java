/*
 * Registers two bridge functions that report the app's version name and version code, each as a
 * string under "result".
 */
package gms.buildData;

import android.app.Activity;

import gms.nativeBridge.NativeBridge;

import org.json.JSONObject;

public class BuildData {
    public static void init(Activity activity){
        NativeBridge.registerFunction("BuildData_getVersionName", (params)->{
            JSONObject object = new JSONObject();
            try {
                // String.valueOf turns a null versionName into the text "null"; if the package
                // lookup throws, the returned object has no result key.
                String version = String.valueOf( activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0 ).versionName);
                object.put("result", version);
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("BuildData_getVersionCode", (params)->{
            JSONObject object = new JSONObject();
            try {
                // The int code is sent as text, so 42 becomes "42".
                String version = String.valueOf( activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0 ).versionCode);
                object.put("result", version);
            } catch (Exception ignored) {}
            return object;
        });
    }
}
