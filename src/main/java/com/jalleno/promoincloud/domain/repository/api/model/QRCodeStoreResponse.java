package com.jalleno.promoincloud.domain.repository.api.model;

import com.jalleno.promoincloud.domain.model.v2.StoreV2;

/**
 * The store and page that a scanned QR code or a beacon activates. Public fields are filled by
 * Gson from matching JSON keys.
 */
public class QRCodeStoreResponse {
    public StoreV2 store_data;
    public int page_id;
    public boolean is_activator;
}
