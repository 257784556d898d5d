package com.ralnevio.facesdk.configuration;

import android.os.Parcel;

import com.ralnevio.facesdk.fragment.BaseOverlayFragment;

/**
 * Any camera-based UI configuration
 *
 * @see FaceCaptureConfiguration
 * @see LivenessConfiguration
 */
public abstract class CameraConfiguration extends BaseConfiguration {
    /**
     * All settings are public final, so a configuration never changes after construction.
     */
    public final int timeout;
    public final boolean showGuide;
    public final boolean useFrontCamera;
    public final boolean allowRetry;
    public final boolean showOverlay;
    public final Class<? extends BaseOverlayFragment> fragmentClass;

    /**
     * showHints goes to the base class; the rest are stored here.
     */
    public CameraConfiguration(int timeout, boolean useFrontCamera, boolean showOverlay,
                               boolean showHints, Class<? extends BaseOverlayFragment> fragmentClass, boolean showGuide, boolean allowRetry) {
        super(showHints);
        this.timeout = timeout;
        this.showGuide = showGuide;
        this.showOverlay = showOverlay;
        this.useFrontCamera = useFrontCamera;
        this.allowRetry = allowRetry;
        this.fragmentClass = fragmentClass;
    }

    /**
     * preferHuawei for the face detector: off, so Huawei vision is used only on Huawei/Honor devices
     * that ship it.
     */
    public boolean getDetectorConfig() {
        return false;
    }

    public int getTimeout() {
        return timeout;
    }

    public Class<? extends BaseOverlayFragment> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Whether the guide should be displayed.
     */
    public boolean getShowGuide() {
        return showGuide;
    }

    /**
     * Whether to use front camera instead of back.
     */
    public boolean getUseFrontCamera() {
        return useFrontCamera;
    }

    /**
     * Whether to allow retry.
     */
    public boolean getAllowRetry() {
        return allowRetry;
    }

    /**
     * Whether the overlay should be displayed.
     */
    public boolean getShowOverlay() {
        return showOverlay;
    }

    /**
     * Make CameraConfiguration parcelable, method to unpack parcel is implemented in classes which inherit CameraConfiguration class
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base class writes first, and each subclass CREATOR reads its fields back in this
        // exact order, so any change here must be made there too.
        super.writeToParcel(parcel, i);
        parcel.writeInt(getTimeout());
        // These three booleans go as strings and come back through Boolean.parseBoolean, which
        // gives false for null or for any text other than "true" (case ignored).
        parcel.writeString(String.valueOf(getUseFrontCamera()));
        parcel.writeString(String.valueOf(getShowGuide()));
        parcel.writeString(String.valueOf(getAllowRetry()));
        // showOverlay goes as an int, and the CREATORs read it back as true only for 1.
        parcel.writeInt(getShowOverlay() ? 1 : 0);
        parcel.writeSerializable(getFragmentClass());
    }
}
