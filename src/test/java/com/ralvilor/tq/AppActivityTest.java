/*
 * Starts AppActivity and checks that the bridge functions it registers answer synchronously with
 * JSON that wraps the version name and code.
 */
package com.ralvilor.tq;

import static org.junit.Assert.assertEquals;

import gms.nativeBridge.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startRegistersBridgeFunctionsThatAnswerFromTheManifest() {
        // setup runs onCreate, which is where the registration happens.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("{\"result\":\"1.0\"}", NativeBridge.call("BuildData_getVersionName", "{}"));
        assertEquals("{\"result\":\"1\"}", NativeBridge.call("BuildData_getVersionCode", "{}"));
    }
}
