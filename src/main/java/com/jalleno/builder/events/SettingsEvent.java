/*
 * Wraps one BuilderSettings object as an event; the getter returns whatever reference the
 * constructor stored, null included.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderSettings;

public class SettingsEvent {
    private BuilderSettings mBuilderSettings;

    public SettingsEvent(BuilderSettings builderSettings) {
        mBuilderSettings = builderSettings;
    }

    public BuilderSettings getBuilderSettings() {
        return mBuilderSettings;
    }
}
