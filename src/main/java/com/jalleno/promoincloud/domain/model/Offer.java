/*
 * Holds one offer's data as fields, mostly strings, and converts on read. getId parses id,
 * getPrice and getRealPrice parse prezzo and prezzoreale, and getDiscount truncates sconto.
 * setPrice is the only setter, and its string is parsed back by getPrice.
 */
package com.jalleno.promoincloud.domain.model;

/**
 * Model class of a particular Offer
 */
public class Offer {

    private String datafino;
    private Double sconto;
    private String id;
    private String foto;
    private String prezzo;
    private String prezzoreale;
    private String name;
    private String fieldfour;
    private String fieldthree;
    private String fieldtwo;
    private String fieldone;
    private String noteoffer;
    private String validity;

    public int getId() {
        // id must hold an integer string, or parseInt throws NumberFormatException. CartOffer
        // compares offers by this value.
        return Integer.parseInt(id);
    }

    public String getName() {
        return name;
    }

    public String getUrlImage() {
        return foto;
    }

    public double getPrice() {
        return Double.parseDouble(prezzo);
    }

    public double getRealPrice() {
        return Double.parseDouble(prezzoreale);
    }

    public int getDiscount() {
        // sconto must be set. intValue truncates toward zero, so 12.9 gives 12.
        return sconto.intValue();
    }

    public String getFourthField() {
        return fieldfour;
    }

    public String getFirstField() {
        return fieldone;
    }

    public String getThirdField() {
        return fieldthree;
    }

    public String getSecondField() {
        return fieldtwo;
    }

    public String getNoteoffer() {
        return noteoffer;
    }

    public String getConditions() { return validity; }

    public String getDateTo() {
        return datafino;
    }

    /**
     * CartOffer passes "" + a double, such as "2.5", which getPrice parses back to 2.5.
     */
    public void setPrice(String price) {
        this.prezzo = price;
    }
}
