/*
 * Wraps an AMap location client in a lazily created singleton that requests one high-accuracy fix
 * and caches the successful result. The constructor configures and starts the client at once. The
 * listener copies each error-free callback into a cached Location, which getAMapLocation returns,
 * and that getter returns null until the first successful callback.
 */
package com.p244860950.myapp.gaode;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 描述 ： 高德定位管理器<br>
 */

public class GpsAmapManager {
    private static final String TAG = "GpsAmapManager";
    private static GpsAmapManager mInstance;
    /**
     * Holds the application context, set in getInstance and again by the constructor.
     */
    public static Context mContext;

    private AMapLocationClient mLocationClient = null;
    private Location mAMapLocation = null;

    public GpsAmapManager(Context context) {
        mContext = context.getApplicationContext();
        mLocationClient = new AMapLocationClient(mContext);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 单次定位
        mOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mOption);
        // The listener field is initialized before the constructor body runs, so it is already
        // non-null here.
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();
    }

    public static GpsAmapManager getInstance(Context context) {
        // The second null test inside the lock stops two racing threads from each creating and
        // starting a client.
        if(mInstance==null){
            synchronized (GpsAmapManager.class) {
                Log.w(TAG,"getInstance GpsAmapManager = "+mInstance);
                if(mInstance == null){
                    mContext = context.getApplicationContext();
                    mInstance = new GpsAmapManager(context);
                }
            }
        }
        return mInstance;
    }

    public Location getAMapLocation(){
        return mAMapLocation;
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // The first fix seeds the Location through its copy constructor. Later fixes
                    // update only latitude and longitude, so other fields keep their first values.
                    if (mAMapLocation == null) {
                        mAMapLocation = new Location(aMapLocation);
                    }
                    mAMapLocation.setLatitude(aMapLocation.getLatitude());
                    mAMapLocation.setLongitude(aMapLocation.getLongitude());
                } else {
                    Log.e("TAG", "Amap Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
}
