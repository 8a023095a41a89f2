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
                openLink(item);
            }

            @Override
            public void onError() {
                itemView.showError();
                itemView.hideProgressDialog();
            }
        });
    }

    /**
     * An item that stands for a contact, a link, another catalog, a phone number or an image
     * opens it at once; the view then leaves the item screen or stacks the new one on it.
     */
    private void openLink(Item item) {
        if (item.getLinkType() == null || item.getLink() == null) {
            return;
        }
        switch (item.getLinkType()) {
            case "mail":
                itemView.sendMail(item.getLink());
                break;
            case "url":
                itemView.goToUrl(item.getLink());
                break;
            case "catalog":
                itemView.goToCatalog(Integer.parseInt(item.getLink()));
                break;
            case "phone":
                itemView.call(item.getLink());
                break;
            case "image":
                itemView.goToImage(item.getLink());
                break;
            default:
                break;
        }
    }
}
