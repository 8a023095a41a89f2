/*
 * Holds only a numeric id; nothing here assigns it, so it is set by deserialization or stays 0.
 */
package com.jalleno.promoincloud.domain.model.v2;

public class User {
    private long id;

    public long getId() {
        return id;
    }
}
