// Stand-in for the Localytics SDK's campaign base class (SDK not served here): the schema version,
// set by a builder and kept through a Parcel.
package com.localytics.android;

import android.os.Parcel;
import android.os.Parcelable;

abstract class Campaign implements Parcelable {
    private final long schemaVersion;

    static class Builder<T extends Builder<T>> {
        long schemaVersion;

        @SuppressWarnings("unchecked")
        T setSchemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return (T) this;
        }
    }

    Campaign(Builder<?> builder) {
        schemaVersion = builder.schemaVersion;
    }

    Campaign(Parcel in) {
        schemaVersion = in.readLong();
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(schemaVersion);
    }
}
