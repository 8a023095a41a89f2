// Stand-in for Google Maps' map (com.google.android.gms.maps), which no registry serves. A map is a
// renderer: this one draws no tiles; it keeps the camera and settings, hands markers, info windows
// and their listeners to a MarkerLayer, and shows a my-location button while that layer is enabled.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerLayer;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MarkerLayer mMarkerLayer;
    private final UiSettings mUiSettings = new UiSettings();
    private final ImageButton mMyLocationButton;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2;

    GoogleMap(FrameLayout mapView) {
        mMarkerLayer = new MarkerLayer(mapView);
        mMyLocationButton = new ImageButton(mapView.getContext());
        mMyLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        mMyLocationButton.setVisibility(View.GONE);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a location source the default move to the user's position does nothing.
                if (mOnMyLocationButtonClickListener != null) {
                    mOnMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
        mapView.addView(mMyLocationButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mMarkerLayer.setOnInfoWindowClickListener(listener);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mMarkerLayer.setInfoWindowAdapter(adapter);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerLayer.setOnMarkerClickListener(listener);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /**
     * The real GoogleMap turns on the location layer here and throws SecurityException without
     * location permission; this stub only shows or hides the button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public Marker addMarker(MarkerOptions options) {
        return mMarkerLayer.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) mCameraTarget = update.target;
        if (update.zoom != null) mCameraZoom = update.zoom;
    }

    /**
     * The real map animates the camera over time; this stub applies the move at once, as
     * moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
