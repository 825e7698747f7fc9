// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, target, marker listener and overlays it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<>();
    private int mapType;
    private LatLng target;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMapType(int mapType) { this.mapType = mapType; }
    public void animateMapStatus(MapStatusUpdate update) { target = update.target; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public List<Overlay> getOverlays() { return overlays; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        return overlay;
    }
}
