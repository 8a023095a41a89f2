/*
 * Defers PingResponseConverter.showMessagePopup behind a Runnable. The converter and the ping's
 * JSON are captured at creation, and run hands both, unchanged, to that static method.
 */
package io.norveno;

import org.json.JSONObject;

final class PingMessagePopupRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final JSONObject json;

    private PingMessagePopupRunnable(Norveno.PingResponseConverter converter, JSONObject json) {
        this.converter = converter;
        this.json = json;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(Norveno.PingResponseConverter converter, JSONObject json) {
        return new PingMessagePopupRunnable(converter, json);
    }

    @Override
    public void run() {
        Norveno.PingResponseConverter.showMessagePopup(this.converter, this.json);
    }
}
