/*
 * Wraps a list of builder slides in the same shape as SliderEvent, so only the class separates the
 * two slide lists.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderSlide;

import java.util.List;

public class QRCodeSliderEvent {
    private List<BuilderSlide> mBuilderSlides;

    public QRCodeSliderEvent(List<BuilderSlide> builderSlides) {
        mBuilderSlides = builderSlides;
    }

    public List<BuilderSlide> getQRCodeBuilderSlider() {
        return mBuilderSlides;
    }
}
