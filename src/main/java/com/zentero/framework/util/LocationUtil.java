/*
 * Keeps one process-wide instance that requests a network location fix, caches the latest fix with
 * its time, and reports it to a single pending callback. refreshLocation answers at once when the
 * cached fix is younger than 15 minutes. Otherwise it starts updates and arms a 5-second timeout.
 * Whichever runs first, onLocationChanged or the timeout, delivers to the callback, clears it and
 * stops updates. The Handler, and so the timeout, is bound to the thread that first calls
 * getInstance.
 */
package com.zentero.framework.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zentero.framework.LogUtil;

public class LocationUtil implements AMapLocationListener {
	private static final String TAG = "LocationUtil";
	/**
	 * Created lazily on the first getInstance call. The Context from that first call is kept, and
	 * Contexts passed later are ignored.
	 */
	private static LocationUtil locateUtil;
	private Context mContext;
	private Handler mHandler = new Handler();
	private LocationManagerProxy aMapLocManager = null; 
	private AMapLocation curLoc;
	private long locateTime;
	/**
	 * 1000 * 60 * 15 = 900000 ms, which is 15 minutes: the time a cached fix is reused without a
	 * new request.
	 */
	private static final long HALF_HALF_HOUR = 1000 * 60 * 15;
	/**
	 * Milliseconds to wait for a fix before the callback gets the cached location instead.
	 */
	private static final int TIME_OUT = 5000;
	private LOCATIONCALLBACK mCallBack;
	public interface LOCATIONCALLBACK{
		void locationChanged(Location loc, LocationUtil loca);
	}
	private LocationUtil(Context c){
		mContext=c;
	}
	
	public static LocationUtil getInstance(Context c){
		if(locateUtil == null){
			locateUtil = new LocationUtil(c);
		}
		return locateUtil;
	}
	
	/**
	 * 先刷新下定位获取，再来调用这个获取上一次的缓存
	 */
	public AMapLocation getCurLocation(){
		return curLoc;
	}
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if(amapLocation != null){
			LogUtil.d(TAG, "location = " + amapLocation.getLongitude() + "," + amapLocation.getLatitude());
			Bundle bundle = amapLocation.getExtras();
			// The extras bundle may be null, and then the city code is logged as an empty string.
			String cityCode = bundle != null ? bundle.getString("citycode") : "";
			LogUtil.d(TAG, "cityCode = " + cityCode);
			curLoc=amapLocation;
			locateTime=System.currentTimeMillis();
			if(mCallBack!=null){
				mCallBack.locationChanged(curLoc, locateUtil);
				// Clearing the callback makes it fire once per refresh. The pending timeout then
				// sees the fix came after the refresh and does nothing.
				mCallBack=null;
			}
			// One fix is enough, so updates stop and the manager is released until the next
			// refresh.
			stopLocation();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	public  void refreshLocation(){
		refreshLocation(null);
	}
	
	/**
	 * 如果15分钟内定过位那就不定位了，直接回调
	 * @param callback
	 */
	public  void refreshLocation(LOCATIONCALLBACK callback){
		mCallBack=callback;
		long nowTime = System.currentTimeMillis();
		// A fix exactly 15 minutes old counts as stale. For example, with locateTime 1,000,000 and
		// nowTime 1,900,000 the gap is 900,000, equal to the limit, so a new request starts.
		if(curLoc==null || locateTime==0 || nowTime-locateTime >= HALF_HALF_HOUR){
			if(aMapLocManager == null){
				// Rebuilt here because stopLocation destroys the manager and sets the field to
				// null.
				aMapLocManager = LocationManagerProxy.getInstance(mContext);
			}
			// Uses the "lbs" provider, with updates at most every 2000 ms or every 10 m of
			// movement.
			aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
			// If no fix has come since this refresh after 5000 ms, the callback gets the cached
			// location (null when there is none, else the stale fix) and updates stop.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(locateTime < nowTime){
						if(mCallBack!=null){
							mCallBack.locationChanged(curLoc, locateUtil);
							mCallBack=null;
						}
						stopLocation();
					}
				}
			}, TIME_OUT);
		}else {
			// The callback runs synchronously with the fresh cache. On this path mCallBack is not
			// cleared; the next refreshLocation overwrites it.
			if(mCallBack!=null)
				mCallBack.locationChanged(curLoc, locateUtil);
		}
	}
	
	/**
	 * 移除定位请求 
	 */
	public void stopLocation(){
		// With no manager held, the method only resets the field, so a second call (timeout after
		// a fix) does no more than that.
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(this);  
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
}
