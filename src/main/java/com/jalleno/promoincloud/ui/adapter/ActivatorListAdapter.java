/*
 * Shows activators (each tied to a beacon or a QR code token) as cards in a RecyclerView and
 * filters them against the beacons currently in range. The constructor keeps two copies of the
 * given list and calls updateBeacons with the static sLastBeaconList. updateBeacons empties the
 * shown list and refills it from the full list for the adapter's ActivatorType, fades near cards
 * and shows or hides the matching header in LiveConsoleFragment. onBindViewHolder colors each card
 * and stores its view in a static map keyed by beacon id, which updateBeacons uses to stop and
 * start animations. A tap either reports a newly found beacon to the presenter or opens the
 * activator's page.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.domain.model.Activator;
import com.jalleno.promoincloud.ui.fragment.LiveConsoleFragment;
import com.jalleno.promoincloud.ui.fragment.PageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivatorListAdapter extends RecyclerView.Adapter<ActivatorListAdapter.ActivatorViewHolder> {

    /**
     * Is cast to BaseActivity for the beacon list and presenter, and to FragmentActivity in
     * goToPage, so it must be both. Holders receive it in onBindViewHolder.
     */
    private Activity activity;

    public static class ActivatorViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cv;

        Activity activity;

        /**
         * Set again each time the holder is bound, so a tap acts on whichever activator the
         * recycled view shows now.
         */
        Activator activator;

        ImageView beaconImageIV;
        TextView beaconTV;


        ActivatorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stays false when beacon_id is null or empty, so such activators can open
                    // their page only through visited == 1.
                    boolean beaconInCodes = false;

                    if (activator.beacon_id != null && !activator.beacon_id.equals("")) {
                        // Checks the activity's latest beacon list, not the adapter's static
                        // sLastBeaconList.
                        beaconInCodes = Arrays.asList(((BaseActivity) activity).getLastBeaconList()).contains(activator.beacon_id);
                        // An in-range beacon that was never visited goes to the presenter, and the
                        // return keeps the page from opening on the same tap.
                        if (beaconInCodes && activator.visited == 0 ) {
                            ((BaseActivity) activity).getPresenter().newBeaconDiscovered(activator.beacon_id);
                            return;
                        }

                    }

                    // For example, visited 0 with the beacon out of range shows the not-visited
                    // toast. visited 1 with page_id 0 shows the no-page toast.
                    if (activator.visited == 1 || beaconInCodes==true){
                        if (activator.page_id>0) {
                            goToPage(activator.page_id);
                        }
                        else{
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.no_page_for_beacon_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.no_visited_beacon), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            cv = itemView.findViewById(R.id.cv);
            beaconTV = itemView.findViewById(R.id.tv_beacon);
            beaconImageIV = itemView.findViewById(R.id.iv_beacon_list);

        }

        private void goToPage(int pageId) {

            PageFragment pageFragment = PageFragment.newInstance(pageId, null);
            FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, pageFragment);

            // Putting the transaction on the back stack lets Back return to the list.
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    private ActivatorType activatorsType;
    private String mStoreImage;
    private LiveConsoleFragment fragment;

    public enum ActivatorType{
        ALL,
        NEAR,
        VISITED,
        NOT_VISITED
    };

    List<Activator> activators;
    List<Activator> allActivators;

    /**
     * Is static, so every adapter instance shares it, and each constructor filters with it. It
     * starts empty, which leaves a new NEAR list empty and lets VISITED and NOT_VISITED take every
     * activator that matches.
     */
    public static String[] sLastBeaconList = new String[0];

    /**
     * Each constructor replaces this map with a new one, so all instances use the map made by the
     * latest constructor.
     */
    private static Map<String, LinearLayout> sCardViewMap;


    public ActivatorListAdapter(List<Activator> activators, String storeImageUrl, ActivatorType activatorsType, LiveConsoleFragment fragment, Activity activity) {
        // activators is the shown list that updateBeacons clears and refills. allActivators keeps
        // the full list in its given order as the source for each rebuild.
        this.activators = new ArrayList<>(activators);
        this.allActivators = new ArrayList<>(activators);
        this.activity = activity;
        this.fragment = fragment;
        this.mStoreImage = storeImageUrl;
        this.activatorsType = activatorsType;
        sCardViewMap = new HashMap<>();

        // With type ALL this returns at once and the full list is shown unfiltered.
        updateBeacons(sLastBeaconList);
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public ActivatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.beacon_card, parent, false);
        return new ActivatorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ActivatorViewHolder holder, int position) {
        Activator activator = activators.get(position);

        holder.activator = activator;
        holder.activity = this.activity;
        holder.beaconTV.setText(activator.page_name);

        // updateBeacons reads this map to find a card by beacon id when it clears or starts the
        // fade.
        if( activator.beacon_id != null)
            sCardViewMap.put(activator.beacon_id, holder.cv);

        // A visited beacon that is also in sLastBeaconList gets the discovered color and in-range
        // icon, which replace the visited ones just set.
        if (activator.visited == 1) {
            holder.cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.visited));
            if (activator.beacon_id != null ) {
                holder.beaconImageIV.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.beacon_visited));

                if (Arrays.asList(sLastBeaconList).contains(activator.beacon_id)) {
                    holder.cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.discovered));
                    holder.beaconImageIV.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.beacon_in_range));
                }
            }
            else if (activator.qrcode_token != null ) {
                holder.beaconImageIV.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qrcode_visited));
            }
        } else {
            holder.cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.not_visited));
            if (activator.beacon_id != null ) {
                holder.beaconImageIV.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.beacon_not_visited));
            }
            else if (activator.qrcode_token != null) {
                holder.beaconImageIV.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qrcode_not_visited));
            }

        }

    }

    @Override
    public int getItemCount() {
        return activators.size();
    }


    public void updateBeacons(String[] beaconCodes) {
        // A null code array or type ALL leaves the shown list and the animations as they are.
        if (beaconCodes==null || activatorsType == ActivatorType.ALL) {
            return;
        }

        // Stops every fade before the rebuild so that only cards still near fade again.
        for (Map.Entry<String, LinearLayout> entry : sCardViewMap.entrySet()) {
                entry.getValue().clearAnimation();

        }

        // Removes items from the end so each index passed to notifyItemRemoved is still valid. The
        // list is empty afterwards.
        for(int i = activators.size() - 1; i >= 0 ; i--){
            activators.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, activators.size());
        }

        // The list is rebuilt in allActivators order. VISITED and NOT_VISITED skip activators
        // whose beacon is in range, so an in-range activator appears only in a NEAR list. Each
        // one is appended, so its notice gives its place in the shown list.
        for(int i=0; i<allActivators.size(); i++){
            switch (activatorsType){
                case NEAR:
                    if (isActivatorNear(allActivators.get(i), beaconCodes)){
                        activators.add(allActivators.get(i));
                        notifyItemInserted(activators.size() - 1);
                        notifyItemRangeChanged(activators.size() - 1, 1);

                        // The card is null when the beacon has not been bound yet, and animateView
                        // then does nothing.
                        LinearLayout cardView = sCardViewMap.get(allActivators.get(i).beacon_id);
                        animateView(cardView);
                    }
                    break;
                case VISITED:
                    if (allActivators.get(i).visited == 1 && ! isActivatorNear(allActivators.get(i), beaconCodes)){
                        activators.add(allActivators.get(i));
                        notifyItemInserted(activators.size() - 1);
                        notifyItemRangeChanged(activators.size() - 1, 1);
                    }
                    break;
                case NOT_VISITED:
                    if (allActivators.get(i).visited == 0 && ! isActivatorNear(allActivators.get(i), beaconCodes)){
                        activators.add(allActivators.get(i));
                        notifyItemInserted(activators.size() - 1);
                        notifyItemRangeChanged(activators.size() - 1, 1);
                    }
                    break;
            }
        }
        // Hides this list's section header in the fragment when the filtered list is empty and
        // shows it otherwise.
        if ( fragment != null ) {
            switch (activatorsType) {
                case NEAR:
                    if (activators.size() == 0) {
                        fragment.nearTV.setVisibility(View.GONE);
                    } else {
                        fragment.nearTV.setVisibility(View.VISIBLE);
                    }
                    break;
                case VISITED:
                    if (activators.size() == 0) {
                        fragment.visitedTV.setVisibility(View.GONE);
                    } else {
                        fragment.visitedTV.setVisibility(View.VISIBLE);
                    }
                    break;
                case NOT_VISITED:
                    if (activators.size() == 0) {
                        fragment.notVisitedTV.setVisibility(View.GONE);
                    } else {
                        fragment.notVisitedTV.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    /**
     * An activator without a beacon_id is never near. Otherwise it is a linear match against each
     * code.
     */
    private boolean isActivatorNear(Activator activator, String[] beaconCodes) {
        if (activator.beacon_id == null ) {
            return false;
        }

        for (String beaconCode: beaconCodes){
            if (beaconCode.equals(activator.beacon_id)) {
                return true;
            }
        }

        return false;
    }

    private void animateView(View cv){
        if ( cv == null)
            return;

        // Fade animation to indicate beacon in range
        Animation fadeOut = new AlphaAnimation(1, 0);
        // Runs 1 second per pass. With repeat count 2 and REVERSE it plays three passes (1 to 0, 0
        // to 1, 1 to 0), about 3 seconds, and then the view returns to normal.
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setRepeatCount(2);
        fadeOut.setRepeatMode(Animation.REVERSE);

        cv.startAnimation(fadeOut);
    }

    @Override
    public void onViewDetachedFromWindow(ActivatorViewHolder holder) {
        // Stops the fade when a card scrolls off, so the recycled view does not carry it to
        // another activator.
        holder.cv.clearAnimation();
    }

    private void sortActivators(List<Activator> activators){

        // Puts activators whose beacon is in the activity's latest list first, and after those the
        // visited ones. For example, visited A out of range and B in range sort as B then A. Two
        // in-range activators compare equal.
        Collections.sort(activators, new Comparator<Activator>() {
            @Override
            public int compare(Activator activator, Activator t1) {
                String[] beaconCodes  = ((BaseActivity)activity).getLastBeaconList();
                if (beaconCodes != null) {
                    boolean foundActivator1 = false;
                    boolean foundActivator2 = false;
                    for (String beaconCode : beaconCodes) {
                        if (activator.beacon_id != null && activator.beacon_id.equals(beaconCode))
                            foundActivator1 = true;
                        if (t1.beacon_id != null && t1.beacon_id.equals(beaconCode))
                            foundActivator2 = true;
                    }
                    if (foundActivator1==true && foundActivator2==true)
                        return 0;
                    if (foundActivator1==true)
                        return -1;
                    if (foundActivator2==true)
                        return 1;
                }

                if (activator.visited == 1)
                    return -1;
                else if (t1.visited == 1)
                    return 1;
                return 0;

            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ActivatorViewHolder holder) {
        // Fades the card again when it scrolls back into view and its beacon is in the activity's
        // latest list. This happens for every ActivatorType, ALL included.
        String[] beaconCodes  = ((BaseActivity)activity).getLastBeaconList();
        if (beaconCodes != null && beaconCodes.length > 0) {
            for (String beaconCode : beaconCodes) {
                if (holder.activator.beacon_id != null && holder.activator.beacon_id.equals(beaconCode))
                    animateView(holder.cv);
            }
        }

    }
}
