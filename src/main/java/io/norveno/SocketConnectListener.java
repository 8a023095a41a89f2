package io.norveno;

import io.socket.emitter.Emitter;

final class SocketConnectListener implements Emitter.Listener {

    private final Norveno norveno;

    private SocketConnectListener(Norveno norveno) {
        this.norveno = norveno;
    }

    public static Emitter.Listener create(Norveno norveno) {
        return new SocketConnectListener(norveno);
    }

    /**
     * Forwards the emitter's raw event arguments unchanged to onSocketConnect for the bound
     * Norveno instance.
     */
    @Override
    public void call(Object[] args) {
        Norveno.onSocketConnect(this.norveno,args);
    }
}
