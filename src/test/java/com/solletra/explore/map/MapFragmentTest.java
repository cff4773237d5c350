/*
 * Publishes a live located in Tokyo as one user, then opens home as another and goes to the MAP
 * page of the explore tab. It waits for MapFragment and checks that its view is a MapView. That
 * view never supplies a map, so the test passes a RecordingMap to onMapReady. It then waits for a
 * marker at the video's coordinates, taps it and checks that the started intent carries the
 * video's id.
 */
package com.solletra.explore.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeLaunch;
import com.solletra.R;

import java.io.IOException;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map tab of explore places the videos at their places; a tap on one opens the player. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void videosAreMarkersThatOpenThePlayer() throws Exception {
        Location tokyo = new Location("test");
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.69);
        // goLive returns the media id that the final assertion compares with the intent's ID
        // extra.
        long idMedia = HomeLaunch.goLive(BackendCalls.signUp("author"), "Map " + System.nanoTime(), tokyo);

        HomeActivity home = HomeLaunch.open(BackendCalls.signUp("map")).get();
        home.findViewById(R.id.explore_tab).performClick();
        ((View) HomeLaunch.text(home.getWindow().getDecorView(), "MAP").getParent()).performClick();
        HomeLaunch.until(() -> HomeLaunch.fragment(home.getSupportFragmentManager(), MapFragment.class) != null);
        MapFragment fragment = HomeLaunch.fragment(home.getSupportFragmentManager(), MapFragment.class);
        assertTrue(fragment.getView() instanceof MapView);

        RecordingMap engine = new RecordingMap();
        fragment.onMapReady(engine.map());
        // LatLng compares by value, so a new LatLng with the same coordinates matches the position
        // recorded for the marker. Markers arrive later, hence the wait.
        HomeLaunch.until(() -> marker(engine, new LatLng(35.68, 139.69)) != null);
        engine.click(marker(engine, new LatLng(35.68, 139.69)));
        assertEquals(String.valueOf(idMedia), HomeLaunch.started().getStringExtra("ID"));
    }

    private static Object marker(RecordingMap engine, LatLng position) {
        // The map is a synchronized map, so iterating its entries has to hold its lock while the
        // fragment may be adding markers.
        synchronized (engine.markers) {
            for (Map.Entry<Object, MarkerOptions> marker : engine.markers.entrySet()) {
                if (marker.getValue().getPosition().equals(position)) {
                    return marker.getKey();
                }
            }
        }
        // Returns null when no marker is at that position yet, which keeps the wait above polling.
        return null;
    }
}
