// Stand-in for Google Maps' marker (com.google.android.gms.maps.model), which no registry serves:
// keeps its options and state; its map's MarkerLayer draws it.
package com.google.android.gms.maps.model;

/**
 * Keeps a marker's state; its MarkerLayer draws it and handles its info window.
 */
public final class Marker {

    private final MarkerLayer mLayer;
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean visible = true;

    Marker(MarkerLayer layer, MarkerOptions options) {
        mLayer = layer;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mLayer.render();
    }

    /**
     * Only stored, unlike Google Maps, which places the icon by it.
     */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) mLayer.hideInfoWindow(this);
        mLayer.render();
    }

    public void remove() {
        mLayer.remove(this);
    }

    public boolean isInfoWindowShown() {
        return mLayer.isInfoWindowShown(this);
    }

    public void showInfoWindow() {
        mLayer.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mLayer.hideInfoWindow(this);
    }
}
