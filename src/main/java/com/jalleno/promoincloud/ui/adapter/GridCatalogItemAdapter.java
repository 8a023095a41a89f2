/*
 * Fills a grid with catalog items, each showing a circular image and a name label that can take
 * custom colors. getView inflates a cell only when no recycled view is given. It keeps the cell's
 * holder in the view's tag, so later calls reuse the bound views. The two colors are hex strings
 * without the leading '#', applied alike to every cell.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridCatalogItemAdapter extends BaseAdapter {
    List<Item> items;
    private Activity activity;
    private String backgroundColor, textColor;

    public GridCatalogItemAdapter(List<Item> items, Activity activity, String backgroundColor, String textColor) {
        this.items = items;
        this.activity = activity;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_catalog, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled cell brings back the holder stored in its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = items.get(position);

        holder.nameTV.setText(item.getName());
        //Name is selected for ellipsize to work correctly
        holder.nameTV.setSelected(true);
        // A null or empty color leaves the layout's own style. A value like "FF0000" becomes
        // "#FF0000", and text that Color.parseColor cannot read throws IllegalArgumentException.
        if (this.backgroundColor != null && !this.backgroundColor.equals("")) {
            // The cast needs br_rounded_corner to load as a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) activity.getResources().getDrawable(R.drawable.br_rounded_corner);
            drawable.setColor(Color.parseColor("#" + this.backgroundColor));
            holder.nameTV.setBackground(drawable);
        }
        if (this.textColor != null && !this.textColor.equals("")) {
            holder.nameTV.setTextColor(Color.parseColor("#" + this.textColor));
        }

        // getImage() is read without a null check, so each item needs a non-null image string; one
        // containing "noimg" gets the launcher icon instead.
        if (item.getImage().contains("noimg")) {
            Picasso.with(activity).load(R.mipmap.ic_launcher)
                    .transform(new CircleTransform())
                    .into(holder.catalogIV);
        } else {
            Picasso.with(activity).load(item.getImage())
                    .transform(new CircleTransform())
                    .into(holder.catalogIV);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.iv_catalog_grid)
        ImageView catalogIV;
        @BindView(R.id.tv_name_catalog_grid)
        TextView nameTV;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
