/*
 * A static registry that lets callers invoke Java functions by name, with parameters and results
 * passed as JSON text. Functions are registered under a string name in one of two maps shared by
 * every caller. call returns the result synchronously as a string, while callAsync hands the
 * result to the native callback tagged with the caller's handlerId. A name must be registered
 * before it is called, and registering an existing name replaces the earlier function.
 */
package gms.nativeBridge;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeBridge
{
    static Map<String, NativeFunction> nameToFunction = new HashMap<>();
    static Map<String, AsyncNativeFunction> nameToAsyncFunction = new HashMap<>();

    public static void registerFunction(String name, NativeFunction function)
    {
        nameToFunction.put(name, function);
    }

    public static void registerAsyncFunction(String name, AsyncNativeFunction function)
    {
        nameToAsyncFunction.put(name, function);
    }

    /**
     * Any failure returns "{}": an unknown name, paramsText that is not a JSON object, or an
     * exception thrown inside the function. A function returning null also ends here, as the
     * NullPointerException is caught.
     */
    public static String call(String name, String paramsText)
    {
        if (nameToFunction.containsKey(name)) {
            NativeFunction nativeFunction = nameToFunction.get(name);
            try {
                JSONObject params = new JSONObject(paramsText);
                JSONObject result = nativeFunction.call(params);
                return result.toString();
            } catch (Exception e) {
                System.out.println(name);
                System.out.println(e.getMessage());
            }
        }
        return "{}";
    }

    public static String callWithPrepare(String name, String paramsText)
    {
        // Looper.prepare throws if the thread already has a Looper, so it runs only for threads
        // without one. This lets registered functions that need a Looper run on plain threads.
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }
        return call(name, paramsText);
    }

    /**
     * Nothing is returned and no callback fires when the name is unknown or parsing fails. The
     * callback runs on whatever thread the function invokes it from.
     */
    public static void callAsync(String name, String paramsText, int handlerId)
    {
        if (nameToAsyncFunction.containsKey(name))
        {
            AsyncNativeFunction nativeFunction = nameToAsyncFunction.get(name);
            try
            {
                JSONObject params = new JSONObject(paramsText);
                nativeFunction.call(params, (result) -> {
                    callback(handlerId, result.toString());
                });
            }
            catch (Exception e)
            {
                System.out.println(name);
                System.out.println(e.getMessage());
            }
        }
    }

    public static native void callback(int handlerId, String text);

    @FunctionalInterface
    public interface NativeFunction
    {
        JSONObject call(JSONObject params);
    }

    @FunctionalInterface
    public interface AsyncNativeFunction
    {
        void call(JSONObject params, NativeFunctionCallback callback);
    }

    @FunctionalInterface
    public interface NativeFunctionCallback
    {
        void call(JSONObject result);
    }
}
