package io.norveno;

import org.json.JSONObject;

final class PingConvertJsonRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingConvertJsonRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingConvertJsonRunnable(converter, json);
    }

    @Override
    public void run() {
        // Defers convertJson on the JSON object captured at creation. That object is held by
        // reference, so later edits show.
        Norveno.PingResponseConverter.convertJson(this.converter, this.json);
    }
}
