// Stand-in for Google Maps (com.google.android.gms.maps): a plain map area with markers as dots.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng latLng;

    CameraUpdate(LatLng latLng) {
        this.latLng = latLng;
    }
}
