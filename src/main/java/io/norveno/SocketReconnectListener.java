/*
 * Adapts Norveno.onSocketReconnect to a socket.io Emitter.Listener. call passes the Norveno
 * captured at creation and the event's arguments, unchanged, to that static method.
 */
package io.norveno;

import io.socket.emitter.Emitter;

final class SocketReconnectListener implements Emitter.Listener {

    private final Norveno norveno;

    private SocketReconnectListener(Norveno norveno) {
        this.norveno = norveno;
    }

    public static Emitter.Listener create(Norveno norveno) {
        return new SocketReconnectListener(norveno);
    }

    @Override
    public void call(Object[] args) {
        Norveno.onSocketReconnect(this.norveno, args);
    }
}
