package com.jalleno.promoincloud.domain.model;

/**
 * A slide of the app's slider (getSlider). No field of it is read in the app.
 */
public class Slide {
}
