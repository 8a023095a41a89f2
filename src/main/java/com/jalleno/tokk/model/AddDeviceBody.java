package com.jalleno.tokk.model;

/**
 * Body for addDevice. Nothing in the app fills it.
 */
public class AddDeviceBody {
}
