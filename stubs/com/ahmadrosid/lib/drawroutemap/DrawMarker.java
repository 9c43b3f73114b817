/* Stand-in for com.ahmadrosid.lib.drawroutemap's DrawMarker, which no registry here serves; see
 * README. It puts a marker with the given icon and title on the map. */
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DrawMarker {
    private static final DrawMarker INSTANCE = new DrawMarker();

    public static DrawMarker getInstance(Context context) {
        return INSTANCE;
    }

    public void draw(GoogleMap googleMap, LatLng location, int resDrawable, String title) {
        googleMap.addMarker(new MarkerOptions().position(location).title(title)
                .icon(BitmapDescriptorFactory.fromResource(resDrawable)));
    }
}
