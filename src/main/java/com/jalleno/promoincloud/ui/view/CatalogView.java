package com.jalleno.promoincloud.ui.view;

import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Section;

import java.util.List;

/**
 * Screen showing a catalog, either as a menu of sections or as a grid of items.
 */
public interface CatalogView {
    void navigateToItem(int itemId);

    void showProgressDialog();

    void hideProgressDialog();

    void showError();

    void loadItemsInMenu(List<Section> sections);

    void loadSectionInFilter(List<Section> sections);

    /**
     * layout is the number of grid columns.
     */
    void loadItemsInGrid(List<Item> items, int layout);

    void filterSection(int sectionId);
}
