// Stand-in for the Helpshift SDK's campaigns entry point (SDK not served here): the delegate it calls.
package com.helpshift.campaigns;

public class Campaigns {
    public interface Delegate {
        void sessionBegan();

        void sessionEnded();
    }
}
