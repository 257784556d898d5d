package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.fragment.BaseOverlayFragment;

/**
 * UI configuration to handle image capture flow.
 */
public final class FaceCaptureConfiguration extends CameraConfiguration {
    /**
     * Copies the builder's values once, so later changes to the builder do not reach a built
     * configuration.
     */
    public FaceCaptureConfiguration(Builder builder) {
        super(
                builder.timeout,
                builder.useFrontCamera,
                builder.showOverlay,
                builder.showHints,
                builder.fragmentClass,
                builder.showGuide,
                builder.allowRetry
        );
    }

    /**
     * Builder class is used to construct {@link FaceCaptureConfiguration}
     */
    public static class Builder {
        /**
         * Defaults hold when a setter is not called: timeout -1, guide and retry on, everything
         * else off or null.
         */
        public int timeout = -1;
        public boolean useFrontCamera;
        public boolean showOverlay;
        public boolean showHints;
        public boolean showGuide = true;
        public boolean allowRetry = true;
        public Class<? extends BaseOverlayFragment> fragmentClass;

        /**
         * Every setter returns through this, so a chain always keeps this same builder.
         */
        public Builder self() {
            return this;
        }

        /**
         * Method to produce {@link FaceCaptureConfiguration}
         */
        public FaceCaptureConfiguration build() {
            return new FaceCaptureConfiguration(this);
        }

        /**
         * @param fragmentClass Class which extends {@link BaseOverlayFragment}.
         */
        public Builder setFragmentClass(Class<? extends BaseOverlayFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return self();
        }

        /**
         * @param timeout Timeout. Default is -1.
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return self();
        }

        /**
         * @param useFrontCamera Whether to use front camera instead of back. Default is false.
         */
        public Builder setUseFrontCamera(boolean useFrontCamera) {
            this.useFrontCamera = useFrontCamera;
            return self();
        }

        /**
         * @param allowRetry Whether to allow retry. Default is true.
         */
        public Builder setAllowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return self();
        }

        /**
         * @param showHints Whether to show hints. Default is false.
         */
        public Builder setShowHints(boolean showHints) {
            this.showHints = showHints;
            return self();
        }

        /**
         * @param showOverlay Whether the overlay should be displayed. Default is false.
         */
        public Builder setShowOverlay(boolean showOverlay) {
            this.showOverlay = showOverlay;
            return self();
        }

        /**
         * @param showGuide Whether the guide should be displayed. Default is true.
         */
        public Builder setShowGuide(boolean showGuide) {
            this.showGuide = showGuide;
            return self();
        }
    }

    /**
     * Raw Creator, so createFromParcel returns Object and the cast comes from the declared field
     * type.
     */
    public static final Parcelable.Creator<FaceCaptureConfiguration> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // The first int comes from the base class write and is read as showHints; the rest
            // follows the CameraConfiguration write order.
            return new FaceCaptureConfiguration.Builder()
                    .setShowHints(parcel.readInt() == 1)
                    .setTimeout(parcel.readInt())
                    .setUseFrontCamera(Boolean.parseBoolean(parcel.readString()))
                    .setShowGuide(Boolean.parseBoolean(parcel.readString()))
                    .setAllowRetry(Boolean.parseBoolean(parcel.readString()))
                    .setShowOverlay(parcel.readInt() == 1)
                    .setFragmentClass((Class<? extends BaseOverlayFragment>) parcel.readSerializable())
                    .build();
        }

        @Override
        public Object[] newArray(int i) {
            // Array of the concrete type, so Parcel can fill typed arrays.
            return new FaceCaptureConfiguration[i];
        }
    };
}
