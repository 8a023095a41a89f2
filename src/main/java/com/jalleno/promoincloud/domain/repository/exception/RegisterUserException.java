package com.jalleno.promoincloud.domain.repository.exception;

/**
 * Thrown by the Repository when the user registration request fails.
 */
public class RegisterUserException extends Exception {
}
