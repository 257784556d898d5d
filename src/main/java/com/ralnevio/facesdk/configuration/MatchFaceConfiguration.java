package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UI configuration of match faces flow.
 */
public final class MatchFaceConfiguration extends BaseConfiguration {
    /**
     * returnScore is the only setting and is kept entirely by the base class.
     */
    public MatchFaceConfiguration(Builder builder) {
        super(builder.returnScore);
    }

    /**
     * Builder class is used to construct {@link MatchFaceConfiguration}
     */
    public static class Builder {
        public boolean returnScore;

        /**
         * Method to produce {@link MatchFaceConfiguration}
         */
        public MatchFaceConfiguration build() {
            return new MatchFaceConfiguration(this);
        }

        /**
         * @param returnScore Whether to return the score. Default is false.
         */
        public Builder setReturnScore(boolean returnScore) {
            this.returnScore = returnScore;
            return this;
        }
    }

    public static final Parcelable.Creator<MatchFaceConfiguration> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // No own writeToParcel, so the parcel holds only the base class int, and it is read
            // back as returnScore only when it is 1.
            return new MatchFaceConfiguration.Builder()
                    .setReturnScore(parcel.readInt() == 1)
                    .build();
        }

        @Override
        public Object[] newArray(int i) {
            return new MatchFaceConfiguration[i];
        }
    };
}
