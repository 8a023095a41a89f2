/*
 * Plain data holder for one builder button: colors, text and images are kept as strings,
 * action_type picks what the button does from the ACTION_ constants, and action_params holds that
 * action's string arguments.
 */
package com.jalleno.builder.model;

import java.util.List;

/**
 * Defines all the properties for a Promo Inside Builder Button
 *
 */
public class BuilderButton {

    /**
     * The action codes run from ACTION_NULL at 0 to ACTION_REWARDS at 24 with no gaps, so any
     * other action_type value matches no constant.
     */
    public static final int ACTION_NULL = 0;
    public static final int ACTION_BLUETOOTH = 1;
    public static final int ACTION_QRCODE = 2;
    public static final int ACTION_CATALOG = 3;
    public static final int ACTION_OFFER = 4;
    public static final int ACTION_PAGE = 5;
    public static final int ACTION_PROFILE = 6;
    public static final int ACTION_LINK = 7;
    public static final int ACTION_EMAIL = 8;
    public static final int ACTION_PHONE = 9;
    public static final int ACTION_HOME = 10;
    public static final int ACTION_MAP = 11;
    public static final int ACTION_STORE_LIST = 12;
    public static final int ACTION_STORE_VISITED = 13;
    public static final int ACTION_BEACON = 14;
    public static final int ACTION_CREDIT = 15;
    public static final int ACTION_POPUP = 16;

    public static final int ACTION_NEARBY = 17;
    public static final int ACTION_ORDER_HISTORY = 18;
    public static final int ACTION_OPEN_APP = 19;
    public static final int ACTION_ACCESS = 20;
    public static final int ACTION_CHAT = 21;
    public static final int ACTION_NORVENO = 22;
    public static final int ACTION_GAMING = 23;
    public static final int ACTION_REWARDS = 24;

    public String image;
    /**
     * An int field that is never set defaults to 0, which equals ACTION_NULL.
     */
    public int action_type;
    public String text;
    public String text_color;
    public String bg_color;
    public String bg_image;
    public List<String> action_params;
}
