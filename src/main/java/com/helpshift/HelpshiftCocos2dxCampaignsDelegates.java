/*
 * Forwards the campaigns session begin and end callbacks to the matching static HelpshiftBridge
 * methods, adding no logic of its own.
 */
package com.helpshift;

import com.helpshift.campaigns.Campaigns;

class HelpshiftCocos2dxCampaignsDelegates implements Campaigns.Delegate {

    private static final String TAG = "Helpshift_CocosCampaignsDeleg";

    public void sessionBegan() {
        HelpshiftBridge.helpshiftCampaignsSessionBegan();
    }

    public void sessionEnded() {
        HelpshiftBridge.helpshiftCampaignsSessionEnded();
    }

}
