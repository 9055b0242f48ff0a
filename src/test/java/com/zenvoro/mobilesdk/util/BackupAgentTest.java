/*
 * Builds the app's backup agent and inspects, by reflection, the helpers its dispatcher holds. The
 * preferences file named by the manifest metadata gets one helper, and with the metadata gone
 * there is none.
 */
package com.zenvoro.mobilesdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.os.Bundle;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {
    private static Map<String, BackupHelper> helpersOfNewAgent() {
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // Reads the dispatcher's private mHelpers map, which is keyed by helper name, through
        // ReflectionHelpers.
        return ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
    }

    @Test
    public void backsUpThePreferencesFileThatTheManifestNames() {
        Map<String, BackupHelper> helpers = helpersOfNewAgent();

        assertEquals("[zenvoro_game_prefs]", helpers.keySet().toString());
        // The helper under zenvoro_game_prefs backs up the single file Cocos2dxPrefsFile.
        assertArrayEquals(new String[] {"Cocos2dxPrefsFile"},
                ReflectionHelpers.getField(helpers.get("zenvoro_game_prefs"), "mPrefGroups"));
    }

    @Test
    public void addsNoHelperWithoutTheMetaData() {
        // Swaps the installed package's metadata for an empty Bundle before the agent is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ralvilor.tq").applicationInfo.metaData = new Bundle();

        assertEquals(0, helpersOfNewAgent().size());
    }
}
