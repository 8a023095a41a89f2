package io.norveno;

import io.socket.emitter.Emitter;

final class SocketConnectRetryListener implements Emitter.Listener {

    private final Norveno norveno;

    private SocketConnectRetryListener(Norveno norveno) {
        this.norveno = norveno;
    }

    public static Emitter.Listener create(Norveno norveno) {
        return new SocketConnectRetryListener(norveno);
    }

    @Override
    public void call(Object[] args) {
        // Passes the raw event arguments unchanged to onSocketConnectRetry for the Norveno
        // instance bound at creation.
        Norveno.onSocketConnectRetry(this.norveno,args);
    }
}
