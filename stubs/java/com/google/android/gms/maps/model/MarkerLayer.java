// Part of the stand-in for Google Maps (com.google.android.gms.maps), which no registry serves; not a
// Maps API class. It keeps a map's markers and draws them without map tiles: one clickable image a
// visible marker (described by its title) and the open info window, inside the map's view.
package com.google.android.gms.maps.model;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a map's visible markers out as a vertical column of clickable images, in the order added
 * and ignoring their positions, and shows at most one info window in a frame at the bottom centre;
 * each change rebuilds the whole column.
 */
public final class MarkerLayer {

    private final LinearLayout mMarkersView;
    private final FrameLayout mInfoWindowFrame;
    private final List<Marker> mMarkers = new ArrayList<>();
    private Marker mInfoWindowMarker;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;
    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;
    private GoogleMap.InfoWindowAdapter mInfoWindowAdapter;

    public MarkerLayer(FrameLayout mapView) {
        mMarkersView = new LinearLayout(mapView.getContext());
        mMarkersView.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(mMarkersView);
        mInfoWindowFrame = new FrameLayout(mapView.getContext());
        mInfoWindowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
                }
            }
        });
        mapView.addView(mInfoWindowFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public Marker add(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        render();
        return marker;
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    void render() {
        mMarkersView.removeAllViews();
        for (final Marker marker : mMarkers) {
            if (!marker.visible) continue;
            ImageView view = new ImageView(mMarkersView.getContext());
            if (marker.icon != null) {
                view.setImageBitmap(marker.icon.bitmap);
            } else {
                view.setImageResource(android.R.drawable.ic_dialog_map);
            }
            view.setContentDescription(marker.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As on a map: unless the listener consumes the click, the info window opens.
                    if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                        showInfoWindow(marker);
                    }
                }
            });
            mMarkersView.addView(view);
        }
    }

    void remove(Marker marker) {
        hideInfoWindow(marker);
        mMarkers.remove(marker);
        render();
    }

    void showInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker) || !marker.visible) return;
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            // Contents are shown as the whole window, unlike Google Maps, which wraps them in its
            // default frame.
            if (window == null) window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(mInfoWindowFrame.getContext());
            text.setText(marker.snippet == null ? marker.title : marker.title + "\n" + marker.snippet);
            window = text;
        }
        if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
        mInfoWindowFrame.removeAllViews();
        // The view stays live here, unlike Google Maps, which draws the window as a still image.
        mInfoWindowFrame.addView(window);
        // Shown once drawn: while the adapter draws it, the window is not shown yet.
        mInfoWindowMarker = marker;
    }

    void hideInfoWindow(Marker marker) {
        if (mInfoWindowMarker == marker) {
            mInfoWindowMarker = null;
            mInfoWindowFrame.removeAllViews();
        }
    }

    boolean isInfoWindowShown(Marker marker) {
        return mInfoWindowMarker == marker;
    }
}
