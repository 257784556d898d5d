package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.fragment.BaseCaptureFragment;
import com.ralnevio.facesdk.fragment.BaseOverlayFragment;

/**
 * UI configuration to handle liveness flow.
 */
public final class LivenessConfiguration extends CameraConfiguration {
    /**
     * Liveness-only values, written after the CameraConfiguration values.
     */
    public final int attempts;
    public final boolean checkEyes;
    public final Class<? extends BaseCaptureFragment> livenessClass;

    public LivenessConfiguration(Builder builder) {
        // requireSmile fills the slot that the base class takes as showHints, so the two share one
        // parcel value.
        super(
                builder.timeout,
                builder.useFrontCamera,
                builder.showOverlay,
                builder.requireSmile,
                builder.fragmentClass,
                builder.showGuide,
                builder.allowRetry
        );
        this.attempts = builder.attempts;
        this.checkEyes = builder.checkEyes;
        this.livenessClass = builder.livenessClass;
    }

    /**
     * Builder class is used to construct {@link LivenessConfiguration}
     */
    public static class Builder {
        /**
         * attempts defaults to 0 and timeout to -1; guide, retry and eye checking default to on.
         */
        public int attempts;
        public int timeout = -1;
        public boolean useFrontCamera;
        public boolean showOverlay;
        public boolean requireSmile;
        public boolean showGuide = true;
        public boolean allowRetry = true;
        public boolean checkEyes = true;
        public Class<? extends BaseOverlayFragment> fragmentClass;
        public Class<? extends BaseCaptureFragment> livenessClass;

        /**
         * Method to produce {@link LivenessConfiguration}
         */
        public LivenessConfiguration build() {
            return new LivenessConfiguration(this);
        }

        /**
         * @param livenessClass Class which extends {@link BaseCaptureFragment}.
         */
        public Builder setLivenessClass(Class<? extends BaseCaptureFragment> livenessClass) {
            this.livenessClass = livenessClass;
            return this;
        }

        /**
         * @param fragmentClass Class which extends {@link BaseOverlayFragment}.
         */
        public Builder setFragmentClass(Class<? extends BaseOverlayFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        /**
         * @param attempts Amount of attempts
         */
        public Builder setAttempts(int attempts) {
            this.attempts = attempts;
            return this;
        }

        /**
         * @param timeout Timeout. Default is -1.
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * @param useFrontCamera Whether to use front camera instead of back. Default is false.
         */
        public Builder setUseFrontCamera(boolean useFrontCamera) {
            this.useFrontCamera = useFrontCamera;
            return this;
        }

        /**
         * @param allowRetry Whether to allow retry. Default is true.
         */
        public Builder setAllowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }

        /**
         * @param requireSmile Whether to require smile. Default is false.
         */
        public Builder setRequireSmile(boolean requireSmile) {
            this.requireSmile = requireSmile;
            return this;
        }

        /**
         * @param checkEyes Whether to check eyes. Default is true.
         */
        public Builder setCheckEyes(boolean checkEyes) {
            this.checkEyes = checkEyes;
            return this;
        }

        /**
         * @param showOverlay Whether the overlay should be displayed. Default is false.
         */
        public Builder setShowOverlay(boolean showOverlay) {
            this.showOverlay = showOverlay;
            return this;
        }

        /**
         * @param showGuide Whether the guide should be displayed. Default is true.
         */
        public Builder setShowGuide(boolean showGuide) {
            this.showGuide = showGuide;
            return this;
        }
    }

    public int getAttempts() {
        return attempts;
    }

    public Class<? extends BaseCaptureFragment> getLivenessClass() {
        return livenessClass;
    }

    /**
     * Whether to check eyes
     */
    public boolean getCheckEyes() {
        return checkEyes;
    }

    /**
     * Make LivenessConfiguration parcelable, method to unpack parcel is implemented below
     * @see #CREATOR
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // These three follow the CameraConfiguration values, in the same order the CREATOR reads
        // them.
        parcel.writeInt(getAttempts());
        parcel.writeString(String.valueOf(getCheckEyes()));
        parcel.writeSerializable(getLivenessClass());
    }

    public static final Parcelable.Creator<LivenessConfiguration> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // The first int, written by the base class, comes back as requireSmile. Then come the
            // CameraConfiguration values, then attempts, checkEyes and livenessClass. Any reorder
            // must match writeToParcel.
            return new LivenessConfiguration.Builder()
                    .setRequireSmile(parcel.readInt() == 1)
                    .setTimeout(parcel.readInt())
                    .setUseFrontCamera(Boolean.parseBoolean(parcel.readString()))
                    .setShowGuide(Boolean.parseBoolean(parcel.readString()))
                    .setAllowRetry(Boolean.parseBoolean(parcel.readString()))
                    .setShowOverlay(parcel.readInt() == 1)
                    .setFragmentClass((Class<? extends BaseOverlayFragment>) parcel.readSerializable())
                    .setAttempts(parcel.readInt())
                    .setCheckEyes(Boolean.parseBoolean(parcel.readString()))
                    .setLivenessClass((Class<? extends BaseCaptureFragment>) parcel.readSerializable())
                    .build();
        }

        @Override
        public Object[] newArray(int i) {
            return new LivenessConfiguration[i];
        }
    };
}
