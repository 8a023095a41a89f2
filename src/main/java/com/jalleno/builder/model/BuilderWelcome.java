package com.jalleno.builder.model;

/**
 * Welcome screen settings; colours with '#'. Gson fills the fields by name.
 */
public class BuilderWelcome {
    public String image;
    public String text;
    public String text_color;
    public String bg_color;
}
