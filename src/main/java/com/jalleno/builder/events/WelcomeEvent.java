/*
 * Wraps one BuilderWelcome object as an event, returning the reference the constructor stored.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderWelcome;

public class WelcomeEvent {
    private BuilderWelcome mBuilderWelcome;

    public WelcomeEvent(BuilderWelcome builderWelcome) {
        mBuilderWelcome = builderWelcome;
    }

    public BuilderWelcome getBuilderWelcome() {
        return mBuilderWelcome;
    }
}
