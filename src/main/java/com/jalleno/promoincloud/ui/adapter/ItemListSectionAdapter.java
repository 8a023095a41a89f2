/*
 * Shows menu items in a list split by section header rows. Entries are appended one at a time
 * through addItem or addSectionHeaderItem, and the latter records its index in sectionHeader.
 * getItemViewType uses those indices to choose between the two layouts, and getView sends each
 * position to handleHeader or handleItem. Item rows show a name and a price, route taps to the
 * additional-info listener and show an add button that depends on OrderManagement.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ItemListSectionAdapter extends BaseAdapter {

    List<Item> items = new ArrayList<>();

    /**
     * Indexes in items that are header rows; they stay correct only while entries are appended, as
     * both add methods do.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private Activity activity;
    View.OnClickListener onAdditionalInfoClickListener;
    View.OnClickListener plusClickListener;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;


    public ItemListSectionAdapter(Activity activity, View.OnClickListener onAdditionalInfoClickListener, View.OnClickListener plusClickListener) {
        this.activity = activity;
        this.onAdditionalInfoClickListener = onAdditionalInfoClickListener;
        this.plusClickListener = plusClickListener;
    }

    public int getSize() {
        return items.size();
    }

    public void addItem(final Item item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Item item) {
        items.add(item);
        // After the add, the new entry sits at size - 1; for example, the third entry is index 2.
        sectionHeader.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }


    /**
     * Two types let the list recycle a header view only for a header and an item view only for an
     * item, so the holder cast in each handler matches.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        // Header rows come back here too, as the same Item type.
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                return handleItem(position, convertView, parent);

            case TYPE_SEPARATOR:
                return handleHeader(position, convertView, parent);
        }
        // The type is always one of the two constants, so this return is not reached.
        return null;
    }

    private View handleHeader(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_header, parent, false);
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }

        Item item = items.get(position);
        // A header uses only the item's name.
        holder.headerTV.setText(item.getName());

        return convertView;
    }

    private View handleItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_item_menu, parent, false);
            holder = new ViewHolder(convertView, onAdditionalInfoClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = items.get(position);

        holder.nameTV.setText(item.getName());

        // A zero price hides the label. Otherwise it is formatted with two decimals in the default
        // locale, so 3.5 becomes "3.50 " followed by Config.CURRENCY, with a comma as the
        // separator in some locales.
        if (item.getPrice().doubleValue() != 0.0) {
            holder.priceTV.setVisibility(View.VISIBLE);
            holder.priceTV.setText(String.format("%.2f " + Config.CURRENCY, item.getPrice()));
        } else
            holder.priceTV.setVisibility(View.GONE);

        // The same listener serves every row, so it gets only the clicked view to tell rows apart.
        holder.additionalInfoIB.setOnClickListener(onAdditionalInfoClickListener);
        holder.additionalInfoTV.setOnClickListener(onAdditionalInfoClickListener);

        // The add button is hidden while ordering is inactive. Otherwise it is shown again, for a
        // recycled row, with the click listener, if one was given.
        if (!OrderManagement.getInstance().isActive()) {
            holder.addIB.setVisibility(View.GONE);
        } else if (plusClickListener != null) {
            holder.addIB.setVisibility(View.VISIBLE);
            holder.addIB.setOnClickListener(plusClickListener);
        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_item_name_menu)
        TextView nameTV;
        @BindView(R.id.tv_item_price_menu)
        TextView priceTV;
        @BindView(R.id.ib_item_menu_add)
        ImageButton addIB;

        @BindView(R.id.tv_addtional_info)
        TextView additionalInfoTV;
        @BindView(R.id.iv_additional_info)
        ImageView additionalInfoIB;

        public ViewHolder(View view, View.OnClickListener onAdditionalInfoClickListener) {
            ButterKnife.bind(this, view);
            // A tap anywhere on the row goes to the additional-info listener as well.
            view.setOnClickListener(onAdditionalInfoClickListener);
        }
    }

    static class SectionHolder {
        @BindView(R.id.tv_header)
        TextView headerTV;

        public SectionHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
