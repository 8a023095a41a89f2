/*
 * Wraps a list of builder categories as one event object; the getter returns the same list
 * reference the constructor received.
 */
package com.jalleno.builder.events;

import com.jalleno.builder.model.BuilderCategory;

import java.util.List;

public class CategoriesEvent {
    private List<BuilderCategory> mCategories;

    public CategoriesEvent(List<BuilderCategory> categories) {
        mCategories = categories;
    }

    public List<BuilderCategory> getCategories() {
        return mCategories;
    }
}
