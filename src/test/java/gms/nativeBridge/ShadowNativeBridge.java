package gms.nativeBridge;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the engine's native side of NativeBridge.callback: each callback is queued as
 * "handlerId text".
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    public static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    @Implementation
    protected static void callback(int handlerId, String text) {
        callbacks.add(handlerId + " " + text);
    }
}
