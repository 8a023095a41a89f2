/*
 * Request body for addHistory: user, app and manager ids plus QR code and beacon id strings.
 */
package com.jalleno.promoincloud.domain.repository.api.model.v2;

public class HistoryBody {
    public long user_id;
    public int app_id;
    public int manager_id;
    public String qrcode;
    public String beacon_id;
}
