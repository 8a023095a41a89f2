/*
 * Request body linking a user id to a push token string.
 */
package com.jalleno.promoincloud.domain.repository.api.model;

public class NotificationBody {
    public long user_id;
    public String token;
}
