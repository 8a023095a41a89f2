package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.domain.model.Beacon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one row per distinct page name among the known beacons and scrolls through the rows on its
 * own every SCROLL_INTERVAL milliseconds.
 */
public class LiveRollerAdapter extends RecyclerView.Adapter<LiveRollerAdapter.LiveRollerViewHolder> {

    /**
     * Delay in milliseconds between automatic scroll steps: 4000 means one step every four
     * seconds.
     */
    private final int SCROLL_INTERVAL = 4000;
    private Handler mScrollHandler;
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private List<Beacon> mBeacons;

    public static class LiveRollerViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        Beacon beacon;
        Activity activity;

        LiveRollerViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.live_roller_tv);

            // The listener reads beacon and activity only at click time, so a click reports the
            // beacon this holder was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) activity).getPresenter().newBeaconDiscovered(beacon.getBeaconId());
                }
            });
        }
    }

    public LiveRollerAdapter(RecyclerView rv, Activity activity) {
        mRecyclerView = rv;
        mBeacons = new ArrayList<>();
        mActivity = activity;

        // Scrolling starts at construction, before any beacons exist. The runnable keeps
        // rescheduling itself even while there are fewer than two rows, as long as the strip is
        // on a window: it stops when the screen goes and starts again when the strip is back.
        resetScroll();
        mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                resetScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mScrollHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public LiveRollerAdapter.LiveRollerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.live_roller_item, viewGroup, false);
        return new LiveRollerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LiveRollerAdapter.LiveRollerViewHolder holder, int i) {

        Beacon beacon = mBeacons.get(i);

        if (beacon == null) {
            return;
        }

        holder.textView.setText(mActivity.getString(R.string.in_proximity_of, beacon.getPageName()));
        holder.beacon = mBeacons.get(i);
        holder.activity = mActivity;
    }

    @Override
    public int getItemCount() {
        return mBeacons.size();
    }

    /**
     * Merges newBeacons into the current list, keyed by page name. Beacons without a page name are
     * ignored, unseen page names are appended at the end, and existing entries keep their order.
     */
    public void newList(List<Beacon> newBeacons) {

        for (Beacon beacon : newBeacons) {

            if (beacon.getPageName() == null) {
                continue;
            }

            // A page name repeated within newBeacons is added once, because each added beacon is
            // seen by the later containsBeacon checks.
            if (!containsBeacon(beacon)) {
                mBeacons.add(beacon);
                notifyItemInserted(mBeacons.size() - 1);
            }
        }

        // Drop beacons whose page is no longer present in the new list
        int pos = 0;

        Iterator<Beacon> iter = mBeacons.iterator();
        while (iter.hasNext()) {

            Beacon beacon = iter.next();

            // An entry is removed only when the scan reaches the last element of newBeacons
            // without a match, even when that last one has no page name. With an empty
            // newBeacons this loop never runs, so nothing is removed.
            for (int j = 0; j < newBeacons.size(); j++) {

                Beacon newBeacon = newBeacons.get(j);

                if (newBeacon.getPageName() == null && j < newBeacons.size() - 1) {
                    continue;
                }

                if (beacon.getPageName().equals(newBeacon.getPageName())) {
                    break;
                }

                if (j == newBeacons.size() - 1) {
                    iter.remove();
                    notifyItemRemoved(pos);
                }
            }

            pos++;
        }

        // Rebinds every row after the item-level notifications above.
        notifyDataSetChanged();
    }

    /**
     * Compares by page name only. Entries in mBeacons always have a non-null page name, because
     * newList skips the others.
     */
    private boolean containsBeacon(Beacon beacon) {

        for (Beacon b : mBeacons) {
            if (b.getPageName().equals(beacon.getPageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empties the list and sends one range notification. An already empty list sends none.
     */
    public void emptyList() {

        int size = mBeacons.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mBeacons.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    // Periodically scrolls through the beacons when there are at least two
    private void resetScroll() {

        // Clears the callbacks of any earlier handler so that two scroll loops never run at once.
        if (mScrollHandler != null) {
            mScrollHandler.removeCallbacksAndMessages(null);
        }

        // Handler() binds to the Looper of the current thread, so this must run on a thread that
        // has one, such as the UI thread.
        mScrollHandler = new Handler();

        Runnable run = new Runnable() {

            int count = 0;

            @Override
            public void run() {

                if (mBeacons.size() >= 2) {
                    mRecyclerView.smoothScrollToPosition(count);
                    // count cycles through 0..size-1. With 3 beacons the scroll targets go 0, 1,
                    // 2, 0, ...
                    count = ++count % mBeacons.size();
                }

                // Re-posting keeps the loop alive until the handler's callbacks are removed, which
                // happens when the strip leaves its window.
                mScrollHandler.postDelayed(this, SCROLL_INTERVAL);
            }
        };
        mScrollHandler.postDelayed(run, SCROLL_INTERVAL);
    }
}
