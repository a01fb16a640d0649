/*
 * Reads the device's last known position once, when the object is built. Without fine location
 * permission it only asks for it and stores nothing. With permission it takes the GPS provider's
 * last fix and falls back to the network provider's. Both getters read that stored Location and
 * return 0 when there is none, so a denial or a missing fix gives 0.0.
 */
package com.valrinor.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

public class GpsTracker {
    private Location location;

    public GpsTracker(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The user answers later, so this instance keeps a null location even if permission is
            // granted afterwards.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation returns a cached fix and may be null, and no fresh fix is requested
        // here.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
