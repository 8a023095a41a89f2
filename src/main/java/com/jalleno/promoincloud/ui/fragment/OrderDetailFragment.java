/*
 * Shows one past order: its id, date, total, an optional note and its products in a RecyclerView.
 * newInstance puts the scalar values into the arguments directly and serializes the product list
 * with Gson. onCreateView reads everything back, formats the header texts through string resources
 * and deserializes the products. It then hands them, with the store name, to OrderDetailAdapter.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalleno.R;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;
import com.jalleno.promoincloud.ui.adapter.OrderDetailAdapter;
import com.jalleno.promoincloud.util.Utils;

import java.util.List;

public class OrderDetailFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OrderDetailAdapter mAdapter;

    @BindView(R.id.tv_detail_order_id) TextView orderIDTV;
    @BindView(R.id.tv_detail_date) TextView dateTV;
    @BindView(R.id.tv_detail_total) TextView totalTV;
    @BindView(R.id.tv_detail_note) TextView noteTV;

    public static final String ORDER_ID = "order_id";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_TOTAL= "order_total";
    public static final String ORDER_NOTE = "order_note";
    public static final String STORE_NAME = "store_name";
    public static final String PRODUCTS = "products";

    /**
     * The products travel in the arguments bundle as JSON (their field names are the JSON keys),
     * so each instance shows its own order's list, also when the system re-creates it.
     */
    private List<ProductBody> mProducts;

    public static OrderDetailFragment newInstance(int orderID, String orderDate,
                                                  String orderTotal, List<ProductBody> products,
                                                  String storeName, String note) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();

        args.putInt(ORDER_ID, orderID);
        args.putString(ORDER_DATE, orderDate);
        args.putString(ORDER_TOTAL, orderTotal);
        args.putString(STORE_NAME, storeName);
        args.putString(ORDER_NOTE, note);
        args.putString(PRODUCTS, new Gson().toJson(products));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        ButterKnife.bind(this, view);

        // The RecyclerView is looked up by hand rather than through a ButterKnife binding, so the
        // generated binding does not touch it.
        mRecyclerView = view.findViewById(R.id.rv_products);
        // This tells the RecyclerView that adapter changes do not alter its own size, so it can
        // skip a full layout pass when items change.
        mRecyclerView.setHasFixedSize(true);

        dateTV.setText(getString(R.string.order_date, getArguments().getString(ORDER_DATE)));
        // The order id goes into the format as an int, while the date and total are inserted as
        // the strings passed to newInstance.
        orderIDTV.setText(getString(R.string.order_id_popup, getArguments().getInt(ORDER_ID)));
        totalTV.setText(getString(R.string.total_price, getArguments().getString(ORDER_TOTAL)));

        // When Utils.isNullOrVoid rejects the note, the view is hidden instead of showing an empty
        // label.
        if(!Utils.isNullOrVoid(getArguments().getString(ORDER_NOTE))) {
            noteTV.setText(getString(R.string.order_note, getArguments().getString(ORDER_NOTE)));
        } else {
            noteTV.setVisibility(View.GONE);
        }

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The anonymous TypeToken subclass keeps the generic type List<ProductBody> at runtime. A
        // plain List.class would make Gson build map objects instead of ProductBody elements.
        mProducts = new Gson().fromJson(getArguments().getString(PRODUCTS),
                new TypeToken<List<ProductBody>>(){}.getType());
        mAdapter = new OrderDetailAdapter(mProducts, getArguments().getString(STORE_NAME), getActivity());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }
}
