/*
 * Checks how a WebViewCampaign tags its conversion event through a LocalyticsDelegate. The event
 * name and extra attributes come from a small subclass, and the schema version set on the builder
 * is added as an attribute. A successful tag is followed by an upload, while a throwing tag is
 * logged instead. The schema version also survives a round trip through a Parcel.
 */
package com.localytics.android;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewCampaignTest {
    /** A campaign as the SDK makes one. */
    static class TestCampaign extends WebViewCampaign {
        /**
         * Passing itself as the type argument lets setSchemaVersion return this Builder, so the
         * result can be handed straight to the constructor.
         */
        static class Builder extends Campaign.Builder<Builder> {
        }

        TestCampaign(Builder builder) {
            super(builder);
        }

        /**
         * Used by the parcel test to rebuild a campaign from data that was just written.
         */
        TestCampaign(Parcel in) {
            super(in);
        }

        @Override
        protected String getConversionEventName() {
            return "Test Converted";
        }

        @Override
        protected Map<String, String> getExtraCampaignEventAttributes(String campaignEvent) {
            // Merged last, so it replaces the campaign's own value for the same key.
            return campaignEvent.equals("dismiss") ? Map.of("Action", campaignEvent, "Schema Version - Client", "6")
                    : Map.of("Action", campaignEvent);
        }
    }

    /** Records what the campaign asks of the SDK; fails tagEvent when told to. */
    static class RecordingDelegate implements LocalyticsDelegate {
        final List<String> calls = new ArrayList<>();
        boolean fail;

        @Override
        public void tagEvent(String event, Map<String, String> attributes) {
            if (fail) {
                throw new IllegalStateException("no session");
            }
            // Copying into a TreeMap sorts the keys, so the recorded string does not depend on map
            // order.
            calls.add(event + " " + new TreeMap<>(attributes));
        }

        @Override
        public void upload() {
            calls.add("upload");
        }

        @Override
        public boolean isLoggingEnabled() {
            return true;
        }
    }

    @Test
    public void tagsTheConversionEventWithSchemaAndExtraAttributesThenUploads() {
        RecordingDelegate delegate = new RecordingDelegate();
        // Schema version 3 shows up as Schema Version - Server=3 next to the client value of 5.
        // The dismiss campaign sets no version and gets no server key, while its extra attributes
        // turn client 5 into 6.
        new TestCampaign(new TestCampaign.Builder().setSchemaVersion(3)).tagCampaignEvent(delegate, "click");
        new TestCampaign(new TestCampaign.Builder()).tagCampaignEvent(delegate, "dismiss");

        assertEquals(List.of(
                "Test Converted {Action=click, Schema Version - Client=5, Schema Version - Server=3}", "upload",
                "Test Converted {Action=dismiss, Schema Version - Client=6}", "upload"), delegate.calls);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("Localytics").get(0).type);
    }

    @Test
    public void aFailureIsLoggedAndNothingIsUploaded() {
        RecordingDelegate delegate = new RecordingDelegate();
        delegate.fail = true;
        new TestCampaign(new TestCampaign.Builder()).tagCampaignEvent(delegate, "click");

        // The failing tag throws before anything is recorded, and no upload follows it.
        assertEquals(List.of(), delegate.calls);
        assertEquals("Failed to tag marketing action: click", ShadowLog.getLogsForTag("Localytics").get(0).msg);
    }

    @Test
    public void theParcelKeepsTheSchemaVersion() {
        Parcel parcel = Parcel.obtain();
        new TestCampaign(new TestCampaign.Builder().setSchemaVersion(9)).writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads what was just written.
        parcel.setDataPosition(0);

        assertEquals(9, new TestCampaign(parcel).getSchemaVersion());
    }
}
