/*
 * Shows stores as markers on a Google map around the user's last known position, with category
 * icons, a category filter and taps that open a store's page. onCreateView reuses a static root
 * view across instances, and onViewCreated asks for the map asynchronously and starts location
 * updates. When the map is ready, onMapReady centres the camera on the last location and requests
 * stores near it, or near fixed coordinates when there is none, adding one marker per store.
 * mMarkerStore links each marker to its store and is read by the icon, filter, info-window and
 * click code, while mSelectedMarker tracks the marker showing the selected icon.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalleno.R;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class GoogleMapFragment extends Fragment implements OnMapReadyCallback, OnLocationUpdatedListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener{

    /**
     * Sent as the last argument of the one stores request, made in onMapReady.
     */
    private static final int PAGING_SIZE = 50;
    /**
     * Static, so the inflated root, with the map fragment inside it, outlives each fragment
     * instance and is reused by the next one.
     */
    private static View view;
    private GoogleMap mGoogleMap;
    private LatLng mLastLoc;
    private ProgressDialog mProgress;
    /**
     * Created in onViewCreated and null until then, which filterCategory and removeMarkers check
     * for.
     */
    Map<Marker, StoreV2> mMarkerStore;
    /**
     * Keeps each marker's icon target reachable while Picasso loads it. There is one entry per
     * marker, and each icon change replaces it.
     */
    private final Map<Marker, Target> mMarkerTargets = new HashMap<Marker, Target>();
    List<StoreV2> mShopsList;
    /**
     * The marker clicked last; the next click sets it back to its normal icon.
     */
    private Marker mSelectedMarker;
    private LocationGooglePlayServicesProvider mProvider;

    public static LatLng sUserPos;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the view
        if (view != null) {
            // A view kept from an earlier instance may still be attached to its old container, and
            // it must be detached before it can be returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);

            // Clears the markers this instance added before, when its view is created again; a
            // fresh instance has no map of stores yet, and nothing happens.
            removeMarkers();
        }
        try {
            // If inflation throws, view keeps the earlier static root, and that root is what gets
            // returned.
            view = inflater.inflate(
                    R.layout.fragment_google_map, container,
                    false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        // When categories exist, the parent's menu button moves to the left edge and is shown.
        // This needs the parent to be a MainFragment, or the cast throws.
        if(BuilderUtils.categories != null && !BuilderUtils.categories.isEmpty()) {
            FloatingActionMenu fab = ((MainFragment)getParentFragment()).getMenuFab();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fab.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fab.setVisibility(View.VISIBLE);
            fab.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, and all marker work waits for it.
        mapFragment.getMapAsync(this);

        mMarkerStore = new HashMap<Marker, StoreV2>();
        startLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The location updates started with the view stop with it.
        if (mProvider != null) mProvider.stop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        // Runs before the stores request so that mLastLoc, when a last location exists, becomes
        // the centre of the search.
        showLast();

        mGoogleMap.setOnInfoWindowClickListener(this);
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnMyLocationButtonClickListener(this);

        // The my-location layer is turned on only when permission was not refused.
        if(!EICApp.locationPermissionDenied) {
            mGoogleMap.setMyLocationEnabled(true);
        }

        // Load stores shops
        LatLng centralPoint = mLastLoc;
        if(centralPoint == null) {
            centralPoint = new LatLng(41.902783, 12.496366);
        }

        EICApp.getAppRestClient().getPicAPI().getStores(
                Config.LANGUAGE, EICApp.storeID, centralPoint.latitude, centralPoint.longitude, 10000000, 0, PAGING_SIZE)
                .enqueue(new Callback<Response<List<StoreV2>>>() {
                    @Override
                    public void onResponse(Call<Response<List<StoreV2>>> call, retrofit2.Response<Response<List<StoreV2>>> response) {
                        // A response that arrives after the fragment left its activity is ignored,
                        // since getString and the toast need an attached activity.
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        if(response.body() == null) {
                            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stores are drawn only when the body's code equals HTTP_CREATED; any
                        // other code leaves the map without markers and shows no message.
                        if(response.body().getCode() == EICApp.HTTP_CREATED) {
                            mShopsList = response.body().getData();

                            // Each snippet holds the address, a newline, then postal code, city
                            // and province in parentheses. changeMarker can look up the store only
                            // because put comes first.
                            for (StoreV2 store : mShopsList) {
                                LatLng storePOS = new LatLng(store.getLat(), store.getLng());
                                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(storePOS)
                                        .title(store.getName())
                                        .snippet(store.getAddress() + "\n" + store.getPostalCode() + " " + store.getCity() + " (" + store.getProvince() + ")"));
                                mMarkerStore.put(marker, store);
                                changeMarker(marker, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<List<StoreV2>>> call, Throwable t) {
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    }
                });
        // The request is already queued, but its callback runs later on the main thread, so
        // mProgress exists before onResponse dismisses it.
        showProgress();
    }

    public void startLocation() {
        // With permission refused, no provider is made and mProvider stays null, which
        // onDestroyView checks for.
        if(EICApp.locationPermissionDenied) return;
        mProvider = new LocationGooglePlayServicesProvider();
        mProvider.setCheckLocationSettings(true);

        SmartLocation smartLocation = new SmartLocation.Builder(getActivity()).logging(true).build();

        smartLocation.location(mProvider).start(this);
    }

    private void showLast() {
        // Reads the last known fix without waiting. With none, the camera does not move and stores
        // load around the fixed coordinates.
        Location lastLocation = SmartLocation.with(getActivity()).location().getLastLocation();
        if (lastLocation != null && mGoogleMap != null) {
            mLastLoc = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            addUserMarker(mLastLoc);
        }
    }

    private void showLocation(Location location) {
        if (location != null && mGoogleMap != null) {
            final LatLng locLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Moves the camera to the position at once, then animates the zoom to level 10.
     */
    private void addUserMarker(LatLng userPos) {
        if(EICApp.locationPermissionDenied) return;
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(userPos));
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
    }

    @Override
    public void onLocationUpdated(Location location) {
        showLocation(location);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The store is saved in EICApp.selectedStore even when it has no page. Only a store with a
        // page id opens a PageFragment, and its id string is parsed to an int.
        StoreV2 store = mMarkerStore.get(marker);
        EICApp.selectedStore = store;
        if(store.getPage_id() != null) {
            Fragment fragment = PageFragment.newInstance(Integer.parseInt(store.getPage_id()), null);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Shows every marker for null or "default". Any other value keeps only markers whose store
     * category equals it, so a store with a null category is hidden. Before onViewCreated there
     * are no markers, and nothing happens.
     */
    public void filterCategory(String category) {
        if(mMarkerStore == null) return;

        for (Map.Entry<Marker, StoreV2> pair : mMarkerStore.entrySet()) {
            StoreV2 store = pair.getValue();

            Marker marker = pair.getKey();
            if(category == null || category.equals("default")) {
                marker.setVisible(true);
            } else {
                if(category.equals(store.getCategory())) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
        }
    }

    /**
     * Removes each marker from the map, then empties the store map so no entry points to a removed
     * marker.
     */
    private void removeMarkers() {
        if(mMarkerStore == null) return;
        for (Map.Entry<Marker, StoreV2> pair : mMarkerStore.entrySet()) {
            StoreV2 store = pair.getValue();
            Marker marker = pair.getKey();
            marker.remove();
        }
        mMarkerStore.clear();
    }

    private void showProgress() {
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.progress_dialog));
        mProgress.show();
        // Back cancels the dialog; a touch outside does not.
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Sets the earlier selection back to its normal icon before the new marker gets the
        // selected one.
        if(mSelectedMarker != null) {
            changeMarker(mSelectedMarker, false);
        }
        mSelectedMarker = marker;
        changeMarker(marker, true);
        // Returning false lets the map also do its default handling: centring on the marker and
        // opening its info window.
        return false;
    }

    /**
     * Does nothing for a marker without a store, a store without a category, or when no categories
     * are loaded. A matching category needs both image URLs to be non-empty. The selected state
     * loads the marker image anchored at its bottom centre, and the normal state loads the symbol
     * image anchored at its centre. If several categories share the name, each one starts a load.
     */
    private void changeMarker(final Marker marker, boolean selected) {
        StoreV2 store = mMarkerStore.get(marker);
        if(store == null || store.getCategory() == null || BuilderUtils.categories == null) {
            return;
        }
        for(BuilderCategory category : BuilderUtils.categories) {
            if(category.name.equals(store.getCategory())) {
                if(category.symbol != null && !category.symbol.equals("") && category.marker != null && !category.marker.equals("")) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The icon changes only when the bitmap arrives; on failure the marker
                            // keeps its current icon.
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    };
                    // Picasso holds a target weakly: kept here until the marker gets its icon.
                    mMarkerTargets.put(marker, target);
                    if(selected) {
                        Picasso.with(getActivity()).load(category.marker).into(target);
                        marker.setAnchor(0.5f, 1);
                    } else {
                        Picasso.with(getActivity()).load(category.symbol).into(target);
                        marker.setAnchor(0.5f, 0.5f);
                    }
                }

            }
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // With GPS available, false lets the map move to the user's location. Otherwise the dialog
        // offers the location settings, and true stops the default action.
        if(SmartLocation.with(getContext()).location().state().isGpsAvailable()) {
            return false;
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.gps_dialog))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.gps_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getActivity().startActivity(intent);
                        }
                    });
            builder.setNegativeButton(getString(R.string.gps_dialog_deny), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();

            return true;
        }
    }

    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        CustomInfoWindowAdapter() {
            // One view is inflated here and refilled for each marker whose window opens.
            mContents = getActivity().getLayoutInflater()
                    .inflate(R.layout.map_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Null keeps the default window frame and makes the map ask getInfoContents for the
            // inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Set the title and snippet strings
            TextView tvTitle = mContents.findViewById(R.id.tv_info_window_name);
            tvTitle.setText(marker.getTitle());
            TextView tvAddress = mContents.findViewById(R.id.tv_info_window_desc);
            // The snippet is parsed as HTML before it is shown.
            tvAddress.setText(Html.fromHtml(marker.getSnippet()));
            // Markers without a store entry show text only.
            if (mMarkerStore != null && mMarkerStore.get(marker) != null) {
                ImageView image = mContents.findViewById(R.id.iv_store_image);
                MarkerCallback callback = new MarkerCallback(marker);
                Picasso.with(getActivity().getApplicationContext())
                        .load(mMarkerStore.get(marker).getImage())
                        .into(image, callback);
                // An image already loaded is set within into(), before the window is drawn, and
                // needs no redraw: only a later load reopens the window.
                callback.drawn = true;
            }
            return mContents;
        }
    }

    public class MarkerCallback implements com.squareup.picasso.Callback {
        Marker marker=null;
        /**
         * False while into() runs and true after it; getInfoContents sets it.
         */
        boolean drawn;

        MarkerCallback(Marker marker) {
            this.marker=marker;
        }

        @Override
        public void onError() {
            // A failed image is only logged, and the window stays open without it.
            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            // Hiding and showing again makes the map call getInfoContents anew, and only while the
            // window is still open and was drawn without the image.
            if (drawn && marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }
}
