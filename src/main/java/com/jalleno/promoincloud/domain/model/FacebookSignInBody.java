package com.jalleno.promoincloud.domain.model;

/**
 * Body for facebookRegister. Nothing in the app fills it.
 */
public class FacebookSignInBody {
}
