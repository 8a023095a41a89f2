/*
 * Defers PingResponseConverter.showPendingMessage behind a Runnable. The converter and the ping's
 * JSON are captured at creation, and run hands both, unchanged, to that static method.
 */
package io.norveno;

import org.json.JSONObject;

final class PingPendingMessageRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingPendingMessageRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingPendingMessageRunnable(converter, json);
    }

    @Override
    public void run() {
        Norveno.PingResponseConverter.showPendingMessage(this.converter, this.json);
    }
}
