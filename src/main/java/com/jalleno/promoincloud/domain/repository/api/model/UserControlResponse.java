package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * State of the user: whether a new password must be set, and the days since registration while
 * the e-mail is not validated (negative once it is).
 */
public class UserControlResponse {
    public boolean edit_password;
    public int num_day_validation;
}
