// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polyline {
    private final Collection<Polyline> map;
    private final PolylineOptions options;

    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
