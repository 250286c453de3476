package com.p244860950;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's location service as a device gives it to this app: Robolectric's shadow refuses
 * GpsStatus listeners on every SDK above 30, a device only for apps targeting SDK 31 or later,
 * and this app targets 29 (GpsManager registers one). Use with @Config(shadows = LocationShadow.class).
 */
@Implements(LocationManager.class)
public class LocationShadow extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
