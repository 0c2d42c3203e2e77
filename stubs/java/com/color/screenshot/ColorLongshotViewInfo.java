package com.color.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the device framework's long screenshot view info (com.color), which only the vendor's
 * system has: it carries no data here, so its parcel form is empty.
 */
public class ColorLongshotViewInfo implements Parcelable {
    public ColorLongshotViewInfo() {
    }

    public ColorLongshotViewInfo(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
