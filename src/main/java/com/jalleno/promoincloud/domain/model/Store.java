/*
 * Holds one store's profile, contacts, social links and app texts as plain strings. Each getter
 * hands back its field unchanged. Two getters are named for their use rather than their key:
 * getSubscribePrivacy and getSubscribeComm return subscribe_text1 and subscribe_text2, so a
 * maintainer must follow the getter names to see where each text is shown.
 */
package com.jalleno.promoincloud.domain.model;

/**
 * Store of the portal API (v1), read by getStoreById and kept as EICApp.store and in Paper
 * "store". Field names are the JSON keys; colours are hex without '#'.
 */
public class Store {

    /**
     * Kept as text, even though getStoreById takes the store id as an int.
     */
    private String id;
    private String name;
    private String foto;
    private String address;
    private String cap;
    private String city;
    private String province;
    private String note1;
    private String note2;
    private String website;
    private String profilefb;
    private String googleplus;
    private String profiletw;
    private String youtube_channel;
    private String tripadvisor;
    private String linkedin;
    private String email;
    private String phone;
    private String app_text;
    private String app_drawer_background;
    /**
     * Together with the next two fields, this feeds the subscribe form. Nothing here checks that
     * the texts are present, so each one can be null.
     */
    private String subscribe_intro;
    private String subscribe_text1;
    private String subscribe_text2;
    private String privacy_file;

    /**
     * Every field stays null until the answer fills it in.
     */
    public Store() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFoto() {
        return foto;
    }

    public String getAddress() {
        return address;
    }

    public String getCap() {
        return cap;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getNote1() {
        return note1;
    }

    public String getNote2() {
        return note2;
    }

    public String getWebsite() {
        return website;
    }

    public String getProfilefb() {
        return profilefb;
    }

    public String getGooglePlus() {
        return googleplus;
    }

    public String getProfiletw() {
        return profiletw;
    }

    public String getYoutubeChannel() {
        return youtube_channel;
    }

    public String getTripadvisor() {
        return tripadvisor;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAppText() {
        return app_text;
    }

    public String getAppDrawerBackground() {
        return app_drawer_background;
    }

    public String getSubscribeIntro() {
        return subscribe_intro;
    }

    /**
     * Returns subscribe_text1. Swapping the keys here would swap which text appears where.
     */
    public String getSubscribePrivacy() {
        return subscribe_text1;
    }

    /**
     * Returns subscribe_text2, the second of the subscribe texts.
     */
    public String getSubscribeComm() {
        return subscribe_text2;
    }

    public String getPrivacyFile() {
        return privacy_file;
    }
}
