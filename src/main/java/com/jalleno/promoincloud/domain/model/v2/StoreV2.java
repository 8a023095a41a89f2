/*
 * Store record that Gson fills from API replies by matching the private snake_case fields to JSON
 * keys, or that the constructor builds directly. Values are read only through getters; there are
 * no setters.
 */
package com.jalleno.promoincloud.domain.model.v2;

public class StoreV2 {

    private String id;
    private String name;
    private String description;
    private String address;
    private String city;
    private String postal_code;
    private String province;
    private String phone_number;
    private String image;
    private String page_id;
    /**
     * Declared lng before lat, but the constructor takes lat first, so pass coordinates in that
     * order.
     */
    private Double lng;
    private Double lat;
    /**
     * Two from/to time pairs kept as raw strings; nothing here parses or checks them.
     */
    private String time1from;
    private String time1to;
    private String time2from;
    private String time2to;
    private String category;

    /**
     * These three fields are not constructor parameters, so they stay null on constructed
     * instances and are only set when Gson deserializes a store.
     */
    private String subscribe_text1;
    private String subscribe_text2;
    private String privacy_file;

    /**
     * Parameter order differs from field order (lat comes before lng), and the subscribe and
     * privacy fields are left null.
     */
    public StoreV2(String id, String name, String description, String address, String city, String postal_code, String province, String phone_number, String image, String page_id, Double lat, Double lng, String time1from, String time1to, String time2from, String time2to, String category) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.address = address;
        this.city = city;
        this.postal_code = postal_code;
        this.province = province;
        this.phone_number = phone_number;
        this.image = image;
        this.page_id = page_id;
        this.lat = lat;
        this.lng = lng;
        this.time1from = time1from;
        this.time1to = time1to;
        this.time2from = time2from;
        this.time2to = time2to;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getImage() {
        return image;
    }

    public String getPage_id() {
        return page_id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getTime1from() {
        return time1from;
    }

    public String getTime1to() {
        return time1to;
    }

    public String getTime2from() {
        return time2from;
    }

    public String getTime2to() {
        return time2to;
    }

    public String getCategory() {
        return category;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Returns subscribe_text1, while getSubscribeComm returns subscribe_text2, so the getter names
     * do not follow the field numbering.
     */
    public String getSubscribePrivacy() {
        return subscribe_text1;
    }

    public String getSubscribeComm() {
        return subscribe_text2;
    }

    public String getPrivacyFile() {
        return privacy_file;
    }
}
