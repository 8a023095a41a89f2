/*
 * Binds a Norveno instance and two callbacks, then forwards each ping start response to
 * Norveno.onPingStartResponse together with its response code.
 */
package io.norveno;

final class PingStartReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno norveno;
    private final Norveno.Callback callback;
    private final Norveno.Callback fallbackCallback;

    private PingStartReceiver(Norveno norveno, Norveno.Callback callback, Norveno.Callback fallbackCallback) {
        this.norveno = norveno;
        this.callback = callback;
        this.fallbackCallback = fallbackCallback;
    }

    public static IApi_Request.ResponseReceiver create(Norveno norveno, Norveno.Callback callback, Norveno.Callback fallbackCallback) {
        return new PingStartReceiver(norveno,callback,fallbackCallback);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        // The result is cast to Void, so only null passes and any other object throws
        // ClassCastException; both callbacks are forwarded unchanged, even when null.
        Norveno.onPingStartResponse(this.norveno,this.callback,this.fallbackCallback, responseCode, (Void)result);
    }
}
