/*
 * Backs a list of POI rows showing each one's name, and filters them by a case-insensitive
 * substring of that name. The first filtering run saves the list held at that moment in orig.
 * Every later run filters orig again, so each query searches the full set rather than the last
 * result. publishResults then swaps in the shown list and refreshes the rows.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalleno.R;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.POI;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter implements Filterable {
    public Context context;

    public ArrayList<POI> locationArrayList;
    /**
     * Set on the first filtering run to the list held at that time and never reassigned, so it
     * stays the source for every later query.
     */
    public ArrayList<POI> orig;

    public class LocationHolder {
        TextView name;
        TextView age;
    }

    public LocationAdapter(Context c, ArrayList<POI> locations) {
        this.context = c;
        this.locationArrayList = locations;
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                locationArrayList = (ArrayList<POI>) results.values;
                notifyDataSetChanged();


            }

            // Filter runs this off the main thread and passes its results to publishResults on the
            // main thread. Example: with orig holding "Roma" and "Milano", the query "MI" yields
            // ["Milano"], and a following "ro" searches orig again and yields ["Roma"].
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<POI> filteredLocationArrayList = new ArrayList<POI>();

                if (orig == null)
                    orig = locationArrayList;

                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (POI location : orig) {

                            // Both are lowercased, so "roma" and "Roma" both match "Roma".
                            if (location.name.toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                filteredLocationArrayList.add(location);


                        }

                    }
                    results.values = filteredLocationArrayList;
                }

                return results;

            }

        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locationArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return locationArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever a filter shortens or reorders the
        // list.
        return position;
    }

    public View getView(final int position, View child, ViewGroup parent) {

        LocationHolder holder;
        // A new row is inflated and its holder is stored as the view's tag. A recycled row gets
        // its holder back from the tag, which skips the view lookup.
        if (child == null) {
            child = LayoutInflater.from(context).inflate(
                    R.layout.location_row, parent, false);
            holder = new LocationHolder();

            holder.name = child.findViewById(R.id.lv_location);

            child.setTag(holder);
        } else {
            holder = (LocationHolder) child.getTag();
        }

        holder.name.setText(locationArrayList.get(position).name);


        return child;
    }

}
