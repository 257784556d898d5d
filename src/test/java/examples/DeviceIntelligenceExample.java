/*
 * Sets up a Robolectric device with location, battery, Wi-Fi and network state, then runs
 * CFDeviceIntelligence.INSTANCE.initialize twice, once with every flag on and once with the
 * defaults. The IP service URL is handed over through a system property before either run. fetch
 * turns the callback into a blocking call, so the two runs happen one after the other. All device
 * state is in place before the first run, and the local server stays open until both runs return.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.cashfree.device_intelligence_core.CFDeviceIntelligence;
import com.cashfree.device_intelligence_core.callback.DeviceDataCallback;
import com.cashfree.device_intelligence_core.model.DeviceIntelligenceConfig;
import com.cashfree.device_intelligence_core.model.FetchOptions;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.IpEchoServer;
import unnamed.IpServiceHolder;

/** A host app's use of CFDeviceIntelligence: collect the device data, once with every flag and once with the defaults. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIntelligenceExample {

    @Test
    public void collectDeviceData() throws Exception {
        // Every shadow below is set on this application's system services, and both configs are
        // built from this same object.
        Application app = RuntimeEnvironment.getApplication();

        // The device: permissions, a last known location, the battery, a Wi-Fi connection.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // The fix is stamped with the current time, so its age is near zero when it is read.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A sticky broadcast, so a later registerReceiver with a null receiver returns this
        // intent. Level 57 of scale 100 reads as 57 %, and temperature 312 is in tenths of a
        // degree Celsius, so 31.2 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // WifiInfo has no public constructor, so the shadow's factory builds it and its shadow
        // sets SSID and BSSID.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The active network is a connected Wi-Fi network of TYPE_WIFI, which matches the WifiInfo
        // above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));

        // The IP service (stand-in on 127.0.0.1); its address is a setting.
        try (IpEchoServer ipService = new IpEchoServer(0)) {
            // The server's URL goes into the property named by IpServiceHolder.URL_PROPERTY before
            // either fetch, and try-with-resources closes the server only after both fetches have
            // returned.
            System.setProperty(IpServiceHolder.URL_PROPERTY, ipService.url());

            FetchOptions allFlags = new FetchOptions(1000, true, true, true, true);
            System.out.println("All flags on:\n" + fetch(new DeviceIntelligenceConfig(app, allFlags, app.getPackageName())));
            System.out.println("Defaults:\n" + fetch(new DeviceIntelligenceConfig(app)));
        }
    }

    /**
     * Blocks until the callback fires. onDataFetched completes the future with the JSON and the
     * first 40 Base64 characters. onError completes it exceptionally, so get throws that error
     * wrapped in an ExecutionException. If no callback comes within 30 seconds, get throws
     * TimeoutException.
     */
    private static String fetch(DeviceIntelligenceConfig config) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        CFDeviceIntelligence.INSTANCE.initialize(config, new DeviceDataCallback() {
            @Override
            public void onDataFetched(String json, String base64) {
                result.complete(json + "\nBase64: " + base64.substring(0, 40) + "...");
            }

            @Override
            public void onError(Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}
