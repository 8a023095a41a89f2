/*
 * Holds one store's listing data: identity, address, contact, image, a page reference,
 * coordinates, two opening-time ranges and a category. Every field is set once through the single
 * constructor and read back through getters, with no setters and no parsing or validation. Values
 * are kept exactly as passed, so empty or null strings reach callers unchanged.
 */
package com.jalleno.places.models;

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
     * Boxed Double, so a coordinate may be null; unboxing a null lat or lng into a double throws
     * NullPointerException.
     */
    private Double lat;
    private Double lng;
    /**
     * Two opening ranges are kept as raw strings, each as a from/to pair; nothing here checks
     * their format or that "from" comes before "to".
     */
    private String time1from;
    private String time1to;
    private String time2from;
    private String time2to;
    private String category;

    /**
     * All 17 arguments are positional and most are Strings, so swapping two in a call still
     * compiles; callers must follow this exact parameter order.
     */
    public StoreV2(String id, String name, String description, String address, String city, String postal_code,
            String province, String phone_number, String image, String page_id, Double lat, Double lng,
            String time1from, String time1to, String time2from, String time2to, String category) {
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

    /**
     * Getter names follow the field spelling here but not for postal_code, which is read through
     * getPostalCode.
     */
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

}
