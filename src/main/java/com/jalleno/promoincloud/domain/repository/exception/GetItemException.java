package com.jalleno.promoincloud.domain.repository.exception;

/**
 * Thrown by the Repository when the item request fails.
 */
public class GetItemException extends Exception {
}
