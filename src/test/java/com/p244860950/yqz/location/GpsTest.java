package com.p244860950.yqz.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.p244860950.LocationShadow;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.gaode.GpsAmapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The device position: the GPS holder on the location service, and AMap's one-shot fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationShadow.class)
public class GpsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void fix(double lat, double lon, float accuracy) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(l);
        // The fake clock must not outrun the real one: AMap works on its own thread in real time but
        // times its one-shot by the fake clock. 1 s also passes the 900 ms GPS interval AMap asks for.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        Thread.sleep(1000);
    }

    /** Only fixes within 25 m are kept as the position. */
    @Test
    public void gpsKeepsOnlyAccurateFixes() throws Exception {
        IApp.getGps(app);
        fix(42.26, 118.88, 10);
        fix(40.00, 116.00, 60);
        IApp.destroyGps();
        assertEquals(42.26, IApp.getDoubleValue("yunautoUSP", "la", 0), 1e-9);
        assertEquals(118.88, IApp.getDoubleValue("yunautoUSP", "lo", 0), 1e-9);
    }

    /** AMap's fix comes from the device GPS, in AMap's (GCJ-02) coordinates. */
    @Test
    public void amapGivesAFixFromTheGps() throws Exception {
        GpsAmapManager amap = new GpsAmapManager(app);
        for (int i = 0; i < 50 && amap.getAMapLocation() == null; i++) fix(42.26, 118.88, 5);
        assertEquals(42.2619, amap.getAMapLocation().getLatitude(), 1e-3);
        assertEquals(118.8862, amap.getAMapLocation().getLongitude(), 1e-3);
    }
}
