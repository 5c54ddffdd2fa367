package com.gallavik.xdrop;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallavik.trans.found.widi.Ssid;

/**
 * Shared creator whose index says which type it rebuilds. Index 13 is {@link Ssid}: the parcel
 * holds the byte count followed by the byte array.
 */
public final class IndexedCreator implements Parcelable.Creator {
    public final int index;

    public IndexedCreator(int index) {
        this.index = index;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (this.index) {
            case 13: {
                Ssid ssid = new Ssid();
                int length = in.readInt();
                byte[] bytes = in.createByteArray();
                if (bytes != null) {
                    ssid.ssidBytes.write(bytes, 0, Math.min(Math.max(length, 0), bytes.length));
                }
                return ssid;
            }
            default:
                throw new IllegalStateException("unknown creator index " + this.index);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.index) {
            case 13:
                return new Ssid[size];
            default:
                return new Object[size];
        }
    }
}
