package com.p244860950.yqz.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.p244860950.myapp.application.IApp;

public class GpsManager {
    private static final String TAG = "GpsManager";
    private static Context mContext;
    private static GpsManager mGpsManager;
    private LocationManager mLocationManager;
    private Location mLastLocation;


    /*****************GPS状态的监听**********************/
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener(){
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {

                //第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(TAG, "首次定位");
                    break;

                //周期性报告卫星状态
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;

                //启动定位
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "启动定位...");
                    break;

                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "定位结束");
                    break;
            }
        };

    };

    //location listener
    private LocationListener mLocationListener = new LocationListener(){

        @Override
        public void onLocationChanged(Location location) {

            // getSpeed() is in metres per second.
            Log.i("GpsManager", "时间："+location.getTime());
            Log.i("GpsManager", "经度："+location.getLongitude());
            Log.i("GpsManager", "纬度："+location.getLatitude());
            Log.i("GpsManager", "海拔："+location.getAltitude());
            //位置的基本属性
            double speed=location.getSpeed();
            // Converts m/s to km/h: 5 m/s * 3600 / 1000 = 18 km/h.
            Log.i("GpsManager", "速度："+speed*3600/1000);
            Log.i("GpsManager", "角度："+location.getBearing());
            Log.i("GpsManager", "精度："+location.getAccuracy());
            // 只保存精度在25米以内的位置
            if((int) (location.getAccuracy()) <=25)
            {
                // Latitude and longitude are written together, so a stored pair always comes from
                // one fix.
                IApp.putDoubleValue("yunautoUSP","la",location.getLatitude());
                IApp.putDoubleValue("yunautoUSP","lo",location.getLongitude());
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

            switch (status) {

                //GPS状态为可见时
                case LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;

                //GPS状态为服务区外时
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;

                //GPS状态为暂停服务时
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

    };

    /**
     * Lazily creates the single instance, which starts GPS updates as a side effect. The context
     * is used only on the first call.
     */
    public static GpsManager getInstance(Context context)
    {
        if(mGpsManager == null)
        {
            synchronized (GpsManager.class) {

                Log.w(TAG, "getInstance mGpsManager = "+mGpsManager);

                // Checked again under the lock so two racing callers cannot build two instances
                // and register the listeners twice.
                if (mGpsManager == null)
                {
                    mContext = context;
                    mGpsManager = new GpsManager(context);
                }
            }
        }

        return mGpsManager;
    }

    private GpsManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) (context
                .getSystemService(Context.LOCATION_SERVICE));
        // Registering here means updates begin as soon as the instance exists. This needs location
        // permission, or the platform throws SecurityException.
        mLocationManager.addGpsStatusListener(gpsStatusListener);
        // 设置监听器，自动更新的最小时间为间隔N秒(比如1000 = 1秒)或最小位移变化超过N米,如果满足其中一个条件,即调用listener的locationChanged函数
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                1000,0,mLocationListener);
    }

    /**
     * Clears the static reference so the next getInstance builds a fresh manager. Afterwards this
     * object cannot be reused, because its listeners are nulled.
     */
    public void GpsManagerDestroy()
    {
        if (mGpsManager != null)
        {
            mGpsManager = null;
            mContext = null;
        }

        if(mLocationManager != null)
        {
            // Listeners are unregistered before their fields are nulled. Clearing them first would
            // leave the registrations active.
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager.removeGpsStatusListener(gpsStatusListener);
            mLocationManager = null;
        }

        if (mLocationListener != null)
        {
            mLocationListener = null;
        }

        if (gpsStatusListener != null)
        {
            gpsStatusListener = null;
        }

    }
}
