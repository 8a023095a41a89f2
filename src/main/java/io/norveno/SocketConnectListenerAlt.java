package io.norveno;

import io.socket.emitter.Emitter;

final class SocketConnectListenerAlt implements Emitter.Listener {

    private final Norveno norveno;

    private SocketConnectListenerAlt(Norveno norveno) {
        this.norveno = norveno;
    }

    public static Emitter.Listener create(Norveno norveno) {
        return new SocketConnectListenerAlt(norveno);
    }

    @Override
    public void call(Object[] args) {
        // Passes the raw event arguments unchanged to onSocketConnectAlt. It differs from
        // SocketConnectListener only in target.
        Norveno.onSocketConnectAlt(this.norveno, args);
    }
}
