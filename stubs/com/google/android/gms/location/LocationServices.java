// Stand-in for Google Play services' LocationServices (not served on these machines): hands out the
// FusedLocationProviderClient stand-in, which is backed by the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
