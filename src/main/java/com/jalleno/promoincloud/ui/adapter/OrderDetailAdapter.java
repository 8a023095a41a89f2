/*
 * Lists the products of one order as cards. Each card has a status banner in the app's primary
 * colour, the product name, quantity, unit price in euros, a subtotal, the selling store and an
 * optional note. The store name comes from the constructor and is the same on every card.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalleno.R;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;
import com.jalleno.promoincloud.util.Utils;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailViewHolder> {

    public static class OrderDetailViewHolder extends RecyclerView.ViewHolder {

        TextView orderStatus;
        TextView nameTV;
        TextView quantityTV;
        TextView priceTV;
        TextView subTotalTV;
        TextView soldByTV;
        TextView noteTV;

        OrderDetailViewHolder(View itemView) {
            super(itemView);

            orderStatus = itemView.findViewById(R.id.tv_order_status);
            nameTV = itemView.findViewById(R.id.tv_product_name);
            quantityTV = itemView.findViewById(R.id.tv_product_quantity);
            priceTV = itemView.findViewById(R.id.tv_product_price);
            subTotalTV = itemView.findViewById(R.id.tv_product_subtotal);
            soldByTV = itemView.findViewById(R.id.tv_product_sold_by);
            noteTV = itemView.findViewById(R.id.tv_product_note);
        }
    }

    /**
     * Read by position in onBindViewHolder and sized by getItemCount. The adapter keeps the list
     * it was given rather than building its own.
     */
    private List<ProductBody> mProducts;
    private Activity mActivity;
    private String mStoreName;

    public OrderDetailAdapter(List<ProductBody> products, String storeName, Activity activity) {
        mProducts = products;
        mActivity = activity;
        mStoreName = storeName;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public OrderDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.order_detail_card, viewGroup, false);
        return new OrderDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder holder, int i) {

        ProductBody product = mProducts.get(i);

        // Color.parseColor throws IllegalArgumentException if primaryColor is not a colour string
        // it accepts.
        holder.orderStatus.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        // Only status ids 1 to 4 set a label. Id 1 shows the ordered text alone, while 2, 3 and 4
        // also pass status_date into their strings.
        if (product.status_id == 1) {
            holder.orderStatus.setText(mActivity.getString(R.string.product_ordered));
        } else if (product.status_id == 2) {
            holder.orderStatus.setText(mActivity.getString(R.string.product_processing, product.status_date));
        } else if (product.status_id == 3) {
            holder.orderStatus.setText(mActivity.getString(R.string.product_processed, product.status_date));
        } else if (product.status_id == 4) {
            holder.orderStatus.setText(mActivity.getString(R.string.product_cancelled, product.status_date));
        }

        holder.nameTV.setText(product.product_name);
        holder.quantityTV.setText(mActivity.getString(R.string.quantity) + ": " + product.quantity);
        // The price string is shown as received, followed by a euro sign, with no number
        // formatting.
        holder.priceTV.setText(mActivity.getString(R.string.price) + " " + product.product_price + " \u20ac");
        // product_price must be text that Float.parseFloat accepts, with a dot for decimals, or
        // this throws NumberFormatException. Example: "2.50" with quantity 3 gives 7.5, which
        // product_subtotal then formats.
        float subtotal = Float.parseFloat(product.product_price) * product.quantity;
        holder.subTotalTV.setText(mActivity.getString(R.string.product_subtotal, subtotal));
        holder.soldByTV.setText(mActivity.getString(R.string.sold_by, mStoreName));

        // A null or empty note hides the note view; a recycled card shows it again for a note.
        if (!Utils.isNullOrVoid(product.status_note)) {
            holder.noteTV.setVisibility(View.VISIBLE);
            holder.noteTV.setText(mActivity.getString(R.string.order_note, product.status_note));
        } else {
            holder.noteTV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }
}
