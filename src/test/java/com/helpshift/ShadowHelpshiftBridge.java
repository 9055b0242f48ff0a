/*
 * Replaces HelpshiftBridge's native methods under Robolectric with static methods that each append
 * one string per call to a shared list, so tests can compare the exact sequence of events and
 * their values. A test must name this class in its shadows config for the swap to happen.
 */
package com.helpshift;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the engine's native side of HelpshiftBridge: records each event with its values. */
@Implements(HelpshiftBridge.class)
public class ShadowHelpshiftBridge {
    /**
     * Static and shared by all calls; tests clear it before each run and read it afterwards.
     */
    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void helpshiftSessionBegan() {
        events.add("sessionBegan");
    }

    @Implementation
    protected static void helpshiftSessionEnded() {
        events.add("sessionEnded");
    }

    @Implementation
    protected static void authenticationFailed(HelpshiftUser user, int reason) {
        // The user object is dropped, and only the reason number is recorded.
        events.add("authenticationFailed " + reason);
    }

    @Implementation
    protected static void newConversationStarted(String message) {
        events.add("newConversationStarted " + message);
    }

    @Implementation
    protected static void userRepliedToConversation(String message) {
        events.add("userRepliedToConversation " + message);
    }

    @Implementation
    protected static void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
        // Recorded under the short name survey, followed by the rating and the feedback.
        events.add("survey " + rating + " " + feedback);
    }

    @Implementation
    protected static void displayAttachmentFile(String filepath) {
        events.add("displayAttachmentFile " + filepath);
    }

    @Implementation
    protected static void didReceiveNotification(int count) {
        events.add("didReceiveNotification " + count);
    }

    @Implementation
    protected static void conversationEnded() {
        events.add("conversationEnded");
    }

    @Implementation
    protected static void helpshiftCampaignsSessionBegan() {
        // Campaign session events get their own names so they cannot be mistaken for support
        // sessions.
        events.add("campaignsSessionBegan");
    }

    @Implementation
    protected static void helpshiftCampaignsSessionEnded() {
        events.add("campaignsSessionEnded");
    }
}
