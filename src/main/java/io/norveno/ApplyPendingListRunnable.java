package io.norveno;

import java.util.ArrayList;

/**
 * Kept as the pending runnable: runs Norveno.applyPendingList with the list captured at creation
 * when an activity that is not disabled resumes.
 */
final class ApplyPendingListRunnable implements Runnable {

    private final Norveno norveno;
    private final ArrayList list;

    private ApplyPendingListRunnable(Norveno norveno, ArrayList list) {
        this.norveno = norveno;
        this.list = list;
    }

    public static Runnable create(Norveno norveno, ArrayList list) {
        return new ApplyPendingListRunnable(norveno, list);
    }

    @Override
    public void run() {
        Norveno.applyPendingList(this.norveno, this.list);
    }
}
