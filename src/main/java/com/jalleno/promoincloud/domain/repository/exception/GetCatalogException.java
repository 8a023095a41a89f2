package com.jalleno.promoincloud.domain.repository.exception;

/**
 * Thrown by the Repository when the catalog request fails.
 */
public class GetCatalogException extends Exception {
}
