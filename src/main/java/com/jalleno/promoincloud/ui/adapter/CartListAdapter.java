/*
 * Shows one store's cart as a single list, items first and then offers, and lets the user change
 * quantities or remove entries when the list is editable. getView fills each recycled row. Its
 * click handlers change three things together: the shared cart from OrderManagement, the count
 * badge in the app menu and the total text view. updateCart compares the rows with a list of
 * product details, marks rows whose price changed or that are missing, and queues the missing
 * ones. cleanCart then drops the queued rows from the cart and the list. Row marks are keyed by
 * position, so each removal clears them.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.CoupleItem;
import com.jalleno.promoincloud.domain.model.CoupleOffer;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;
import com.jalleno.promoincloud.util.CircleTransform;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are untyped Objects. getView, updateCart and cleanCart each branch on CoupleItem versus
 * CoupleOffer. A row of any other type only gets the reset steps in getView and is ignored by
 * cleanCart.
 */
public class CartListAdapter extends BaseAdapter {

    /** The mProduct list. */
    List<Object> mProductList = new ArrayList<>();

    /** The store cart. */
    StoreCart mCart;

    /** The mUpdated items. */
    Map<Integer, UpdatedItem> mUpdatedItems;

    /** The mPending removal. */
    List<Object> mPendingRemoval;

    /** The is editable. */
    boolean isEditable;

    /** The activity. */
    private Activity activity;

    /** The total cart tv. */
    private TextView totalCartTV;

    /**
     * Instantiates a new cart list adapter.
     *
     * @param items the items
     * @param offers the offers
     * @param activity the activity
     * @param totalCartTV the total cart tv
     * @param isEditable the is editable
     */
    public CartListAdapter(List<CoupleItem> items, List<CoupleOffer> offers, Activity activity, TextView totalCartTV, boolean isEditable) {
        // Items go before offers, so an offer's position is the item count plus its index among
        // the offers. For example, with 3 items and 2 offers the offers sit at positions 3 and 4.
        // The remove handlers rebuild the list in the same order.
        this.mProductList.addAll(items);
        this.mProductList.addAll(offers);
        mUpdatedItems = new HashMap<>();
        mPendingRemoval = new ArrayList<>();
        // The remove handlers use the cart of the store selected at construction. cleanCart
        // instead looks the cart up again through EICApp.selectedStore at the time it runs.
        mCart = OrderManagement.getInstance().getCart(EICApp.selectedStore);
        this.activity = activity;
        this.totalCartTV = totalCartTV;
        this.isEditable = isEditable;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mProductList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is the row position, so a row's id changes when an earlier row is removed.
        return position;
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {

        /** The image iv. */
        @BindView(R.id.iv_item_image_list_cart)
        ImageView imageIV;

        /** The name tv. */
        @BindView(R.id.tv_item_name_cart)
        TextView nameTV;

        /** The price tv. */
        @BindView(R.id.tv_item_price_cart)
        TextView priceTV;

        /** The remove ib. */
        @BindView(R.id.ib_remove_item_cart)
        ImageButton removeIB;

        /** The quantity TV. */
        @BindView(R.id.tv_quantity)
        TextView quantityTV;

        /** The edit quantity ib. */
        @BindView(R.id.ib_edit_quantity)
        ImageButton editQuantityIB;

        /**
         * Instantiates a new view holder.
         *
         * @param view the view
         */
        public ViewHolder(View view) {
            // Fills the annotated fields through CartListAdapter$ViewHolder_ViewBinding, which
            // assigns each of them directly by view id.
            ButterKnife.bind(this, view);
        }

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A row is inflated only the first time. Its holder is kept as the view's tag, so a
        // recycled convertView reuses the same holder.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_list_cart, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the current mProductList, which the remove handlers replace with a rebuilt list.
        final Object product = mProductList.get(position);

        if (product instanceof CoupleItem) {
            final CoupleItem coupleItem = (CoupleItem) product;
            final Item item = coupleItem.getItem();
            // itemQuantity is used only for the first display. The listeners call
            // coupleItem.getQuantity() when they run, so they see quantities changed since the row
            // was bound.
            final int itemQuantity = coupleItem.getQuantity();
            holder.nameTV.setText(item.getName());
            holder.priceTV.setText(String.format("%.2f " + Config.CURRENCY, item.getPrice()));
            holder.quantityTV.setText(itemQuantity + "");
            // Listeners are set again on every bind because a recycled row's buttons still hold
            // the handlers of the row it showed before.
            if (isEditable) {
                holder.editQuantityIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final NumberPicker numberPicker = new NumberPicker(activity);
                        // The picker range starts at 1, so a quantity can never reach 0 here; an
                        // entry leaves the cart only through the remove button. The picker opens
                        // at the current quantity.
                        numberPicker.setMinValue(1);
                        numberPicker.setMaxValue(100);
                        numberPicker.setValue(coupleItem.getQuantity());
                        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                                 holder.quantityTV.setText(newValue + "");
                                 // The badge changes by the difference before the new quantity is
                                 // stored. For example, going from 3 to 5 adds 2 to the badge.
                                 // Storing the quantity first would make the difference always 0.
                                 notifyCartUI(newValue - coupleItem.getQuantity());
                                 coupleItem.setQuantity(newValue);
                                 // The total is the item-cart total plus the offer-cart total,
                                 // added as BigDecimal and turned into a float for the
                                 // R.string.total_cart_price format.
                                 float total = mCart.getCartItem().getTotal().add(mCart.getCartOffer().getTotal()).floatValue();

                                 totalCartTV.setText(activity.getString(R.string.total_cart_price, total));
                            }
                        });
                        // The OK button has no listener because each change is applied while the
                        // picker moves. The button only closes the dialog.
                        builder.setPositiveButton(activity.getString(R.string.dialog_ok), null);
                        builder.setView(numberPicker);
                        builder.create().show();
                    }
                });
                holder.removeIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Update item count
                        notifyCartUI(-coupleItem.getQuantity());

                        // Remove item
                        mCart.getCartItem().removeItem(item);
                        // Rebuilding the list from the cart, items then offers, drops the removed
                        // row and moves every later row up by one position.
                        mProductList = new ArrayList<>();
                        mProductList.addAll(mCart.getCartItem().getCart());
                        mProductList.addAll(mCart.getCartOffer().getCart());

                        // After the last entry is removed, the cart is emptied in OrderManagement
                        // under the store id parsed as an int, and the activity goes back. The
                        // steps below still run after that.
                        if (mCart.isEmpty()) {
                            Toast.makeText(activity, activity.getString(R.string.empty_cart), Toast.LENGTH_SHORT).show();
                            OrderManagement.getInstance().emptyCart(Integer.parseInt(mCart.getStore().getId()));
                            activity.onBackPressed();
                        }

                        // Refresh total price of cart
                        notifyDataSetChanged();
                        // The marks from updateCart are keyed by position, and positions have just
                        // shifted, so they are dropped rather than shown on the wrong rows.
                        mUpdatedItems.clear();
                        float total = mCart.getCartItem().getTotal().add(mCart.getCartOffer().getTotal()).floatValue();
                        totalCartTV.setText(activity.getString(R.string.total_cart_price, total));
                    }
                });
            } else {
                // Read-only rows hide both buttons. Only the edit button is made visible again
                // further down, and only when the list is editable.
                holder.editQuantityIB.setVisibility(View.GONE);
                holder.removeIB.setVisibility(View.GONE);
            }
            // Falls back to the store's image when the item has no image or its path contains the
            // "noimg.png" placeholder. Either image is shown through CircleTransform.
            if (Utils.isNullOrVoid(item.getImage()) || item.getImage().contains("noimg.png")) {
                Picasso.with(activity)
                        .load(EICApp.selectedStore.getImage())
                        .transform(new CircleTransform())
                        .into(holder.imageIV);
            } else {
                Picasso.with(activity)
                        .load(item.getImage())
                        .transform(new CircleTransform())
                        .into(holder.imageIV);
            }
        } else if (product instanceof CoupleOffer) {
            final CoupleOffer coupleOffer = (CoupleOffer) product;
            final Offer offer = coupleOffer.getOffer();
            final int offerQuantity = coupleOffer.getQuantity();
            holder.nameTV.setText(offer.getName());
            holder.priceTV.setText(String.format("%.2f " + Config.CURRENCY, offer.getPrice()));
            // Offer rows follow the same pattern as item rows, using the offer's name, price,
            // quantity and image URL.
            holder.quantityTV.setText(offerQuantity + "");
            if (isEditable) {
                holder.editQuantityIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final NumberPicker numberPicker = new NumberPicker(activity);
                        numberPicker.setMinValue(1);
                        numberPicker.setMaxValue(100);
                        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                                holder.quantityTV.setText(newValue + "");
                                // Same ordering as for items: the badge gets the difference
                                // against the stored quantity before setQuantity overwrites it.
                                notifyCartUI(newValue - coupleOffer.getQuantity());
                                coupleOffer.setQuantity(newValue);
                                float total = mCart.getCartItem().getTotal().add(mCart.getCartOffer().getTotal()).floatValue();

                                totalCartTV.setText(activity.getString(R.string.total_cart_price, total));
                            }
                        });
                        builder.setPositiveButton(activity.getString(R.string.dialog_ok), null);
                        builder.setView(numberPicker);
                        builder.create().show();
                    }
                });
                holder.removeIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Update item count
                        notifyCartUI(-coupleOffer.getQuantity());

                        // Remove item
                        mCart.getCartOffer().removeOffer(offer);
                        // Same rebuild as in the item handler, so offer removal also shifts later
                        // positions and needs mUpdatedItems cleared below.
                        mProductList = new ArrayList<>();
                        mProductList.addAll(mCart.getCartItem().getCart());
                        mProductList.addAll(mCart.getCartOffer().getCart());

                        if (mCart.isEmpty()) {
                            Toast.makeText(activity, activity.getString(R.string.empty_cart), Toast.LENGTH_SHORT).show();
                            OrderManagement.getInstance().emptyCart(Integer.parseInt(mCart.getStore().getId()));
                            activity.onBackPressed();
                        }

                        // Refresh total price of cart
                        notifyDataSetChanged();
                        mUpdatedItems.clear();
                        float total = mCart.getCartItem().getTotal().add(mCart.getCartOffer().getTotal()).floatValue();
                        totalCartTV.setText(activity.getString(R.string.total_cart_price, total));
                    }
                });
            } else {
                holder.removeIB.setVisibility(View.GONE);
                holder.editQuantityIB.setVisibility(View.GONE);
            }
            // Same image fallback as for items, applied to the offer's image URL.
            if (Utils.isNullOrVoid(offer.getUrlImage()) || offer.getUrlImage().contains("noimg.png")) {
                Picasso.with(activity)
                        .load(EICApp.selectedStore.getImage())
                        .transform(new CircleTransform())
                        .into(holder.imageIV);
            } else {
                Picasso.with(activity)
                        .load(offer.getUrlImage())
                        .transform(new CircleTransform())
                        .into(holder.imageIV);
            }
        }

        // A recycled row first drops the marks of the row it showed before.
        holder.priceTV.setPaintFlags(holder.priceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) convertView.findViewById(R.id.tv_new_price)).setText("");
        ((CardView) convertView.findViewById(R.id.cv_item_list_cart)).setCardBackgroundColor(activity.getResources().getColor(R.color.cardview_light_background));
        // Undoes the red text that an unavailable mark leaves on a recycled row by copying the
        // name's colours back.
        holder.quantityTV.setTextColor(holder.nameTV.getTextColors());
        // The price row is hidden by an unavailable mark, so it is shown again before the marks
        // are applied.
        convertView.findViewById(R.id.price_ll).setVisibility(View.VISIBLE);
        // The edit button is hidden by an unavailable mark. It is restored only when the list is
        // editable, since read-only rows keep it hidden.
        if (isEditable)
            holder.editQuantityIB.setVisibility(View.VISIBLE);

        // updateCart sets newPrice above 0 for a changed price and -1 for a row missing from the
        // details. For example, with old price 2.50 and new price 3.00, the row shows 2.50 struck
        // through, 3.00 in red, and the warning card colour.
        UpdatedItem updatedItem = mUpdatedItems.get(position);
        if (updatedItem != null) {
            // A changed price of 0 or below is stored in mUpdatedItems, but this branch and the -1
            // branch both skip it, so such a row shows no mark.
            if (updatedItem.newPrice > 0) {
                TextView priceTV = convertView.findViewById(R.id.tv_item_price_cart);
                priceTV.setText(String.format("%.2f " + Config.CURRENCY, updatedItem.oldPrice));
                priceTV.setPaintFlags(priceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView newPriceTV = convertView.findViewById(R.id.tv_new_price);
                newPriceTV.setText(String.format("%.2f " + Config.CURRENCY, updatedItem.newPrice));
                newPriceTV.setTextColor(Color.RED);

                CardView cardView = convertView.findViewById(R.id.cv_item_list_cart);
                cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.warning));

            }
            // An unavailable row gets the error colour, loses its edit button and price row, and
            // shows the not-available text in the quantity field. On editable lists the remove
            // button stays visible.
            if (updatedItem.newPrice == -1) {
                CardView cardView = convertView.findViewById(R.id.cv_item_list_cart);
                cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.error));
                ImageButton imageButton = convertView.findViewById(R.id.ib_edit_quantity);
                imageButton.setVisibility(View.GONE);
                TextView available = convertView.findViewById(R.id.tv_quantity);
                available.setText(activity.getString(R.string.product_not_available));
                available.setTextColor(Color.RED);
                LinearLayout priceLL = convertView.findViewById(R.id.price_ll);
                priceLL.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Notify cart ui.
     *
     * @param diffQuantity the diff quantity
     */
    private void notifyCartUI(int diffQuantity) {
        // Reads the badge text from the cart menu item's action view, parses it as an int and adds
        // diffQuantity. For example, "4" with -1 becomes "3". This needs EICApp.menu to be set and
        // the text to be a whole number, or parseInt throws NumberFormatException.
        TextView count = EICApp.menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.tv_item_count);
        int currentCount = Integer.parseInt(count.getText().toString());
        int newCount = currentCount + diffQuantity;
        count.setText(newCount + "");
    }

    /**
     * Update cart.
     *
     * @param detailList the detail list
     */
    public void updateCart(List<ProductBody> detailList) {
        // Sums price times quantity over matched details only, so a missing row adds nothing. For
        // example, a detail with price "2.50" and quantity 4 adds 10.0.
        BigDecimal total = BigDecimal.valueOf(0.0);

        // i follows the row order of mProductList and becomes the position key in mUpdatedItems
        // that getView reads.
        int i = 0;
        for (Object product : mProductList) {
            boolean contained = false;
            // Only the first detail with the same id and type and a non-null price counts; details
            // with a null price never match. Items and offers number their ids apart.
            for (ProductBody detail : detailList) {
                if (product instanceof CoupleItem) {
                    CoupleItem coupleItem = (CoupleItem) product;
                    if (coupleItem.getItem().getId() == detail.product_id && "item".equals(detail.product_type) && detail.product_price != null) {
                        // Compares the parsed detail price with the stored price as exact doubles.
                        // For example, "3.00" against 2.5 records old price 2.5 and new price 3.0,
                        // then stores the detail's price string on the item.
                        if (Double.parseDouble(detail.product_price) != coupleItem.getItem().getPrice()) {
                            UpdatedItem updatedItem = new UpdatedItem();
                            updatedItem.position = i;
                            updatedItem.oldPrice = coupleItem.getItem().getPrice();
                            updatedItem.newPrice = Double.parseDouble(detail.product_price);
                            mUpdatedItems.put(i, updatedItem);
                            coupleItem.getItem().setPrice(detail.product_price);
                            notifyDataSetChanged();
                        }
                        contained = true;
                        // The total uses the detail's quantity, not the quantity held by the row.
                        total = total.add(BigDecimal.valueOf(Double.parseDouble(detail.product_price) * detail.quantity));
                        break;
                    }
                }
                else if (product instanceof CoupleOffer) {
                    CoupleOffer couple = (CoupleOffer) product;
                    if (couple.getOffer().getId() == detail.product_id && "offer".equals(detail.product_type) && detail.product_price != null) {
                        if (Double.parseDouble(detail.product_price) != couple.getOffer().getPrice()) {
                            UpdatedItem updatedItem = new UpdatedItem();
                            updatedItem.position = i;
                            updatedItem.oldPrice = couple.getOffer().getPrice();
                            updatedItem.newPrice = Double.parseDouble(detail.product_price);
                            mUpdatedItems.put(i, updatedItem);
                            couple.getOffer().setPrice(detail.product_price);
                            notifyDataSetChanged();
                        }
                        contained = true;
                        total = total.add(BigDecimal.valueOf(Double.parseDouble(detail.product_price) * detail.quantity));
                        break;
                    }
                }
            }
            // A row with no matching detail is marked with newPrice -1 and queued in
            // mPendingRemoval. It stays in the list, shown as unavailable, until cleanCart runs.
            if(!contained) {
                UpdatedItem updatedItem = new UpdatedItem();
                updatedItem.position = i;
                updatedItem.newPrice = -1;
                mUpdatedItems.put(i, updatedItem);
                notifyDataSetChanged();
                mPendingRemoval.add(product);
            }
            i++;
        }
        // The total is passed as a BigDecimal to the R.string.total_cart_price format.
        totalCartTV.setText(activity.getString(R.string.total_cart_price, total));
    }

    /**
     * Clean cart.
     */
    public void cleanCart() {
        // For each queued row, removes it from the selected store's cart, lowers the badge by the
        // row's quantity in the same way as notifyCartUI, and drops it from mProductList.
        OrderManagement orderManagement = OrderManagement.getInstance();
        for (Object product : mPendingRemoval) {
            int quantity = 0;
            if (product instanceof CoupleItem) {
                CoupleItem coupleItem = (CoupleItem) product;
                quantity = coupleItem.getQuantity();
                orderManagement.getCart(EICApp.selectedStore).getCartItem().removeItem(coupleItem.getItem());
            } else if (product instanceof CoupleOffer) {
                CoupleOffer coupleOffer = (CoupleOffer) product;
                quantity = coupleOffer.getQuantity();
                orderManagement.getCart(EICApp.selectedStore).getCartOffer().removeOffer(coupleOffer.getOffer());
            }
            TextView count = EICApp.menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.tv_item_count);
            int currentCount = Integer.parseInt(count.getText().toString());
            int newCount = currentCount - quantity;
            count.setText(newCount+"");
            // List.remove(Object) drops only the first entry equal to the product.
            mProductList.remove(product);
            notifyDataSetChanged();
            // As in the remove handlers: the later rows move up, so the position-keyed marks no
            // longer match them.
            mUpdatedItems.clear();
        }
        // Emptying the queue means a second call does nothing until updateCart queues rows again.
        mPendingRemoval.clear();
    }

    /**
     * The Class UpdatedItem.
     */
    class UpdatedItem {

        /** The old price. */
        private double oldPrice;

        /** The new price. */
        private double newPrice;

        /** The position. */
        private int position;

    }

}
