/*
 * Lists stores as cards showing name, address, opening time, distance from the user's last known
 * location, a category icon and a round image. A tap opens a page or an activator list, depending
 * on the list type. Two lists are kept: allStores holds every store given, and stores holds the
 * ones shown under the current category filter. filterCategory empties stores and rebuilds it from
 * allStores. appendStore adds to both lists. New rows reach stores through addItem, which checks
 * the filter.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalleno.R;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.ui.fragment.ActivatorListFragment;
import com.jalleno.promoincloud.ui.fragment.PageFragment;
import com.jalleno.promoincloud.util.CircleTransform;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;

import io.nlopez.smartlocation.SmartLocation;

import java.util.LinkedList;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

    /**
     * The caller's list, edited in place by addItem and removeItem; rows are read from it by
     * index.
     */
    List<StoreV2> stores;
    /**
     * A separate copy taken at construction, so removing shown rows never loses a store;
     * appendStore adds to it.
     */
    List<StoreV2> allStores;

    /**
     * "default" or null means no filter; any other value must equal a store's category for that
     * store to be shown.
     */
    String categoryFiltered;

    ListType listType;

    private Activity activity;

    public enum ListType {
        LIST_STORES,
        LIST_HISTORY
    }

    public StoreListAdapter(List<StoreV2> stores, Activity activity, ListType listType) {
        this.stores = stores;
        this.activity = activity;
        allStores = new LinkedList<>(stores);
        categoryFiltered = "default";
        this.listType = listType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_card, viewGroup, false);
        return new StoreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int i) {
        // Each bind overwrites the holder's store and listType, so the listener set once in the
        // holder acts on whichever store the card shows now.
        StoreV2 st = stores.get(i);
        holder.activity = activity;
        holder.store = st;
        holder.listType = listType;

        holder.nameTV.setText(st.getName());

        // The address line is set only when all four parts are present, and emptied otherwise.
        // Every view below is set both ways, since a recycled row keeps what it last showed.
        if (!Utils.isNullOrVoid(st.getAddress()) && !Utils.isNullOrVoid(st.getPostalCode())
                && !Utils.isNullOrVoid(st.getCity()) && !Utils.isNullOrVoid(st.getProvince()))
            holder.addressTV.setText(activity.getString(R.string.store_address, st.getAddress(), st.getPostalCode(), st.getCity(), st.getProvince()));
        else
            holder.addressTV.setText("");

        // A null or empty opening time hides the line instead of showing an empty label.
        if (Utils.isNullOrVoid(st.getTime1from()))
            holder.timeTV.setVisibility(View.GONE);
        else {
            holder.timeTV.setVisibility(View.VISIBLE);
            holder.timeTV.setText(activity.getString(R.string.store_opening, st.getTime1from()));
        }

        // With no last fix, the distance and its label are both hidden.
        LatLng userLocation = getLastLocation();
        if (userLocation != null) {
            Location storeL = new Location("store");
            storeL.setLatitude(st.getLat());
            storeL.setLongitude(st.getLng());

            Location userL = new Location("user");
            userL.setLatitude(userLocation.latitude);
            userL.setLongitude(userLocation.longitude);

            float distanceValue;
            String uMisure;
            // distanceTo gives metres: 1500 m is shown as 1.5 with "km", and 800 m stays 800 with
            // "m".
            if (storeL.distanceTo(userL) >= 1000) {
                distanceValue = storeL.distanceTo(userL) / 1000;
                uMisure = "km";
            } else {
                distanceValue = storeL.distanceTo(userL);
                uMisure = "m";
            }
            String distance = activity.getResources().getString(R.string.store_list_distance, distanceValue, uMisure);

            holder.distanceTV.setText(distance);
            holder.distanceTV.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
            holder.distanceTV.setVisibility(View.VISIBLE);
            holder.distanceTextTV.setVisibility(View.VISIBLE);
        } else {
            holder.distanceTV.setVisibility(View.GONE);
            holder.distanceTextTV.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the icon's space in the card, unlike the GONE used for time and
        // distance.
        holder.categoryIV.setVisibility(View.INVISIBLE);
        if (st.getCategory() != null) {
            // Every category whose name matches loads its symbol, so the last match wins. Without
            // one the icon stays hidden.
            for (BuilderCategory category : BuilderUtils.categories) {
                if (category.name.equals(st.getCategory()))
                    if (category.symbol != null && !category.symbol.equals("")) {
                        holder.categoryIV.setVisibility(View.VISIBLE);
                        Picasso.with(activity).load(category.symbol).into(holder.categoryIV);
                    }
            }
        }

        // Loaded on every bind, cropped to a circle by CircleTransform.
        Picasso.with(activity).load(st.getImage()).transform(new CircleTransform()).into(holder.imageIV);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    private LatLng getLastLocation() {
        // Returns null when there is no last fix, which makes onBindViewHolder hide the distance.
        Location lastLocation = SmartLocation.with(activity).location().getLastLocation();
        if (lastLocation != null)
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        else
            return null;
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        Activity activity;
        StoreV2 store;
        ListType listType;

        LinearLayout cv;
        ImageView imageIV;
        ImageView categoryIV;
        TextView nameTV;
        TextView addressTV;
        TextView timeTV;
        TextView distanceTV;
        TextView distanceTextTV;

        StoreViewHolder(View itemView) {
            super(itemView);
            // The listener reads store, listType and activity when the card is tapped, not when
            // the holder is built, so they must be set by a bind first.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped store is published in EICApp.selectedStore before either screen
                    // opens.
                    EICApp.selectedStore = store;
                    switch (listType) {
                        case LIST_HISTORY:
                            goToBeaconList(store);
                            break;
                        case LIST_STORES:
                            // A store without a page id shows a short error toast and opens
                            // nothing.
                            if (store.getPage_id() != null)
                                goToPage(store.getPage_id());
                            else
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.no_page_id_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

            cv = itemView.findViewById(R.id.cv);
            imageIV = itemView.findViewById(R.id.iv_store_list_image);
            timeTV = itemView.findViewById(R.id.tv_store_list_time);
            nameTV = itemView.findViewById(R.id.tv_store_list_name);
            addressTV = itemView.findViewById(R.id.tv_store_list_address);
            distanceTV = itemView.findViewById(R.id.tv_store_list_distance);
            distanceTextTV = itemView.findViewById(R.id.tv_store_list_distance_text);
            categoryIV = itemView.findViewById(R.id.iv_store_category);
        }

        private void goToPage(String pageId) {
            // The page id is parsed as an int, so a non-numeric id throws NumberFormatException.
            // The activity must be a FragmentActivity for the cast.
            PageFragment fragment = PageFragment.newInstance(Integer.parseInt(pageId), null);
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null); //add to backstack to enable back button tap
            transaction.commit();
        }

        private void goToBeaconList(StoreV2 store) {
            // Like goToPage, but the store id is parsed as an int and the image, name and address
            // are passed along.
            ActivatorListFragment fragment = ActivatorListFragment.newInstance(Integer.parseInt(store.getId()), store.getImage()
                    , store.getName(), store.getAddress());
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null); //add to backstack to enable back button tap
            transaction.commit();
        }

    }

    /**
     * categoryFiltered is set before the loops because addItem checks it. In the default branch,
     * the re-added stores pass only because the filter already reads "default".
     */
    public void filterCategory(String category) {
        categoryFiltered = category;
        if (category == null || category.equals("default")) {
            // Removing from the end keeps the remaining indices valid and sends one removal notice
            // per row.
            for (int i = stores.size() - 1; i >= 0; i--) {
                removeItem(i);
            }
            // Every store in allStores is re-added in its original order at matching positions.
            for (int j = 0; j < allStores.size(); j++) {
                addItem(j, allStores.get(j));
            }
        } else {
            for (int i = stores.size() - 1; i >= 0; i--) {
                removeItem(i);
            }
            // j is the next shown position, so matches keep their allStores order: with categories
            // A, B, A filtered on A, the first and third stores land at 0 and 1.
            int j = 0;
            for (int i = 0; i < allStores.size(); i++) {
                if (allStores.get(i).getCategory() != null && allStores.get(i).getCategory().equals(category)) {
                    addItem(j, allStores.get(i));
                    j++;
                }
            }
        }
    }

    /**
     * A store outside the current filter is skipped with no notice, so position only matters for
     * stores that pass.
     */
    public void addItem(int position, StoreV2 store) {
        // a null filter shows every store, like "default"
        if (categoryFiltered == null || categoryFiltered.equals("default") || categoryFiltered.equals(store.getCategory())) {
            stores.add(position, store);
            notifyItemInserted(position);
        }
    }

    public void appendStore(StoreV2 store) {
        allStores.add(store);
        // Inserting at stores.size() puts a matching store at the end. A store that doesn't match
        // stays only in allStores and appears once the filter is set to its category or to
        // "default".
        addItem(stores.size(), store);
    }

    /**
     * position must be a valid index into stores, or the list's remove throws.
     */
    public void removeItem(int position) {
        stores.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up; this marks them changed from position on, passing
        // the remaining size as the count.
        notifyItemRangeChanged(position, stores.size());
    }

    public String getCategoryFiltered() {
        return categoryFiltered;
    }
}
