/*
 * Carries a zoom window's position, size, bounds, rotation, visible and minimized flags, labels
 * and an extras Bundle between processes. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order, since a Parcel stores no field names. CREATOR reaches the
 * protected constructor for the reading side.
 */
package com.heytap.addon.zoomwindow;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Zoom window information that can be sent through a Parcel.
 */
public class OplusZoomWindowInfo implements Parcelable {

    public int positionX;
    public int positionY;
    public int windowWidth;
    public int windowHeight;
    public Rect bounds;
    public int rotation;
    public boolean visible;
    public String title;
    public String packageName;
    public boolean minimized;
    public String tag;
    public Bundle extras;

    public OplusZoomWindowInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is bounds, rotation, visible, title, packageName, width, height, minimized,
        // tag, positionX, positionY, extras; it differs from the declaration order and must match
        // the reader.
        dest.writeParcelable(bounds, flags);
        dest.writeInt(rotation);
        // Booleans travel as one byte, 1 or 0, and the reader takes any nonzero byte as true.
        dest.writeByte(visible ? (byte)1 : (byte)0);
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeInt(windowWidth);
        dest.writeInt(windowHeight);
        dest.writeByte(minimized ? (byte)1 : (byte)0);
        dest.writeString(tag);
        dest.writeInt(positionX);
        dest.writeInt(positionY);
        dest.writeBundle(extras);
    }

    /**
     * used to unpack zoomWindowInfo structured information in serialized form.
     */
    protected OplusZoomWindowInfo(Parcel parcel) {
        // Reading with Rect's class loader lets the framework class be found; a null bounds that
        // was written out reads back as null.
        bounds = parcel.readParcelable(Rect.class.getClassLoader());
        rotation = parcel.readInt();
        visible = parcel.readByte() != 0x00;
        title = parcel.readString();
        packageName = parcel.readString();
        windowWidth = parcel.readInt();
        windowHeight = parcel.readInt();
        minimized = parcel.readByte() != 0x00;
        tag = parcel.readString();
        positionX = parcel.readInt();
        positionY = parcel.readInt();
        extras = parcel.readBundle();
    }

    public static final Parcelable.Creator<OplusZoomWindowInfo> CREATOR
            = new Parcelable.Creator<OplusZoomWindowInfo>() {
        @Override
        public OplusZoomWindowInfo createFromParcel(Parcel parcel) {
            return new OplusZoomWindowInfo(parcel);
        }

        @Override
        public OplusZoomWindowInfo[] newArray(int size) {
            return new OplusZoomWindowInfo[size];
        }
    };

}
