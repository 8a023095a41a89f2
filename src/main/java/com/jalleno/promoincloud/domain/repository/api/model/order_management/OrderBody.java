/*
 * Order request body sent to both order check and order add; Gson writes each public field under
 * its snake_case name, so renaming one changes the JSON key.
 */
package com.jalleno.promoincloud.domain.repository.api.model.order_management;

import java.util.List;

public class OrderBody {
    public long user_id;
    public int store_id;
    public int manager_id;
    public String poi_id;
    public String poi_activator_qrcode;
    public List<BeaconActivator> poi_activator_beacon;
    public List<ProductBody> products;
    public String note;
    public String optional_code;
    public String name;
    public String surname;
    public String custom;
}
