/*
 * Wraps a list of builder buttons. It has the same shape as the home and nav-drawer button events,
 * so only its class tells a receiver which list it holds.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderButton;

import java.util.List;

public class FooterButtonsEvent {
    private List<BuilderButton> mBuilderButtons;

    public FooterButtonsEvent(List<BuilderButton> builderButtons) {
        mBuilderButtons = builderButtons;
    }

    public List<BuilderButton> getBuilderButtons() {
        return mBuilderButtons;
    }
}
