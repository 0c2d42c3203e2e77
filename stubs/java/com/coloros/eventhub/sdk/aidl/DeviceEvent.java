package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the device framework's event hub DeviceEvent (com.coloros), which only the vendor's system
 * has: it carries no data here, so its parcel form is empty.
 */
public class DeviceEvent implements Parcelable {
    public DeviceEvent(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
