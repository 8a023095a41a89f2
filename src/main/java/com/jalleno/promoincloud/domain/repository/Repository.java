/*
 * Declares the blocking loads of catalogs, items, pages and offers by id, plus the user
 * registration. Each load fails through its own checked exception, so callers can catch each kind
 * of failure separately.
 */
package com.jalleno.promoincloud.domain.repository;

import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.repository.exception.GetCatalogException;
import com.jalleno.promoincloud.domain.repository.exception.GetItemException;
import com.jalleno.promoincloud.domain.repository.exception.GetOfferException;
import com.jalleno.promoincloud.domain.repository.exception.GetPageException;
import com.jalleno.promoincloud.domain.repository.exception.RegisterUserException;

/**
 * Source of the catalogs, items, offers and pages the interactors load. The calls block.
 */
public interface Repository {

    Catalog getCatalog(int id) throws GetCatalogException;

    Item getItem(int id) throws GetItemException;

    Page getPage(int id) throws GetPageException;

    /**
     * GetOfferException extends GetCatalogException, so a catch of GetCatalogException also takes
     * this failure.
     */
    Offer getOffer(int id) throws GetOfferException;

    int registerUser() throws RegisterUserException;
}
