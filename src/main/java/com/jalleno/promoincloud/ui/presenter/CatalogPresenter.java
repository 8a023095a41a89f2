package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the catalog screen.
 */
public interface CatalogPresenter {
    void onClickCatalog(int position);

    void getCatalogFromRepository(String allSectionString);

    void onFilter(int position);
}
