/*
 * One stateless converter, created at class load, is shared by every create call; convert passes
 * the JSON straight to Norveno.convertResponse and lets its JSONException reach the caller.
 */
package io.norveno;

import org.json.JSONException;
import org.json.JSONObject;

final class NorvenoResponseConverter implements IApi_Request.ResponseConverter {

    private static final NorvenoResponseConverter instance;
    static {
        instance = new NorvenoResponseConverter();
    }

    private NorvenoResponseConverter() {

    }

    public static IApi_Request.ResponseConverter create() {
        return instance;
    }

    @Override
    public Object convert(JSONObject json) throws JSONException {
        return Norveno.convertResponse(json);
    }
}
