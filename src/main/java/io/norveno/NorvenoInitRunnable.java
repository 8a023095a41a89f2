package io.norveno;

/**
 * Adapts Norveno.initInBackground to a Runnable, bound to the Norveno instance given at
 * creation.
 */
final class NorvenoInitRunnable implements Runnable {

    private final Norveno norveno;

    private NorvenoInitRunnable(Norveno norveno) {
        this.norveno = norveno;
    }

    public static Runnable create(Norveno norveno) {
        return new NorvenoInitRunnable(norveno);
    }

    @Override
    public void run() {
        Norveno.initInBackground(this.norveno);
    }
}
