package com.oplus.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the device framework's long screenshot view info (com.oplus), which only the vendor's
 * system has: it carries no data here, so its parcel form is empty.
 */
public class OplusLongshotViewInfo implements Parcelable {
    public OplusLongshotViewInfo() {
    }

    public OplusLongshotViewInfo(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
