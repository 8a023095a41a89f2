/*
 * Gson-mapped document entry with a path and a name.
 */
package com.jalleno.promoincloud.domain.repository.api.model;

public class DocumentResponse {
    public String path;
    public String name;
}
