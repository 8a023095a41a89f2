package com.jalleno.promoincloud.domain;

/**
 * Utility class for building log tags
 */
public class LogUtils {

    /**
     * Private constructor so this static helper is never instantiated.
     */
    private LogUtils() {
    }

    /**
     * Returns the canonical class name of the given instance, used as log tag
     * @param instance is the instance of the class
     * @return the tag
     */
    public static String generateTag(Object instance) {
        // A null instance throws NullPointerException; anonymous classes give a null tag.
        return instance.getClass().getCanonicalName();
    }
}
