package io.norveno;

import java.util.ArrayList;

/**
 * Defers Norveno.applyList with the list captured at creation. The list reference is stored,
 * not copied.
 */
final class ApplyListRunnable implements Runnable {

    private final Norveno norveno;
    private final ArrayList list;

    private ApplyListRunnable(Norveno norveno, ArrayList list) {
        this.norveno = norveno;
        this.list = list;
    }

    public static Runnable create(Norveno norveno, ArrayList list) {
        return new ApplyListRunnable(norveno, list);
    }

    @Override
    public void run() {
        Norveno.applyList(this.norveno, this.list);
    }
}
