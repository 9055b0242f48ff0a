/*
 * Gives campaigns shown in a WebView a shared way to tag their conversion events with Localytics.
 * Subclasses supply the event name and any extra attributes. tagCampaignEvent merges these with
 * schema version attributes, tags the event through the delegate and then asks it to upload. The
 * local creative URI and the WebView attribute map are kept here for subclasses to fill and for
 * callers to read.
 */
package com.localytics.android;

import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Class containing the shared information for any Campaigns that can load via a WebView.
 */
/* package */abstract class WebViewCampaign extends Campaign
{
    /**
     * May stay null; getCreativeFilePath hands it back as is, so callers must handle null.
     */
    @Nullable protected Uri localCreativeUri;

    /**
     * Nothing in this class assigns it, so getWebViewAttributes returns null until a subclass sets
     * it.
     */
    protected Map<String, String> webViewAttributes;

    @Nullable
    public Uri getCreativeFilePath()
    {
        return this.localCreativeUri;
    }

    @NonNull
    protected abstract String getConversionEventName();

    @NonNull
    protected abstract Map<String, String> getExtraCampaignEventAttributes(@NonNull final String campaignEvent);

    protected Map<String, String> getWebViewAttributes()
    {
        return this.webViewAttributes;
    }

    /**
     * Execute tagging the campaign event.
     *
     * @param localyticsDelegate Delegate to call the tagEvent method on.
     * @param campaignEvent      The campaign event to tag.
     */
    /* package */void tagCampaignEvent(@NonNull final LocalyticsDelegate localyticsDelegate, @NonNull final String campaignEvent)
    {
        try
        {
            final Map<String, String> attributesDictionary = new HashMap<>();
            attributesDictionary.put("Schema Version - Client", String.valueOf(5));

            // A server schema version of 0 counts as absent and the key is left out; a version of
            // 3 adds "Schema Version - Server" = "3".
            if (this.getSchemaVersion() != 0)
            {
                attributesDictionary.put("Schema Version - Server", Long.toString(this.getSchemaVersion()));
            }

            // The extra keys are added after the schema keys, so a subclass key with the same name
            // replaces a schema value.
            final Map<String, String> extraAttributes = this.getExtraCampaignEventAttributes(campaignEvent);
            attributesDictionary.putAll(extraAttributes);

            localyticsDelegate.tagEvent(this.getConversionEventName(), attributesDictionary);
            // The upload is requested right after tagging; if tagEvent throws, no upload is
            // requested.
            localyticsDelegate.upload();

            if (localyticsDelegate.isLoggingEnabled())
            {
                final StringBuilder attributesStringBuilder = new StringBuilder();
                for (final Map.Entry<String, String> attribute : attributesDictionary.entrySet())
                {
                    attributesStringBuilder.append(" Key = ").append(attribute.getKey()).append(", Value = ").append(attribute.getValue());
                }

                Localytics.Log.v(String.format("Marketing event tagged successfully.\n   Attributes Dictionary = \n%s", attributesStringBuilder.toString()));
            }
        }
        catch (Exception e)
        {
            // Any exception, from the subclass hooks or from the delegate, is logged with the
            // event name and swallowed, so callers never see a failure.
            Localytics.Log.e(String.format("Failed to tag marketing action: %s", campaignEvent), e);
        }
    }

    protected WebViewCampaign(final Builder<?> builder)
    {
        super(builder);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, final int flags)
    {
        // Adds nothing of its own, so the Parcel constructor below reads back only what Campaign
        // wrote, in the same order.
        super.writeToParcel(out, flags);
    }

    protected WebViewCampaign(@NonNull final Parcel in)
    {
        super(in);
    }
}
