/*
 * Shows one promotional offer as a card with a title, an image that Picasso loads from a URL, and
 * optionally a new price, a struck-through old price and a discount percentage. newInstance packs
 * the values into the arguments bundle and onCreate copies them into fields. onCreateView then
 * binds the views through ButterKnife and decides which price views stay visible. The click
 * listener is attached to the card's root view in onCreateView, so setOnClickListener must be
 * called before the view is created for a click to reach it.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.squareup.picasso.Picasso;

public class OfferGalleryFragment extends Fragment {

    private static final String DISCOUNT = "discount";
    private static final String NEW_PRICE = "new_price";
    private static final String OLD_PRICE = "old_price";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";

    private int discount;
    private Double newPrice, oldPrice;
    private String imageUrl;
    private String title;

    View.OnClickListener listener;

    @BindView(R.id.tv_discount_offer) TextView discountOfferTV;
    @BindView(R.id.tv_new_price_offer) TextView newPriceOfferTV;
    @BindView(R.id.tv_old_price_offer) TextView oldPriceOfferTV;
    @BindView(R.id.tv_offer_title) TextView offerTitleTV;
    @BindView(R.id.iv_offer_image_1) ImageView offerImage1IV;


    public static OfferGalleryFragment newInstance(int discount, Double newPrice, Double oldPrice,
                                                   String title, String image) {
        OfferGalleryFragment fragment = new OfferGalleryFragment();

        Bundle args = new Bundle();
        args.putInt(DISCOUNT, discount);
        // putDouble takes a primitive, so the boxed newPrice and oldPrice are unboxed here and
        // must not be null.
        args.putDouble(NEW_PRICE, newPrice);
        args.putDouble(OLD_PRICE, oldPrice);
        args.putString(TITLE, title);
        args.putString(IMAGE, image);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Each getter falls back to its type's default (0 for int and double, null for String)
            // when a key is absent.
            discount = getArguments().getInt(DISCOUNT);
            newPrice = getArguments().getDouble(NEW_PRICE);
            oldPrice = getArguments().getDouble(OLD_PRICE);
            title = getArguments().getString(TITLE);
            imageUrl = getArguments().getString(IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_offer, container, false);
        ButterKnife.bind(this, view);

        // A zero on either price means the offer has no pricing, and all three price views are
        // hidden. For example, new 9.5, old 12.0 and discount 20 show "20%", "12.0 " plus the
        // currency struck through, and "9.5 " plus the currency. With discount 0 only the new
        // price is shown.
        if(newPrice != 0 && oldPrice != 0) {
            if(discount != 0) {
                discountOfferTV.setText(discount + "%");
                oldPriceOfferTV.setText(oldPrice + " " + Config.CURRENCY);
                // OR-ing the flag adds the strike-through while keeping the paint flags the
                // TextView already has.
                oldPriceOfferTV.setPaintFlags(oldPriceOfferTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                discountOfferTV.setVisibility(View.GONE);
                oldPriceOfferTV.setVisibility(View.GONE);
            }
            newPriceOfferTV.setText(newPrice + " " + Config.CURRENCY);
        }
        else {
            oldPriceOfferTV.setVisibility(View.GONE);
            newPriceOfferTV.setVisibility(View.GONE);
            discountOfferTV.setVisibility(View.GONE);
        }

        offerTitleTV.setText(title);
        // Picasso loads the URL asynchronously and fills the image view when the download
        // finishes.
        Picasso.with(getActivity()).load(imageUrl).into(offerImage1IV);

        // This reads the field once, so a listener set later is not applied to this view.
        view.setOnClickListener(listener);

        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
