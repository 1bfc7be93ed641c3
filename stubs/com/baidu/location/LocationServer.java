/*
 * Stand-in for the location SDK's scanner (com.baidu.location.LocationServer). It has no
 * positioning service of its own: startScan() reads the device's location from Android's
 * LocationManager (the newer of the GPS and network last known locations, then their updates)
 * and passes each one to the registered listener until stop(). The string is a JSON object:
 * {"latitude":..,"longitude":..,"accuracy":..,"time":..,"provider":".."} (degrees, metres, ms).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LocationServer {
    /** Shortest time between two updates asked of each provider, in ms. */
    private static final long MIN_UPDATE_TIME = 1000;

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER };

    private final Context mContext;

    private LocDataListener mListener;

    private boolean mScanning = false;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationServer(Context context) {
        mContext = context;
    }

    public void registLocDataListener(LocDataListener listener) {
        mListener = listener;
    }

    /** Reports the last known location at once, then each update until stop(). */
    public void startScan() {
        if (mScanning) {
            return;
        }
        mScanning = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            Location l = null;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // No location permission.
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            report(best);
        }
        // The listener may have stopped the scan on the first report.
        if (!mScanning) {
            return;
        }
        List<String> all = lm.getAllProviders();
        for (String provider : PROVIDERS) {
            if (all != null && all.contains(provider)) {
                try {
                    lm.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, mDeviceListener,
                            Looper.getMainLooper());
                } catch (SecurityException e) {
                    // No location permission: this provider reports nothing.
                }
            }
        }
    }

    public void stop() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mDeviceListener);
        }
    }

    private void report(Location location) {
        if (!mScanning || mListener == null) {
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("latitude", location.getLatitude());
            info.put("longitude", location.getLongitude());
            info.put("accuracy", location.getAccuracy());
            info.put("time", location.getTime());
            info.put("provider", location.getProvider());
        } catch (JSONException e) {
            // Only thrown for NaN or infinite numbers, which a Location does not hold.
        }
        mListener.onReceive(info.toString());
    }
}
