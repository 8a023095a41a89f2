/*
 * Shows the user's carts from OrderManagement in a vertical list, or an empty-cart layout when
 * there are none. onCreateView asks the hosting BaseActivity to show its footer and colours the
 * list with BuilderUtils.primaryColor. It then calls cleanCart on the shared OrderManagement
 * before copying the cart map's values into the adapter.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.ui.adapter.MultiCartAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiCartFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MultiCartAdapter mAdapter;
    private LinearLayout mEmptyCartLL;
    public static MultiCartFragment newInstance() {
        return new MultiCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multicart, container, false);
        ((BaseActivity) getActivity()).showFooter();

        mRecyclerView = rootView.findViewById(R.id.rv_multicart);
        mRecyclerView.setHasFixedSize(true);
        mEmptyCartLL = rootView.findViewById(R.id.ll_empty_cart);
        // Color.parseColor throws IllegalArgumentException when primaryColor is not a colour
        // string it can parse.
        mRecyclerView.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        OrderManagement manager = OrderManagement.getInstance();
        // cleanCart runs before the map is read, so the list is built from whatever the map holds
        // after that call.
        manager.cleanCart();

        // The values are copied into a new list, so the adapter does not see later changes to the
        // map. For example, two carts give two rows, while an empty map sets no adapter and shows
        // the empty layout instead of the list.
        List cartList = new ArrayList<>(manager.getCartMap().values());
        if (cartList.size() == 0){
            mEmptyCartLL.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            mAdapter = new MultiCartAdapter(cartList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
