/*
 * Presents a catalog fetched through GetCatalogList on a CatalogView. getCatalogFromRepository
 * shows a progress dialog and runs the interactor. Its callback either hands the sections to a
 * menu or builds a filterable grid from all items, and hides the dialog on success and on error
 * alike. Click and filter events pass straight to the view by position.
 */
package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.promoincloud.domain.interactor.GetCatalogList;
import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Section;
import com.jalleno.promoincloud.ui.view.CatalogView;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the CatalogPresenter interface
 */

public class CatalogPresenterImpl implements CatalogPresenter {

    private CatalogView catalogView;
    private GetCatalogList getCatalogList;

    public CatalogPresenterImpl(CatalogView catalogView, GetCatalogList getCatalogList) {
        this.catalogView = catalogView;
        this.getCatalogList = getCatalogList;
    }

    @Override
    public void onClickCatalog(int position) {
        catalogView.navigateToItem(position);
    }

    @Override
    public void getCatalogFromRepository(final String allSectionString) {
        catalogView.showProgressDialog();
        getCatalogList.execute(new GetCatalogList.Callback() {
            @Override
            public void onCatalogList(Catalog catalog) {
                //collect the items of all sections
                List<Item> items = new LinkedList<>();
                // A menu catalog shows its sections as they are; the item list stays unused and no
                // combined section is added.
                if(catalog.isMenu()) {
                    catalogView.loadItemsInMenu(catalog.getSections());
                }else {
                    for (Section section : catalog.getSections()) {
                        items.addAll(section.getItems());

                    }
                    //add the new section "All elements" inside the filter menu
                    catalog.getSections().add(0, Section.createAllSection(items, allSectionString));
                    catalogView.loadSectionInFilter(catalog.getSections());
                    // An in-app grid shows two columns, otherwise one.
                    if(catalog.getInAppGrid()) {
                        catalogView.loadItemsInGrid(items, 2);
                    }else{
                        catalogView.loadItemsInGrid(items, 1);
                    }
                }
                catalogView.hideProgressDialog();
            }

            @Override
            public void onError() {
                catalogView.showError();
                catalogView.hideProgressDialog();
            }
        });
    }

    @Override
    public void onFilter(int position) {
        catalogView.filterSection(position);
    }
}
