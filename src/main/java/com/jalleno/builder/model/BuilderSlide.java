package com.jalleno.builder.model;

/**
 * A slider picture and the link it opens. Gson fills the fields by name.
 */
public class BuilderSlide {
    public String image;
    public String link;
}
