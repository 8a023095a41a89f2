package io.norveno;

import org.json.JSONObject;

final class PingConvertJsonNestedRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingConvertJsonNestedRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingConvertJsonNestedRunnable(converter, json);
    }

    @Override
    public void run() {
        // Defers convertJsonNested with the converter and JSON object captured at creation,
        // holding both by reference until run.
        Norveno.PingResponseConverter.convertJsonNested(this.converter, this.json);
    }
}
