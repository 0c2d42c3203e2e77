/*
 * Wraps a parcelled device event by handing the Parcel to one of two platform event classes,
 * chosen by whether the device runs Android 11 or later; only the field for the running version is
 * set, and the other stays null.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.addon.version.BuildVersion;

/**
 * Aidl device event wrapper supports android R and Q.
 */
public class DeviceEvent implements Parcelable {
    private com.oplus.eventhub.sdk.aidl.DeviceEvent oplusEvent;
    private com.coloros.eventhub.sdk.aidl.DeviceEvent oppoEvent;

    /**
     * Constructor.
     *
     * @param in parcel
     */
    public DeviceEvent(Parcel in) {
        // The same version check decides which field later code can use, so the constructor never
        // sets both fields.
        if (BuildVersion.isAndroid11OrLater()) {
            oplusEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(in);
        } else {
            oppoEvent = new com.coloros.eventhub.sdk.aidl.DeviceEvent(in);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {

        @Override
        public DeviceEvent createFromParcel(Parcel in) {
            return new DeviceEvent(in);
        }

        @Override
        public DeviceEvent[] newArray(int size) {
            return new DeviceEvent[size];
        }
    };
}
