package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.promoincloud.domain.interactor.GetItem;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.ui.view.ItemView;

/**
 * Implementation of the ItemPresenter interface
 */
public class ItemPresenterImpl implements ItemPresenter {

    private ItemView itemView;
    private GetItem getItem;

    public ItemPresenterImpl(ItemView itemView, GetItem getItem) {
        this.itemView = itemView;
        this.getItem = getItem;
    }

    @Override
    public void getItemFromRepository() {
        itemView.showProgressDialog();
        getItem.getItem(new GetItem.Callback() {
            @Override
            public void onItem(Item item) {
                itemView.loadItem(item);
                itemView.hideProgressDialog();
            }

            @Override
            public void onError() {
                itemView.showError();
                itemView.hideProgressDialog();
            }
        });
    }
}
