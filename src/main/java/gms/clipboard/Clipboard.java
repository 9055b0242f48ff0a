/*
 * Registers a bridge function that copies the "value" parameter to the system clipboard as plain
 * text. It returns an empty JSON object whether or not the copy worked.
 */
package gms.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import gms.nativeBridge.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class Clipboard {
    public static void init(Activity activity){
        NativeBridge.registerFunction("Clipboard_set", (params)->{
            JSONObject object = new JSONObject();
            try {
                // A missing "value" throws JSONException, and a missing clipboard service gives a
                // NullPointerException; both are printed, and the call still returns the empty
                // object.
                String value = params.getString("value");
                ClipData clip = ClipData.newPlainText("GMS", value);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
            return object;
        });
    }
}
