package com.jalleno.promoincloud.domain.model;

import java.util.List;

/**
 * A section of a Catalog with its items. Ids above zero are real sections; the "all" section made
 * by createAllSection has id 0.
 */
public class Section {

    private int id;
    private String name;
    private List<Item> items;

    public Section() {
    }

    public static Section createAllSection(List<Item> items, String name) {
        Section section = new Section();
        section.id = 0;
        section.name = name;
        section.items = items;
        return section;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * The label shown by the section filter list.
     */
    @Override
    public String toString() {
        return name;
    }
}
