/* Stand-in for the Google Maps SDK of Play services (a renderer that Robolectric does not have): it keeps markers and camera, draws nothing; see README. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
