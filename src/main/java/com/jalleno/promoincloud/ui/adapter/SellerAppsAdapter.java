/*
 * Feeds a grid with AppItem cells. Each recycled cell view keeps its ViewHolder, so findViewById
 * runs only when a cell is first inflated. getView picks the item by position and sets its icon
 * and title on the held views.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleno.R;

import java.util.List;

/**
 * Grid of the seller demo apps: each cell shows the app's icon and title.
 */
public class SellerAppsAdapter extends BaseAdapter {
    private List<AppItem> items;
    private Activity activity;

    public SellerAppsAdapter(List<AppItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Reuses the catalog grid cell layout. attachToRoot is false because the grid adds the
            // view itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_catalog, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_catalog_grid);
            holder.title = convertView.findViewById(R.id.tv_name_catalog_grid);
            // The tag carries the holder to later calls that get this view back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppItem item = items.get(position);
        // icon must be a drawable resource id, not an image or a URL.
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * One cell: the title and the drawable resource id of its icon.
     */
    public static class AppItem {
        public String title;
        public int icon;
    }
}
