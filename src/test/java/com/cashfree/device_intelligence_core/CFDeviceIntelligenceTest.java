/*
 * Runs CFDeviceIntelligence.INSTANCE.initialize end to end under Robolectric and checks which
 * sections it reports. fetch() bridges the DeviceDataCallback into futures, so a test can wait for
 * the JSON text and its Base64 copy, or get the onError exception as the cause of an
 * ExecutionException. Before fetching, tests point the IP lookup at a local server through the
 * IpServiceHolder.URL_PROPERTY system property. ALWAYS lists the sections expected in every
 * result, and GATED lists those that appear only when their FetchOptions flag is set.
 */
package com.cashfree.device_intelligence_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.util.Base64;

import com.cashfree.device_intelligence_core.callback.DeviceDataCallback;
import com.cashfree.device_intelligence_core.fetcher.CFDIFetchData;
import com.cashfree.device_intelligence_core.model.DeviceIntelligenceConfig;
import com.cashfree.device_intelligence_core.model.FetchOptions;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.IpEchoServer;
import unnamed.IpServiceHolder;

@RunWith(RobolectricTestRunner.class)
public class CFDeviceIntelligenceTest {
    private static final String[] ALWAYS = {"visitor_id", "app_device_info", "audio_info", "battery_info",
            "boot_info", "cpu_info", "emulator_detection", "factory_reset_detection", "frida_detection",
            "kernel_version", "local_language_info", "local_time_zone_info", "network_info",
            "screen_brightness_info", "screen_resolution_info", "screen_uptime_info", "storage_info",
            "root_detection", "app_cloned_detection", "carrier_info"};
    private static final String[] GATED = {"ip_detection", "wifi_access_id_info", "geo_location_spoofing", "locationInfo"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeDeliversEverySectionAsJsonAndBase64() throws Exception {
        // Granting location and Wi-Fi state lets the gated sections carry data instead of the
        // failure values checked in eachFlagAddsOnlyItsSections.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Level 1 of scale 3 is one third, which the battery section has to report as 33 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 1).putExtra(BatteryManager.EXTRA_SCALE, 3));

        // Port 0 lets the server take any free port. Its url() is handed to the IP lookup, and the
        // test expects the loopback address back as ip_detection.
        try (IpEchoServer ipService = new IpEchoServer(0)) {
            System.setProperty(IpServiceHolder.URL_PROPERTY, ipService.url());
            // This zone's standard offset includes a half hour, so the reported offset must carry
            // minutes: -03:30 rather than a whole hour.
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            // All four flags are set, and even with a 300 ms timeout every section, always or
            // gated, is expected in the result.
            String[] result = fetch(new DeviceIntelligenceConfig(app, new FetchOptions(300, true, true, true, true), null));

            JSONObject json = new JSONObject(result[0]);
            for (String key : ALWAYS) assertTrue(key, json.has(key));
            for (String key : GATED) assertTrue(key, json.has(key));
            assertEquals("127.0.0.1", json.getString("ip_detection"));
            assertEquals(48.85, json.getJSONObject("locationInfo").getDouble("latitude"), 1e-9);
            assertEquals(33, json.getJSONObject("battery_info").getInt("batteryPercentage"));
            assertEquals("-03:30", json.getJSONObject("local_time_zone_info").getString("offset"));
            assertEquals(result[0], new String(Base64.decode(result[1], Base64.DEFAULT), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void eachFlagAddsOnlyItsSections() throws Exception {
        // No permissions granted: the location and Wi-Fi sections report that instead of data.
        try (IpEchoServer ipService = new IpEchoServer(0)) {
            System.setProperty(IpServiceHolder.URL_PROPERTY, ipService.url());
            // Each row pairs the options with the gated keys they should add. The first row sets
            // no flag and so expects none.
            Object[][] cases = {
                    {new FetchOptions(5000, false, false, false, false), new String[0]},
                    {new FetchOptions(5000, true, false, false, false), new String[]{"ip_detection"}},
                    {new FetchOptions(5000, false, true, false, false), new String[]{"wifi_access_id_info"}},
                    {new FetchOptions(5000, false, false, true, false), new String[]{"geo_location_spoofing", "locationInfo"}},
            };
            for (Object[] c : cases) {
                JSONObject json = new JSONObject(fetch(new DeviceIntelligenceConfig(app, (FetchOptions) c[0], null))[0]);
                String expected = String.join(",", (String[]) c[1]);
                // Membership is checked as a substring of the comma-joined expected keys, and the
                // message names the row and key that failed.
                for (String key : GATED) assertEquals(expected + " / " + key, expected.contains(key), json.has(key));
                for (String key : ALWAYS) assertTrue(key, json.has(key));
                // Without the location permission, the location section is this plain string
                // rather than an object with coordinates.
                if (json.has("locationInfo")) assertEquals("Failed to fetch location", json.getString("locationInfo"));
                if (json.has("wifi_access_id_info")) assertTrue(json.getJSONObject("wifi_access_id_info").has("Error"));
            }
        }
    }

    @Test
    public void withoutDisplayInfoTheTimeoutCutsOffASlowSection() throws Exception {
        // An IP service that accepts the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(IpServiceHolder.URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // A snapshot of the live threads, used later to tell which threads the fetch itself
            // started.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            long start = System.nanoTime();
            JSONObject json = new JSONObject(fetch(new DeviceIntelligenceConfig(app, new FetchOptions(1500, true, false, false, false), null))[0]);
            long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

            // The result may not arrive before the 1500 ms timeout, and the 10 s bound shows the
            // fetch did not wait on the silent service.
            assertTrue(millis + " ms", millis >= 1500 && millis < 10000);
            // Only the section that missed the timeout is dropped. Sections that finished are
            // still delivered.
            assertFalse(json.has("ip_detection"));
            assertTrue(json.has("visitor_id"));
            // the fetch's own executor thread ends with it
            for (int i = 0; i < 100 && !newPoolThreads(before).isEmpty(); i++) Thread.sleep(20);
            assertEquals(Collections.emptyList(), newPoolThreads(before));
        }
    }

    /**
     * Collects threads missing from the snapshot whose names start with "pool-", the prefix given
     * by the default executor thread factory.
     */
    private static List<String> newPoolThreads(Set<Thread> before) {
        List<String> names = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) names.add(thread.getName());
        }
        return names;
    }

    @Test
    public void aSectionThatThrowsReachesOnError() throws Exception {
        // a device without telephony: the carrier section throws
        Context noTelephony = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        try {
            fetch(new DeviceIntelligenceConfig(noTelephony, new FetchOptions(5000, false, false, false, true), null));
            throw new AssertionError("no error");
        } catch (ExecutionException e) {
            // fetch() forwards the exception passed to onError, so it surfaces here as the cause,
            // and its message has to name TelephonyManager.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("TelephonyManager"));
        }
    }

    @Test
    public void failuresReachOnErrorAndNoCallbackFetchesNothing() throws Exception {
        // A context with no base: asking it for the application context throws.
        CompletableFuture<Exception> error = new CompletableFuture<>();
        // A ContextWrapper with a null base throws NullPointerException when asked for its
        // application context. That exception must arrive through onError rather than escape
        // initialize.
        CFDeviceIntelligence.INSTANCE.initialize(new DeviceIntelligenceConfig(new ContextWrapper(null)), callback(null, error));
        assertTrue(error.get(10, TimeUnit.SECONDS) instanceof NullPointerException);

        try (ServerSocket ipService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(IpServiceHolder.URL_PROPERTY, "http://127.0.0.1:" + ipService.getLocalPort() + "/");
            // Same IP flag as the timeout test but with no callback: initialize is expected to
            // start no lookup at all.
            CFDeviceIntelligence.INSTANCE.initialize(
                    new DeviceIntelligenceConfig(app, new FetchOptions(300, true, false, false, false), null), null);
            // The server waits 1.5 s for any connection, and a timeout means no IP lookup was
            // attempted.
            ipService.setSoTimeout(1500);
            try {
                ipService.accept();
                throw new AssertionError("fetched without a callback");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void encodeFetchDataNestsJsonObjectTextAndKeepsOtherValues() throws Exception {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        map.put("object", "{\"a\":1}");
        map.put("array", "[1,2]");
        map.put("id", "4f52c4");
        map.put("number", 100L);
        map.put("flag", true);
        map.put("nan", Double.NaN);
        map.put("other", new StringBuilder("sb"));
        // encodeFetchData is private, so it is reached by reflection. It takes the section map and
        // returns a kotlin Pair of the JSON text and its Base64.
        Method encode = CFDIFetchData.class.getDeclaredMethod("encodeFetchData", ConcurrentHashMap.class);
        encode.setAccessible(true);
        Pair<?, ?> encoded = (Pair<?, ?>) encode.invoke(new CFDIFetchData(app, new FetchOptions(), null), map);

        // Only a string holding JSON object text is nested as an object. Array text and other
        // strings stay strings, numbers and booleans keep their type, NaN becomes the string
        // "NaN", and any other object is written as its toString text.
        JSONObject json = new JSONObject((String) encoded.getFirst());
        assertEquals(1, json.getJSONObject("object").getInt("a"));
        assertEquals("[1,2]", json.get("array"));
        assertEquals("4f52c4", json.get("id"));
        assertEquals(100, json.getInt("number"));
        assertEquals(Boolean.TRUE, json.get("flag"));
        assertEquals("NaN", json.get("nan"));
        assertEquals("sb", json.get("other"));
        assertEquals(encoded.getFirst(), new String(Base64.decode((String) encoded.getSecond(), Base64.DEFAULT), StandardCharsets.UTF_8));
        // The Base64 carries no line breaks, even though DEFAULT decoding would accept them.
        assertFalse(((String) encoded.getSecond()).contains("\n"));
    }

    /**
     * Starts a fetch and blocks for [json, base64]. An onError exception is moved into the result
     * future, so get throws ExecutionException with it as the cause. The 30 s cap turns a callback
     * that never comes into a TimeoutException.
     */
    private static String[] fetch(DeviceIntelligenceConfig config) throws Exception {
        CompletableFuture<String[]> result = new CompletableFuture<>();
        CompletableFuture<Exception> error = new CompletableFuture<>();
        CFDeviceIntelligence.INSTANCE.initialize(config, callback(result, error));
        error.thenAccept(result::completeExceptionally);
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Completes whichever future matches the outcome. result is null in the test that only waits
     * for an error.
     */
    private static DeviceDataCallback callback(CompletableFuture<String[]> result, CompletableFuture<Exception> error) {
        return new DeviceDataCallback() {
            @Override
            public void onDataFetched(String json, String base64) {
                result.complete(new String[]{json, base64});
            }

            @Override
            public void onError(Exception e) {
                error.complete(e);
            }
        };
    }
}
