package gms.nativeBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ralvilor.tq.AppActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class)
public class NativeBridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        ShadowNativeBridge.callbacks.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void unknownNamesAndUnparsableParamsGiveAnEmptyObject() {
        assertEquals("{}", NativeBridge.call("NoSuchFunction", "{}"));
        assertEquals("{}", NativeBridge.call("BuildData_getVersionName", "not json"));
    }

    @Test
    public void callWithPreparePreparesALooperOnAThreadWithoutOne() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // The second call finds the Looper that the first prepared.
        Thread engine = new Thread(() -> answer.set((Looper.myLooper() == null)
                + NativeBridge.callWithPrepare("BuildData_getVersionName", "{}")
                + NativeBridge.callWithPrepare("BuildData_getVersionCode", "{}")));
        engine.start();
        engine.join(5000);
        assertEquals("true{\"result\":\"1.0\"}{\"result\":\"1\"}", answer.get());
    }

    @Test
    public void callAsyncHandsTheResultToCallbackAndUnknownNamesCallNothingBack() throws Exception {
        NativeBridge.registerAsyncFunction("echo", (params, callback) -> callback.call(params));

        NativeBridge.callAsync("NoSuchFunction", "{}", 6);
        NativeBridge.callAsync("echo", "{\"a\":1}", 7);

        assertEquals("7 {\"a\":1}", ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS));
        assertNull(ShadowNativeBridge.callbacks.poll());
    }

    @Test
    public void clipboardSetCopiesTheValueAndWithoutOneCopiesNothing() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        assertEquals("{}", NativeBridge.call("Clipboard_set", "{}"));
        assertFalse(clipboard.hasPrimaryClip());

        assertEquals("{}", NativeBridge.call("Clipboard_set", "{\"value\":\"code 123\"}"));
        assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
