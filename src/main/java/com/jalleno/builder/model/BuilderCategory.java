package com.jalleno.builder.model;

/**
 * A store category: name (matched against the stores' category), colour (with '#'), icon image,
 * list symbol and map marker image URLs. Gson fills the fields by name.
 */
public class BuilderCategory {
    public String name;
    public String color;
    public String image;
    public String symbol;
    public String marker;
}
