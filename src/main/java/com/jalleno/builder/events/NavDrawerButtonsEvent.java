/*
 * Wraps a list of builder buttons. It has the same shape as the home and footer button events, so
 * only its class distinguishes this list.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderButton;

import java.util.List;

public class NavDrawerButtonsEvent {
    private List<BuilderButton> mBuilderButtons;

    public NavDrawerButtonsEvent(List<BuilderButton> builderButtons) {
        mBuilderButtons = builderButtons;
    }

    public List<BuilderButton> getBuilderButtons() {
        return mBuilderButtons;
    }
}
