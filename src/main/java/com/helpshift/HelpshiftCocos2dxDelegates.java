/*
 * Receives the support SDK callbacks and passes each one to a static HelpshiftBridge method,
 * mostly unchanged. Two callbacks differ. Authentication failures pass the reason's getValue()
 * rather than the reason object. Attachment files are forwarded only when their extension is in a
 * static set filled by setSupportedFileFormats, so that setter must run first or no attachment
 * reaches the bridge.
 */
package com.helpshift;

import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.Support;
import com.helpshift.util.HSLogger;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class HelpshiftCocos2dxDelegates implements Support.Delegate {

    private static final String TAG = "Helpshift_CocosDeleg";
    /**
     * Stays empty until setSupportedFileFormats gets a non-empty array. It holds extensions without
     * the dot, and lookups are case-sensitive.
     */
    static HashSet<String> supportedFileFormats = new HashSet<String>();

    public static void setSupportedFileFormats(String[] filetypes) {
        HSLogger.d(TAG, "Setting supported file formats to : " + Arrays.toString(filetypes));
        // A null or empty array leaves the previous set in place rather than clearing it.
        if (filetypes != null && filetypes.length > 0) {
            supportedFileFormats = new HashSet<String>(Arrays.asList(filetypes));
        }
    }

    public void sessionBegan() {
        HelpshiftBridge.helpshiftSessionBegan();
    }

    public void authenticationFailed(final HelpshiftUser user, AuthenticationFailureReason reason) {
        HelpshiftBridge.authenticationFailed(user, reason.getValue());
    }

    public void sessionEnded() {
        HelpshiftBridge.helpshiftSessionEnded();
    }

    public void newConversationStarted(String message) {
        HelpshiftBridge.newConversationStarted(message);
    }

    public void userRepliedToConversation(String message) {
        HelpshiftBridge.userRepliedToConversation(message);
    }

    public void userCompletedCustomerSatisfactionSurvey(final int rating, final String feedback) {
        HelpshiftBridge.userCompletedCustomerSatisfactionSurvey(rating, feedback);
    }

    public void displayAttachmentFile(File file) {
        String filepath = file.getAbsolutePath();
        String filename = file.getName();
        String extension = null;
        // Index 0 means a leading-dot name such as ".nomedia", which counts as having no
        // extension. "notes.txt" gives "txt", and "report.PDF" gives "PDF", which will not match a
        // stored "pdf".
        if (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".") != 0) {
            extension = filename.substring(filename.lastIndexOf(".") + 1);
        }
        if (extension != null && supportedFileFormats.contains(extension)) {
            HelpshiftBridge.displayAttachmentFile(filepath);
        }
    }

    public void didReceiveNotification(int count) {
        HelpshiftBridge.didReceiveNotification(count);
    }

    public void conversationEnded() {
        HelpshiftBridge.conversationEnded();
    }
}
