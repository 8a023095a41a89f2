// Stand-in for MaterialShowcaseView's sequence (uk.co.deanwild.materialshowcaseview), which no
// registry serves: shows its overlays one after another, each after the configured delay, and
// remembers in shared preferences how far the sequence with this id got, so a finished one is not
// shown again and an interrupted one goes on where it stopped.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS = "material_showcaseview_prefs";
    private static final int FINISHED = -1;

    private final Activity mActivity;
    private final String mKey;
    private final SharedPreferences mPrefs;
    private final List<MaterialShowcaseView> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mKey = "status_" + sequenceId;
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        mItems.add(view);
        return this;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return addSequenceItem(new MaterialShowcaseView.Builder(mActivity)
                .setTarget(target)
                .setContentText(content)
                .setDismissText(dismissText)
                .build());
    }

    public void start() {
        showItem(mPrefs.getInt(mKey, 0));
    }

    private void showItem(final int position) {
        if (position == FINISHED) return;
        if (position >= mItems.size()) {
            mPrefs.edit().putInt(mKey, FINISHED).apply();
            return;
        }
        final MaterialShowcaseView view = mItems.get(position);
        view.onDismissed = new Runnable() {
            @Override
            public void run() {
                mPrefs.edit().putInt(mKey, position + 1).apply();
                showItem(position + 1);
            }
        };
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) view.show(mActivity);
            }
        }, mConfig.delay);
    }
}
