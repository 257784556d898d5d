// Stand-in for Google Play services' FusedLocationProviderClient: the last location is the newest
// last known location among the platform LocationManager's providers (null when none has one).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            // Returns a Task that is already finished, built on the calling thread; Play services
            // completes it later from the fused provider.
            return new Task<>(newest, null);
        } catch (RuntimeException e) {
            // e.g. SecurityException without a location permission
            return new Task<>(null, e);
        }
    }
}
