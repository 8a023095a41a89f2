package io.norveno;

import java.util.ArrayList;

/**
 * Same shape as ApplyListRunnable but calls applyListAlt. The captured list is held by reference
 * until run.
 */
final class ApplyListAltRunnable implements Runnable {

    private final Norveno norveno;
    private final ArrayList list;

    private ApplyListAltRunnable(Norveno norveno, ArrayList list) {
        this.norveno = norveno;
        this.list = list;
    }

    public static Runnable create(Norveno norveno, ArrayList list) {
        return new ApplyListAltRunnable(norveno, list);
    }

    @Override
    public void run() {
        Norveno.applyListAlt(this.norveno, this.list);
    }
}
