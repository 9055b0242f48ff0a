// Stand-in for the Helpshift SDK's support entry point (SDK not served here): the delegate it calls.
package com.helpshift.support;

import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public class Support {
    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String message);

        void conversationEnded();

        void userRepliedToConversation(String message);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File file);

        void didReceiveNotification(int newMessagesCount);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }
}
