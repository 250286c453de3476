/*
 * Turns a GCJ-02 latitude and longitude into BD-09 by working in polar form, scaling the radius
 * and turning the angle by small terms, then shifting by fixed offsets.
 */
package com.p244860950.myapp.gaode;

/**
 * 坐标转换：高德（GCJ-02）坐标转百度（BD-09）坐标，用于把路线交给百度地图。
 */
public class GPSPositionUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static Gps gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        // The first constructor argument is the converted latitude and the second the longitude,
        // read back through getWgLat and getWgLon.
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static class Gps {
        private final double wgLat;
        private final double wgLon;

        public Gps(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }
    }
}
