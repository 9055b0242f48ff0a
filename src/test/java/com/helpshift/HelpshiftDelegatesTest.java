/*
 * Checks that the Helpshift delegate objects pass each support and campaign event on to
 * HelpshiftBridge with its values, reading what arrived from the shadow's event list. It also
 * checks that attachment files reach the bridge only when their extension is among the supported
 * formats.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;

import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHelpshiftBridge.class)
public class HelpshiftDelegatesTest {
    @Before
    public void clear() {
        // The shadow's list is static, so without this the events of an earlier test would show up
        // in the next.
        ShadowHelpshiftBridge.events.clear();
    }

    @Test
    public void supportEventsReachTheBridgeWithTheirValues() {
        HelpshiftCocos2dxDelegates delegates = new HelpshiftCocos2dxDelegates();
        delegates.sessionBegan();
        // The reason enum reaches the bridge as an int, and INVALID_AUTH_TOKEN is expected to
        // arrive as 1.
        delegates.authenticationFailed(new HelpshiftUser(), AuthenticationFailureReason.INVALID_AUTH_TOKEN);
        delegates.newConversationStarted("hi");
        delegates.userRepliedToConversation("thanks");
        delegates.userCompletedCustomerSatisfactionSurvey(4, "good");
        delegates.didReceiveNotification(3);
        delegates.conversationEnded();
        delegates.sessionEnded();

        // The lists are compared in order, so the events must reach the bridge in the same order
        // the delegate methods were called.
        assertEquals(Arrays.asList("sessionBegan", "authenticationFailed 1", "newConversationStarted hi",
                "userRepliedToConversation thanks", "survey 4 good", "didReceiveNotification 3",
                "conversationEnded", "sessionEnded"), ShadowHelpshiftBridge.events);
    }

    @Test
    public void campaignSessionsReachTheBridge() {
        HelpshiftCocos2dxCampaignsDelegates delegates = new HelpshiftCocos2dxCampaignsDelegates();
        delegates.sessionBegan();
        delegates.sessionEnded();

        assertEquals(Arrays.asList("campaignsSessionBegan", "campaignsSessionEnded"), ShadowHelpshiftBridge.events);
    }

    @Test
    public void onlyAttachmentsWithASupportedExtensionAreDisplayed() {
        HelpshiftCocos2dxDelegates delegates = new HelpshiftCocos2dxDelegates();
        // Before any formats are set, nothing is displayed.
        delegates.displayAttachmentFile(new File("/data/files", "early.pdf"));
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(new String[] {"pdf", "png"});
        // Null and then an empty array come after pdf and png, yet pdf and png files are still
        // displayed below, so neither clears the formats already set.
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(null);
        HelpshiftCocos2dxDelegates.setSupportedFileFormats(new String[0]);

        // Only the last extension counts and case matters: report.final.pdf and shot.png are
        // displayed, photo.PNG is not, .pdf and pdf are not, and notes.txt is not a listed format.
        for (String name : new String[] {"report.final.pdf", "photo.PNG", ".pdf", "pdf", "notes.txt", "shot.png"}) {
            delegates.displayAttachmentFile(new File("/data/files", name));
        }

        assertEquals(Arrays.asList("displayAttachmentFile /data/files/report.final.pdf",
                "displayAttachmentFile /data/files/shot.png"), ShadowHelpshiftBridge.events);
    }
}
