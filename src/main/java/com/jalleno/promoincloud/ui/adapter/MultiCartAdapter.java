/*
 * Shows one card per StoreCart with the store's name, address, opening time, distance from the
 * device's last known location and a round image. Binding stores the cart and the activity on the
 * holder. A tap then copies the cart's store into EICApp.selectedStore and replaces the fragment
 * container with a new CartFragment on the back stack, so Back returns to the list.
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

import com.google.android.gms.maps.model.LatLng;
import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.ui.fragment.CartFragment;
import com.jalleno.promoincloud.util.CircleTransform;
import com.squareup.picasso.Picasso;

import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

public class MultiCartAdapter extends RecyclerView.Adapter<MultiCartAdapter.CartViewHolder> {

    public static class CartViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cv;
        TextView cartTV;
        ImageView cartImageIV;
        TextView cartTimeTV;
        TextView cartAddressTV;
        TextView cartDistanceTV;
        TextView cartDistanceTextTV;
        ImageView cartCategoryIV;
        Activity activity;
        /**
         * Set in onBindViewHolder, so a click acts on the cart this row last showed.
         */
        StoreCart cart;

        CartViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Assigned before goToCartPage runs, so the shared store is in place before
                    // the cart fragment is created.
                    EICApp.selectedStore = cart.getStore();

                    goToCartPage();
                }
            });

            cv = itemView.findViewById(R.id.cv);
            cartTV = itemView.findViewById(R.id.tv_cart_of);
            cartImageIV = itemView.findViewById(R.id.iv_multicart_image);
            cartTimeTV = itemView.findViewById(R.id.tv_multicart_list_time);
            cartAddressTV = itemView.findViewById(R.id.tv_multicart_list_address);
            cartDistanceTV = itemView.findViewById(R.id.tv_multicart_list_distance);
            cartDistanceTextTV = itemView.findViewById(R.id.tv_multicart_list_distance_text);
            cartCategoryIV = itemView.findViewById(R.id.iv_multicart_category);
        }

        private void goToCartPage() {

            CartFragment cartFragment = CartFragment.newInstance();
            // The activity copied in at bind time must be a FragmentActivity for this cast to
            // succeed.
            FragmentTransaction transaction = ((FragmentActivity) activity)
                    .getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, cartFragment);
            // With a null back-stack name, Back simply undoes this replace and shows the list
            // again.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    List<StoreCart> carts;
    private Activity activity;

    public MultiCartAdapter(List<StoreCart> carts, Activity activity) {

        this.carts = carts;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cart_card, viewGroup, false);
        return new CartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int i) {

        StoreCart cart = carts.get(i);
        StoreV2 store = cart.getStore();
        holder.cart = cart;
        holder.activity = activity;
        holder.cartTV.setText(activity.getString(R.string.cart_of, cart.getStore().getName()));

        // All four address parts must be non-null. The address line is set only when none is
        // empty; otherwise it is emptied, as a recycled row keeps the text it last showed.
        if (!store.getAddress().equals("") && !store.getPostalCode().equals("") &&
                !store.getCity().equals("") && !store.getProvince().equals("")) {
            holder.cartAddressTV.setText(activity.getString(R.string.store_address, store.getAddress(),
                    store.getPostalCode(), store.getCity(), store.getProvince()));
        } else {
            holder.cartAddressTV.setText("");
        }

        // An empty opening time hides the line. Otherwise the line is made visible again, because
        // a recycled row may have hidden it.
        if (store.getTime1from().equals("")) {
            holder.cartTimeTV.setVisibility(View.GONE);
        } else {
            holder.cartTimeTV.setVisibility(View.VISIBLE);
            holder.cartTimeTV.setText(activity.getString(R.string.store_opening, store.getTime1from()));
        }

        // With no cached fix, the distance label and its caption are hidden. With a fix, both are
        // shown again.
        LatLng lastLocation = getLastLocation();
        if (lastLocation != null) {

            String measureUnit;
            float distance = 0;

            Location storeLoc = new Location("store");
            storeLoc.setLatitude(store.getLat());
            storeLoc.setLongitude(store.getLng());

            Location myLoc = new Location("user");
            myLoc.setLatitude(lastLocation.latitude);
            myLoc.setLongitude(lastLocation.longitude);

            // distanceTo gives metres. Example: 2500 m is shown as 2.5 with "km", and 800 m is
            // shown as 800 with "m". The float is formatted by the store_list_distance string.
            if (storeLoc.distanceTo(myLoc) >= 1000) {
                distance = storeLoc.distanceTo(myLoc) / 1000;
                measureUnit = "km";
            } else {
                distance = storeLoc.distanceTo(myLoc);
                measureUnit = "m";
            }

            String text = activity.getResources().getString(R.string.store_list_distance, distance, measureUnit);
            holder.cartDistanceTV.setText(text);
            holder.cartDistanceTV.setVisibility(View.VISIBLE);
            holder.cartDistanceTextTV.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException unless BuilderUtils.primaryColor is
            // a colour string it accepts, such as "#RRGGBB".
            holder.cartDistanceTV.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        } else {
            holder.cartDistanceTV.setVisibility(View.GONE);
            holder.cartDistanceTextTV.setVisibility(View.GONE);
        }

        // Picasso loads the store image asynchronously, applies CircleTransform, and sets the
        // result on this row's image view.
        Picasso
                .with(activity)
                .load(cart.getStore().getImage())
                .transform(new CircleTransform())
                .into(holder.cartImageIV);
    }

    /**
     * Reads the last fix SmartLocation holds and returns null when there is none. A null result
     * hides the distance in the row.
     */
    private LatLng getLastLocation() {

        Location location = SmartLocation.with(activity).location().getLastLocation();

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }
}
