package com.jalleno.promoincloud.domain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model class of a catalog Item. Field names are the JSON keys Gson fills; the dates come as
 * "yyyy-MM-dd" text (a time after the date is ignored) and are parsed by the getters.
 */
public class Item {

    private int id;
    private String name;
    private String image;
    private String description;
    private String conditions;
    private Double price;
    private String begin_date;
    private String end_date;
    private int section_id;
    private String section_name;
    private String link_type;
    private String link;

    public Item() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getConditions() {
        return conditions;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Carts pass "" + a Double here.
     */
    public void setPrice(String price) {
        this.price = Double.valueOf(price);
    }

    /**
     * Null when the item has no begin date.
     */
    public Date getBeginDate() {
        return parseDate(begin_date);
    }

    /**
     * Null when the item has no end date.
     */
    public Date getEndDate() {
        return parseDate(end_date);
    }

    public int getSectionId() {
        return section_id;
    }

    public String getSectionName() {
        return section_name;
    }

    /**
     * What the item stands for besides itself: "mail", "url", "catalog" (link holds its id),
     * "phone" or "image"; null for a plain item.
     */
    public String getLinkType() {
        return link_type;
    }

    public String getLink() {
        return link;
    }

    private static Date parseDate(String date) {
        if (date == null || date.equals("")) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
