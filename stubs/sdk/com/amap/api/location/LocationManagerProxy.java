package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (outside SDK). It asks the device's
 * location service (network provider, for AMap's "lbs") for updates and hands each fix to the
 * listener as an AMapLocation, on the main looper.
 */
public class LocationManagerProxy {
	private final LocationManager mManager;
	private final Map<AMapLocationListener, LocationListener> mRelays = new HashMap<>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		mRelays.put(listener, relay);
		mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, relay,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = mRelays.remove(listener);
		if (relay != null) {
			mManager.removeUpdates(relay);
		}
	}

	public void destory() {
		for (LocationListener relay : mRelays.values()) {
			mManager.removeUpdates(relay);
		}
		mRelays.clear();
	}
}
