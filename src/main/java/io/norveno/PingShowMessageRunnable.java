/*
 * Defers PingResponseConverter.showMessage behind a Runnable. The converter and the ping's JSON
 * are captured at creation, and run hands both, unchanged, to that static method.
 */
package io.norveno;

import org.json.JSONObject;

final class PingShowMessageRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingShowMessageRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingShowMessageRunnable(converter, json);
    }

    @Override
    public void run() {
        Norveno.PingResponseConverter.showMessage(this.converter, this.json);
    }
}
