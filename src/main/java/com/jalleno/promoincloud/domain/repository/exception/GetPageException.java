package com.jalleno.promoincloud.domain.repository.exception;

/**
 * Thrown by the Repository when the page request fails.
 */
public class GetPageException extends Exception {
}
