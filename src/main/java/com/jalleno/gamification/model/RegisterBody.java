package com.jalleno.gamification.model;

/**
 * Body for registerPlayer. Field names are sent as the JSON keys.
 */
public class RegisterBody {
    public String email;
    public String name;
    public String password;
}
