/*
 * Holds the shared tuning values, log switches and log tag for the world map code; MapModel and
 * MapModelLoader take their tag from TAG.
 */
package com.dradania.watchplus.activity.edf.map;

import com.google.android.gms.maps.model.LatLng;

public class Constants {

    public static final String TAG = "WorldMapView";

    /**
     * The thresholds rise in order, and the last entry, Float.MAX_VALUE, lies above every finite
     * float, so any finite zoom falls below some entry.
     */
    public static final float[] VISIBLE_CITY_ZOOMS = {
        -1, 0, 1.5f, 2, 3, 5,
        10, 15, 18,  25, 28, 30,
        Float.MAX_VALUE
    };

    public static final float MIN_ZOOM_RATIO = 1;
    public static final float MAX_ZOOM_RATIO = 50;

    public static final float MOTION_DEACCELERATE_RATIO = 0.85f;
    public static final float MOTION_SCROLL_THRES = 5;

    public static final boolean PRINT_DEBUG_LOG = false;
    public static final boolean PRINT_FPS = false;
    public static final boolean PRINT_ZOOM_RATIO = false;

    public static final boolean USE_DEBUG_COLOR = false;

    public static final LatLng UTC_LAT_LNG = new LatLng(40, 0);

}
