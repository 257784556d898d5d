/*
 * Base of the Parcelable configurations, writing its single verbose flag first as 1 or 0. A
 * subclass that adds fields must call super.writeToParcel before writing its own, and must read
 * that int first when restoring.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the configurations: holds the one flag the subclass passes up, parcelled first
 * as an int (1 for true).
 */
public abstract class BaseConfiguration implements Parcelable {
    public final boolean verbose;

    public BaseConfiguration(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(verbose ? 1 : 0);
    }
}
