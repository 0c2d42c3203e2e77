/*
 * Wraps an event request config so that one class can cross process boundaries on Android 10 and
 * on 11 or later. The constructor reads the Parcel into the platform config for the running
 * version, and writeToParcel and describeContents forward to that same object. Each call repeats
 * the version check, which gives the same answer for the whole process, so each call finds the
 * field the constructor filled.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.addon.version.BuildVersion;

/**
 * Aidl config wrapper supports android R and Q.
 */
public class EventRequestConfig implements Parcelable {
    private com.oplus.eventhub.sdk.aidl.EventRequestConfig oplusConfig;
    private com.coloros.eventhub.sdk.aidl.EventRequestConfig oppoConfig;

    /**
     * Constructor.
     *
     * @param in parcel
     */
    public EventRequestConfig(Parcel in) {
        if (BuildVersion.isAndroid11OrLater()) {
            oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(in);
        } else {
            oppoConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(in);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing of the wrapper's own is written, so the parcel layout is exactly that of the
        // wrapped config.
        if (BuildVersion.isAndroid11OrLater()) {
            oplusConfig.writeToParcel(dest, flags);
        } else {
            oppoConfig.writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        if (BuildVersion.isAndroid11OrLater()) {
            return oplusConfig.describeContents();
        }
        return oppoConfig.describeContents();
    }

    public static final Creator<EventRequestConfig> CREATOR = new Creator<EventRequestConfig>() {

        @Override
        public EventRequestConfig createFromParcel(Parcel in) {
            return new EventRequestConfig(in);
        }

        @Override
        public EventRequestConfig[] newArray(int size) {
            return new EventRequestConfig[size];
        }
    };
}
