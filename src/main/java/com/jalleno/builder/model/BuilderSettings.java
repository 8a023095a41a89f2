/*
 * Plain data holder for general app settings: colors, logo and welcome-screen values as strings,
 * lists of language and module names, a numeric id and two flags, where unset booleans default to
 * false.
 */
package com.jalleno.builder.model;

import java.util.List;

/**
 * Defines all the properties for a Promo Inside Builder General Settings
 *
 */
public class BuilderSettings {

    public int manager_id;
    public String primary_color;
    public String secondary_color;
    public String logo;
    public List<String> languages;
    public List<String> modules;
    public String google_analytics_id;
    public String home_skin;
    public String welcome_image;
    public String welcome_bg_color;
    public String welcome_text_color;
    public String welcome_text;
    public boolean single_store;
    public boolean app_code_enabled;
}
