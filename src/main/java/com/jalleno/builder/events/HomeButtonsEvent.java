/*
 * Wraps a list of builder buttons. It has the same shape as the footer and nav-drawer button
 * events, so only its class tells them apart.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderButton;

import java.util.List;

public class HomeButtonsEvent {
    private List<BuilderButton> mBuilderButtons;

    public HomeButtonsEvent(List<BuilderButton> builderButtons) {
        mBuilderButtons = builderButtons;
    }

    public List<BuilderButton> getBuilderButtons() {
        return mBuilderButtons;
    }
}
