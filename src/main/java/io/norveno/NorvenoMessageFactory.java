/*
 * One shared, stateless converter, created at class load, turns each JSON object into a new
 * IE_Message; create returns that same instance every time.
 */
package io.norveno;

import org.json.JSONObject;

final class NorvenoMessageFactory implements IU_Utils.JSONObjectTo {

    private static final NorvenoMessageFactory instance;
    static {
        instance = new NorvenoMessageFactory();
    }

    private NorvenoMessageFactory() {

    }

    public static IU_Utils.JSONObjectTo create(){
        return instance;
    }

    @Override
    public Object from(JSONObject o) {
        return new IE_Message(o);
    }
}
