package io.norveno;

import org.json.JSONObject;

final class PingConvertJsonNestedAltRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingConvertJsonNestedAltRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingConvertJsonNestedAltRunnable(converter, json);
    }

    @Override
    public void run() {
        // Same as PingConvertJsonNestedRunnable except it calls convertJsonNestedAlt. Arguments
        // are captured at creation and held by reference.
        Norveno.PingResponseConverter.convertJsonNestedAlt(this.converter, this.json);
    }
}
