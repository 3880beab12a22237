/*
 * Tests that the map screen centres on the latitude and longitude extras and places one marker
 * titled with the location text. The location name must also be the first text the screen shows.
 */
package com.android.quxue.activity;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map on the point given by a detail screen, with one marker. */
public class MapViewActivityTest extends AppTest {

	@Test
	public void opensOnThePointWithOneMarker() {
		// as the detail screens pass them: Float extras
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
				.putExtra("lat", Float.valueOf(39.912f)).putExtra("log", Float.valueOf(116.366f))
				.putExtra("loc", "北京市西城区");
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		assertTrue(texts(map.getWindow().getDecorView()).startsWith("北京市西城区 | "));
		AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
		// The point went in as floats, and 39.912f widened to double is about 39.91199875, so the
		// comparison needs the 1e-4 tolerance rather than exact equality.
		LatLng centre = aMap.getCameraPosition().target;
		assertEquals(39.912, centre.latitude, 1e-4);
		assertEquals(116.366, centre.longitude, 1e-4);
		// getMapScreenMarkers lists the markers on screen; exactly one must be present, carrying
		// the location as its title.
		List<Marker> markers = aMap.getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals("北京市西城区", markers.get(0).getTitle());
		assertEquals(39.912, markers.get(0).getPosition().latitude, 1e-4);
	}
}
