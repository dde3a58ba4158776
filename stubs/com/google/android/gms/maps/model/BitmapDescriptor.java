/* Stand-in for the map library's BitmapDescriptor: a marker image, here the default pin's hue. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The colour of the default pin, in degrees on the colour wheel. */
    public float getHue() {
        return hue;
    }
}
