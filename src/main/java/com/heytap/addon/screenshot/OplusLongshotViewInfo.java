/*
 * Holds long-screenshot view information as either the Android 11 or later platform object or the
 * older color one, picked by BuildVersion at construction. It can be built empty or from a Parcel,
 * and parcelling forwards to the wrapped object. A wrapper written on one side and read through
 * CREATOR on the other therefore carries the wrapped data through, as long as both sides take the
 * same version branch.
 */
package com.heytap.addon.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.color.screenshot.ColorLongshotViewInfo;
import com.heytap.addon.version.BuildVersion;

/** Store long shot view information.
 * support androidR and androidQ.
 * */
public class OplusLongshotViewInfo implements Parcelable {

    private ColorLongshotViewInfo colorInfo;
    private com.oplus.screenshot.OplusLongshotViewInfo oplusInfo;

    /**
     * Create an OplusLongshotViewInfo.
     */
    public OplusLongshotViewInfo() {
        if (BuildVersion.isAndroid11OrLater()) {
            oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo();
        } else {
            colorInfo = new ColorLongshotViewInfo();
        }
    }

    /** Create a OplusLongshotViewInfo by a Parcel.
     *
     * @param parcel the Parcel that is holding the LongshotViewInfo.
     */
    public OplusLongshotViewInfo(Parcel parcel) {
        if (BuildVersion.isAndroid11OrLater()) {
            oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo(parcel);
        } else {
            colorInfo = new ColorLongshotViewInfo(parcel);
        }
    }

    @Override
    public int describeContents() {
        if (BuildVersion.isAndroid11OrLater()) {
            return oplusInfo.describeContents();
        }
        return colorInfo.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        if (BuildVersion.isAndroid11OrLater()) {
            oplusInfo.writeToParcel(parcel, flag);
        } else {
            colorInfo.writeToParcel(parcel, flag);
        }
    }

    public static final Creator<OplusLongshotViewInfo> CREATOR =
            new Creator<OplusLongshotViewInfo>() {
                @Override
                public OplusLongshotViewInfo createFromParcel(Parcel parcel) {
                    // Goes through the Parcel constructor, so the version check picks the wrapped
                    // type again on the reading side.
                    return new com.heytap.addon.screenshot.OplusLongshotViewInfo(parcel);
                }

                @Override
                public OplusLongshotViewInfo[] newArray(int count) {
                    // Returns an array whose slots are all null, as Java fills new object arrays.
                    return new OplusLongshotViewInfo[count];
                }
            };
}
