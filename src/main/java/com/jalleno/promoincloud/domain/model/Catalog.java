package com.jalleno.promoincloud.domain.model;

import java.util.List;

/**
 * Model class of a Catalog. Colours are hex without '#'. A menu catalog is listed by section, any
 * other is shown as a grid (two columns when in_app_grid is set).
 */
public class Catalog {

    private int id;
    private String title;
    private boolean is_menu;
    private boolean in_app_grid;
    private int mode;
    private String background_color;
    private String text_color;
    private List<Section> sections;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMenu() {
        return is_menu;
    }

    public boolean getInAppGrid() {
        return in_app_grid;
    }

    /**
     * 0 shows the catalog on a page as a button, any other value as a grid of its items.
     */
    public int getMode() {
        return mode;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    public String getTextColor() {
        return text_color;
    }

    public List<Section> getSections() {
        return sections;
    }
}
