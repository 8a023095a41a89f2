/*
 * Wraps a list of builder slides; its getter is named getBuilderSlider, unlike the one in
 * QRCodeSliderEvent.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderSlide;

import java.util.List;

public class SliderEvent {
    private List<BuilderSlide> mBuilderSlides;

    public SliderEvent(List<BuilderSlide> builderSlides) {
        mBuilderSlides = builderSlides;
    }

    public List<BuilderSlide> getBuilderSlider() {
        return mBuilderSlides;
    }
}
