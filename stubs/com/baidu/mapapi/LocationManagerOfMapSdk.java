/*
 * Stand-in for the location manager that the map SDK's BMapManager hands out (the code never
 * names its class). It has no positioning service of its own: it reads the device's location from
 * Android's LocationManager (the newer of the GPS and network last known locations, then their
 * updates) and passes each one to its listeners.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerOfMapSdk {
    /** Shortest time between two updates asked of each provider, in ms. */
    private static final long MIN_UPDATE_TIME = 1000;

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER };

    private final Context mContext;

    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

    private boolean mStarted = false;

    private final android.location.LocationListener mDeviceListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(location);
        }
    };

    LocationManagerOfMapSdk(Context context) {
        mContext = context;
    }

    /** Adds the listener; while started it gets the last known location at once. */
    public void requestLocationUpdates(LocationListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        if (mStarted) {
            Location last = getLastKnownLocation();
            if (last != null) {
                listener.onLocationChanged(last);
            }
        }
    }

    public void removeUpdates(LocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** Asks Android for updates from GPS and network and reports the last known location. */
    synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager lm = getDeviceManager();
        if (lm != null) {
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
        Location last = getLastKnownLocation();
        if (last != null) {
            dispatch(last);
        }
    }

    synchronized void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        LocationManager lm = getDeviceManager();
        if (lm != null) {
            lm.removeUpdates(mDeviceListener);
        }
    }

    void clear() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    private LocationManager getDeviceManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newer of the GPS and network last known locations, or null if neither has one. */
    private Location getLastKnownLocation() {
        LocationManager lm = getDeviceManager();
        if (lm == null) {
            return null;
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
        return best;
    }

    private void dispatch(Location location) {
        List<LocationListener> copy;
        synchronized (mListeners) {
            copy = new ArrayList<LocationListener>(mListeners);
        }
        for (LocationListener listener : copy) {
            listener.onLocationChanged(location);
        }
    }
}
