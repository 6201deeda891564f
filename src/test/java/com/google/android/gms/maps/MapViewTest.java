package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The maps stand-in: the map is handed over, keeps the camera and markers, projects points and
 * passes taps to the marker listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {

    @Test
    public void mapKeepsCameraAndMarkersAndProjects() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        final GoogleMap[] ready = new GoogleMap[1];
        view.onCreate(null);
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap aGoogleMap) {
                ready[0] = aGoogleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ready[0];
        assertNotNull(map);

        final CameraPosition[] changed = new CameraPosition[1];
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition aPosition) {
                changed[0] = aPosition;
            }
        });
        LatLng tokyo = new LatLng(35.68, 139.69);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(tokyo, 4f));
        assertEquals(4f, changed[0].zoom, 0f);
        assertEquals(tokyo, map.getCameraPosition().target);

        Projection projection = map.getProjection();
        assertEquals(new Point(400, 300), projection.toScreenLocation(tokyo));
        LatLng back = projection.fromScreenLocation(new Point(400, 300));
        assertEquals(tokyo.latitude, back.latitude, 0.01);
        assertEquals(tokyo.longitude, back.longitude, 0.01);
        VisibleRegion region = projection.getVisibleRegion();
        assertEquals(true, region.latLngBounds.southwest.latitude < tokyo.latitude
                && tokyo.latitude < region.latLngBounds.northeast.latitude);
        // Longitudes wrap: 190 is -170.
        assertEquals(-170.0, new LatLng(0, 190).longitude, 1e-9);

        Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        Marker first = map.addMarker(new MarkerOptions().position(tokyo).icon(BitmapDescriptorFactory.fromBitmap(icon)));
        Marker second = map.addMarker(new MarkerOptions().position(new LatLng(0, 0)).visible(false));
        assertNotEquals(first.getId(), second.getId());
        final Marker[] clicked = new Marker[1];
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker aMarker) {
                clicked[0] = aMarker;
                return true;
            }
        });
        // The icon is anchored at its bottom centre.
        map.onTap(400, 290);
        assertSame(first, clicked[0]);
        view.onDestroy();
    }
}
