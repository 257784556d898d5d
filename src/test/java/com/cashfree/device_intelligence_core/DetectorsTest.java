/*
 * Checks the device risk helpers one at a time. Each test sets Robolectric shadow values, such as
 * secure settings, Build fields, the process uid or a local listening port. It then calls the
 * helper's companion method and compares the verdict.
 */
package com.cashfree.device_intelligence_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.provider.Settings;

import com.cashfree.device_intelligence_core.risk.DeviceId;
import com.cashfree.device_intelligence_core.utils.HashUtils;
import com.cashfree.device_intelligence_core.vrs.EmulatorDetector;
import com.cashfree.device_intelligence_core.vrs.FridaDetector;
import com.cashfree.device_intelligence_core.vrs.LocationSpoofDetector;
import com.cashfree.device_intelligence_core.vrs.VirtualSpaceDetector;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void visitorIdHashesAndroidIdModelManufacturerAndHardware() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setHardware("husky");
        // The fingerprint must equal hashToHex of ANDROID_ID, model, manufacturer and hardware,
        // joined with '|' in that order.
        String id = DeviceId.Companion.deviceFingerprint(app);

        assertEquals(HashUtils.Companion.hashToHex("a1b2c3d4|Pixel 8|Google|husky"), id);
        // The two unpadded halves give between 2 and 32 lowercase hex digits.
        assertTrue(id, id.matches("[0-9a-f]{2,32}"));
        // Changing one character of ANDROID_ID must change the fingerprint.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d5");
        assertNotEquals(id, DeviceId.Companion.deviceFingerprint(app));
        // Empty input leaves both halves 0, each written without zero padding.
        assertEquals("00", HashUtils.Companion.hashToHex(""));
    }

    @Test
    public void emulatorIsDetectedFromBuildValues() {
        // Robolectric's default Build values must not count as an emulator.
        assertFalse(EmulatorDetector.Companion.isEmulator());
        ShadowBuild.setHardware("ranchu");
        assertTrue(EmulatorDetector.Companion.isEmulator());
        // With the hardware value restored, the emulator-style fingerprint alone is enough to be
        // flagged.
        ShadowBuild.setHardware("husky");
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:15/AE3A/12:user/release-keys");
        assertTrue(EmulatorDetector.Companion.isEmulator());
    }

    @Test
    public void appCloneIsDetectedFromPackageNameAndUser() {
        // No package name, or the app's own, is not flagged, but any other package name is.
        assertFalse(VirtualSpaceDetector.Companion.isVirtualSpace(app, null));
        assertFalse(VirtualSpaceDetector.Companion.isVirtualSpace(app, app.getPackageName()));
        assertTrue(VirtualSpaceDetector.Companion.isVirtualSpace(app, "com.other.app"));
        // An Android uid is user id × 100000 + app id, so this is app 10123 in user 10, which is
        // flagged even with no package name.
        ShadowProcess.setUid(10 * 100000 + 10123);
        assertTrue(VirtualSpaceDetector.Companion.isVirtualSpace(app, null));
    }

    @Test
    public void locationSpoofingIsDetectedFromMockSettingAndSpeed() {
        assertFalse(LocationSpoofDetector.Companion.isLocationSpoofed(app, null, null));
        // At 0.001° of latitude per 10 s the speed is about 11 m/s and is not flagged. At 0.0054°
        // it is about 60 m/s and is flagged, so the limit lies between the two.
        Location last = at(0, 0.0);
        assertFalse(LocationSpoofDetector.Companion.isLocationSpoofed(app, last, at(10_000, 0.001)));  // ~111 m in 10 s
        assertTrue(LocationSpoofDetector.Companion.isLocationSpoofed(app, last, at(10_000, 0.0054))); // ~600 m in 10 s
        // The mock-location setting alone flags spoofing, with no locations to compare.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        assertTrue(LocationSpoofDetector.Companion.isLocationSpoofed(app, null, null));
    }

    @Test
    public void fridaIsDetectedByItsListeningPort() throws Exception {
        // This expects nothing to be listening on port 27042 of the test host.
        assertFalse(FridaDetector.Companion.isFridaDetected());
        // Binding port 27042 on localhost turns the verdict true while the socket stays open.
        try (ServerSocket frida = new ServerSocket(27042, 1, InetAddress.getByName("localhost"))) {
            assertTrue(FridaDetector.Companion.isFridaDetected());
        }
    }

    /**
     * Sets only the time in milliseconds and the latitude. Longitude stays 0, so distance comes
     * from latitude alone, about 111 km per degree.
     */
    private static Location at(long time, double latitude) {
        Location location = new Location("gps");
        location.setTime(time);
        location.setLatitude(latitude);
        return location;
    }
}
