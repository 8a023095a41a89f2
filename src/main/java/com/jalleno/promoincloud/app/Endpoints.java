/*
 * Holds the base addresses for the REST clients, for example endpoint for the beacon client built
 * in EICApp and endpoint_om for OrderManagement.
 */
package com.jalleno.promoincloud.app;

public class Endpoints {

    public static String endpoint = "https://portal.vendor.example/";

    public static String endpoint_v2 = "https://portal.vendor.example/";

    public static String endpoint_om = "https://om.vendor.example/";

    public static String endpoint_app = "https://app.vendor.example/";

    public static String endpoint_oauth = "https://oauth2.vendor.example/";

    public static String endpoint_tokk = "http://shortlink.example/";

    public static String endpoint_gaming = "gaming.vendor.example";
}
