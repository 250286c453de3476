/*
 * Covers a dealer store screen opened by sallerid: its name, opening hours and used cars, the 新车
 * tab's new cars, and the collect button's toast. Navigation is checked twice. With no map package
 * installed it only shows a toast; after location fixes are fed to LocationManager and a map
 * package is installed, it shows a dialog whose map entry starts an amapuri route Intent. The
 * class-wide Config installs LocationShadow, and every test runs signed in.
 */
package com.beldevex.yqz.car;

import static com.beldevex.yqz.car.CarTests.text;
import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.p244860950.LocationShadow;
import com.p244860950.yqz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** A dealer store: its info, its used and new cars, collecting it and navigating to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = LocationShadow.class)
public class CarStoreTest {

    @Before
    public void login() throws Exception {
        // Signs the student in before each test, which also starts the services.
        CarTests.login();
    }

    @Test
    public void storeShowsItsCarsAndInfoAndIsCollected() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarStoreActivity.class).putExtra("sallerid", 1);
        Activity a = Robolectric.buildActivity(CarStoreActivity.class, intent).setup().get();
        // Waits for the store name and a used car together, since either may appear first.
        until(() -> text(a, "赤峰恒通汽车销售") != null && text(a, "本田 雅阁 2016款 2.0L 舒适版") != null);
        assertNotNull(text(a, "08:30-18:00"));
        // The 新车 tab switches to new cars; a price of 12.68万 confirms the switch.
        text(a, "新车").performClick();
        until(() -> text(a, "12.68万") != null);

        a.findViewById(R.id.store_collection_ll).performClick();
        until(() -> a.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void navigationOffersTheInstalledMapApp() throws Exception {
        // Grants the location, storage and phone-state permissions up front, so no permission
        // prompt interrupts the navigation path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarStoreActivity.class).putExtra("sallerid", 2);
        Activity a = Robolectric.buildActivity(CarStoreActivity.class, intent).setup().get();
        until(() -> text(a, "赤峰鑫源二手车行") != null);
        // No map package is installed yet at this point.
        a.findViewById(R.id.store_navigation_ll).performClick();
        assertEquals(a.getString(R.string.install_a_third_party_map), ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Feeds the fix twenty times, with main-looper time and real sleeps between, so a location
        // listener on any thread gets a recent fix.
        for (int i = 0; i < 20; i++) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(42.26);
            here.setLongitude(118.88);
            here.setAccuracy(5);
            here.setTime(System.currentTimeMillis());
            // Elapsed realtime is set as well as wall time, because Android treats a Location
            // without it as incomplete.
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once the package is installed the PackageManager lists it, so the next tap shows the map
        // choice dialog instead of the toast.
        shadowOf(a.getPackageManager()).installPackage(amap);
        a.findViewById(R.id.store_navigation_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gaode_map).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals("amapuri", route.getData().getScheme());
        // dlat 42.275 is not the 42.26 fed in, so the route's destination is not the device's own
        // fix.
        assertEquals("42.275", route.getData().getQueryParameter("dlat"));
    }
}
