/*
 * Declares static native methods, with no Java bodies, that carry Helpshift support and campaign
 * events into the engine's native code. Survey ratings, notification counts and failure reasons
 * travel as plain ints. In tests, a Robolectric shadow replaces each of these methods.
 */
package com.helpshift;

/**
 * Hands Helpshift events to the native engine, which implements these methods.
 */
public class HelpshiftBridge {
    public static native void helpshiftSessionBegan();

    public static native void helpshiftSessionEnded();

    public static native void authenticationFailed(HelpshiftUser user, int reason);

    public static native void newConversationStarted(String message);

    public static native void userRepliedToConversation(String message);

    public static native void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

    public static native void displayAttachmentFile(String filepath);

    public static native void didReceiveNotification(int count);

    public static native void conversationEnded();

    public static native void helpshiftCampaignsSessionBegan();

    public static native void helpshiftCampaignsSessionEnded();
}
