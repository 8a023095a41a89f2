/*
 * Shows catalog items in a RecyclerView and lets them be narrowed to one section. Two lists are
 * kept: itemsFilter holds everything received and items is what the rows display, and they are the
 * same list object until SectionFilter publishes a narrower one. Filtering runs through getFilter
 * with a section id given as text. publishResults swaps items and remembers that id, and addAll
 * reads it to decide whether new entries also belong in the shown list. A tap on a row passes that
 * row's item id to CatalogPresenter.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.ui.presenter.CatalogPresenter;
import com.jalleno.promoincloud.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> implements Filterable {

    private Activity activity;
    private List<Item> items;
    /**
     * Every item received so far; filtering reads from it and never shrinks it.
     */
    private List<Item> itemsFilter;
    private boolean isMaster;

    private SectionFilter sectionFilter;
    /** The section the shown list is filtered to; 0 or less while every item is shown. */
    private int sectionId;
    private CatalogPresenter catalogPresenter;

    /**
     * Both lists start as the caller's own list object, not a copy, so later changes made through
     * that reference show up in the rows.
     */
    public CatalogAdapter(List<Item> items, Activity activity, boolean isMaster, CatalogPresenter catalogPresenter) {
        this.items = items;
        this.itemsFilter = items;
        this.activity = activity;
        this.isMaster = isMaster;
        this.catalogPresenter = catalogPresenter;
    }

    /**
     * Appends only items not already present and returns true when nothing was added. An empty
     * argument returns true with no refresh. Duplicates inside the argument are added once,
     * because each add is seen by the next contains check. New items go into the full list, and
     * while a section filter is on, those of that section also into the shown list.
     */
    public boolean addAll(List<Item> items) {
        boolean alreadyCointained = true;
        if (this.itemsFilter.containsAll(items)) {
            alreadyCointained = true;
        } else {
            for (Item item : items) {
                if (!this.itemsFilter.contains(item)) {
                    this.itemsFilter.add(item);
                    if (this.items != this.itemsFilter && item.getSectionId() == sectionId)
                        this.items.add(item);
                }
            }
            notifyDataSetChanged();
            alreadyCointained = false;
        }
        return alreadyCointained;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_list, parent, false);
        return new CatalogViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the count drops while a section filter is on.
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a filter changes the list.
        return position;
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position) {
        Item item = items.get(position);

        holder.nameTV.setText(item.getName());
        //Name is selected for ellipsize to work correctly
        holder.nameTV.setSelected(true);
        holder.categoryTV.setText(item.getSectionName());

        // The holder keeps the bound item and presenter, so its click listener, set once at
        // creation, acts on whichever row it shows now.
        holder.item = item;
        holder.catalogPresenter = catalogPresenter;

        //Date handling
        String myformat;
        String fullDateString = "";
        // Today's date, taken on each bind, is what the end date is compared with for the expired
        // marker.
        Date currentDate = Calendar.getInstance().getTime();
        myformat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myformat);

        if (item.getBeginDate() != null) {
            fullDateString = "Dal " + sdf.format(item.getBeginDate());
        }

        // With only an end date the text starts with a space, as " al " then the date; with both
        // it reads "Dal", the begin date, " al " and the end date.
        if (item.getEndDate() != null) {
            String dateString = sdf.format(item.getEndDate());
            fullDateString += " al " + dateString;

            // A row counts as expired only when DateUtils.isBeforeDay reports the end date before
            // today; the marker is cleared in every other branch because a recycled holder may
            // still carry it from an earlier row.
            if (DateUtils.isBeforeDay(item.getEndDate(), currentDate)) {
                holder.expiredTV.setText("(scaduto)");
            } else {
                holder.expiredTV.setText("");
            }
        } else {
            holder.expiredTV.setText("");
        }

        // With no dates at all the empty date view is taken out of the layout, and it is made
        // visible again for recycled rows.
        if (item.getBeginDate() == null && item.getEndDate() == null) {
            holder.dateTV.setVisibility(View.GONE);
        } else {
            holder.dateTV.setVisibility(View.VISIBLE);
        }

        holder.dateTV.setText(fullDateString);

        if (isMaster) {
            holder.categoryTV.setVisibility(View.GONE);
        }

        // A null or empty image string, or one containing "noimg", falls back to the launcher
        // icon.
        if (item.getImage() != null && !item.getImage().equals("") && !item.getImage().contains("noimg")) {
            Picasso.with(activity).load(item.getImage()).into(holder.imageIV);
        } else {
            Picasso.with(activity).load(R.mipmap.ic_launcher).into(holder.imageIV);
        }
    }

    public static class CatalogViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_item_image_list)
        ImageView imageIV;

        @BindView(R.id.tv_item_name_list)
        TextView nameTV;

        @BindView(R.id.tv_item_date_list)
        TextView dateTV;

        @BindView(R.id.tv_item_expired_list)
        TextView expiredTV;

        @BindView(R.id.tv_item_category_list)
        TextView categoryTV;

        Item item;
        CatalogPresenter catalogPresenter;

        CatalogViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catalogPresenter.onClickCatalog(item.getId());
                }
            });
        }
    }

    //Section filtering

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every call.
        if (sectionFilter == null) {
            sectionFilter = new SectionFilter();
        }
        return sectionFilter;
    }

    private class SectionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The constraint must be a decimal section id, or NumberFormatException is thrown;
            // Android runs this step off the main thread.
            int sectionId = Integer.parseInt(charSequence.toString());
            FilterResults results = new FilterResults();

            // A positive id keeps only the items of that section, copied into a new list. Zero or
            // less returns the full list object itself, which makes items and itemsFilter the same
            // list again.
            if (sectionId > 0) {
                List<Item> items = new ArrayList<>();

                for (int i = 0; i < itemsFilter.size(); i++) {
                    if (itemsFilter.get(i).getSectionId() == sectionId) {
                        items.add(itemsFilter.get(i));
                    }
                }

                results.count = items.size();
                results.values = items;

            } else {
                results.count = itemsFilter.size();
                results.values = itemsFilter;
            }


            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the displayed list with the filter result; addAll reads the section to add
            // to it.
            sectionId = Integer.parseInt(charSequence.toString());
            items = (List<Item>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
