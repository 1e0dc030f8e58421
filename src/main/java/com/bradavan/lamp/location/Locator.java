/*
 * Resolves one location from the network provider. A disabled provider is reported as not found at
 * once, and a cached last fix is handed over straight away. Otherwise a single update is requested
 * and delivered later on the main thread. A missing location permission raises SecurityException,
 * which is also reported as not found.
 */
package com.bradavan.lamp.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the phone once for its location and hands it to the listener.
 */
public class Locator {

    public enum Method {
        NETWORK
    }

    public interface Listener {
        void onLocationFound(Location location);

        void onLocationNotFound();
    }

    private final LocationManager locationManager;

    public Locator(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getLocation(Method method, final Listener listener) {
        String provider = LocationManager.NETWORK_PROVIDER;
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                listener.onLocationNotFound();
                return;
            }
            // A cached fix is used whatever its age, and in that case no fresh update is
            // requested.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationFound(last);
                return;
            }
            // Delivered on the main looper, so the listener runs on the UI thread whatever thread
            // called getLocation.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationFound(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // The provider was switched off while the request was waiting.
                    listener.onLocationNotFound();
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocationNotFound();
        }
    }
}
