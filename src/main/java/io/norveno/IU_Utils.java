package io.norveno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

final class IU_Utils {

    interface JSONObjectTo {
        Object from(JSONObject o);
    }

    private IU_Utils() {
    }

    /** One element per object of the array, made by the given factory. */
    static ArrayList toList(JSONArray array, JSONObjectTo factory) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) list.add(factory.from(array.getJSONObject(i)));
        return list;
    }
}
