package com.jalleno.promoincloud.domain.repository.exception;

/**
 * Thrown by the Repository when the offer request fails. It is a GetCatalogException because
 * GetOfferImpl catches that type around getOffer.
 */
public class GetOfferException extends GetCatalogException {
}
