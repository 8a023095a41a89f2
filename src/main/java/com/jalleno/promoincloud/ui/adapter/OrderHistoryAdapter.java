/*
 * Lists past orders as cards showing the store name, order id, total, date and processing status.
 * Tapping a card builds an OrderDetailFragment from that order's id, date, total, products, store
 * name and note. It then swaps that fragment into the fragment container with a fade and adds it
 * to the back stack.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleno.R;
import com.jalleno.promoincloud.domain.model.Order;
import com.jalleno.promoincloud.ui.fragment.OrderDetailFragment;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cv;
        TextView storeNameTV;
        TextView orderIDTV;
        TextView orderPriceTV;
        TextView orderDateTV;
        TextView orderStatusTV;
        Order order;
        Activity activity;

        /**
         * The activity comes from the adapter when the holder is created, while order is set on
         * each bind, so a click opens the order the row last showed.
         */
        OrderViewHolder(View itemView, final Activity activity) {
            super(itemView);

            this.activity = activity;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    OrderDetailFragment orderDetailFragment = OrderDetailFragment.newInstance(
                            order.order_id, order.date, order.total_price, order.products, order.store_name, order.note);
                    // The activity must be an AppCompatActivity for this cast to succeed.
                    FragmentTransaction transaction = ((AppCompatActivity) activity)
                            .getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, orderDetailFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Adding to the back stack lets Back remove the detail and show the history
                    // again.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            cv = itemView.findViewById(R.id.cv);
            storeNameTV = itemView.findViewById(R.id.tv_store_name);
            orderIDTV = itemView.findViewById(R.id.tv_order_id);
            orderPriceTV = itemView.findViewById(R.id.tv_order_price);
            orderDateTV = itemView.findViewById(R.id.tv_order_date);
            orderStatusTV = itemView.findViewById(R.id.tv_order_status);
        }
    }

    private Activity activity;
    List<Order> orderList;

    public OrderHistoryAdapter(List<Order> orders, Activity activity) {

        orderList = orders;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_card, viewGroup, false);
        return new OrderViewHolder(v, activity);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int i) {

        Order order = orderList.get(i);

        holder.order = order;
        holder.storeNameTV.setText(order.store_name);
        // order_id, total_price and date are passed as format arguments, so their strings decide
        // how each value appears.
        holder.orderIDTV.setText(activity.getString(R.string.order_id_popup, order.order_id));
        holder.orderPriceTV.setText(activity.getString(R.string.total_price, order.total_price));
        holder.orderDateTV.setText(activity.getString(R.string.order_date, order.date));

        // Status 0 shows the not-processed text and 1 the processed text, each wrapped in the
        // order_status string. Any other value sets no text.
        if (order.status == 0) {
            holder.orderStatusTV.setText(activity.getString(R.string.order_status,
                    activity.getString(R.string.order_not_processed)));
        } else if (order.status == 1) {
            holder.orderStatusTV.setText(activity.getString(R.string.order_status,
                    activity.getString(R.string.order_processed)));
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }
}
