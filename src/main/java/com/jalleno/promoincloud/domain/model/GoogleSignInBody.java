package com.jalleno.promoincloud.domain.model;

/**
 * Body for googleRegister. Nothing in the app fills it.
 */
public class GoogleSignInBody {
}
