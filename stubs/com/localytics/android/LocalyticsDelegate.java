// Stand-in for the Localytics SDK's delegate (SDK not served here): what a campaign calls.
package com.localytics.android;

import java.util.Map;

interface LocalyticsDelegate {
    void tagEvent(String event, Map<String, String> attributes);

    void upload();

    boolean isLoggingEnabled();
}
