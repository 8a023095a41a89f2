// Stand-in for MaterialShowcaseView's overlay (uk.co.deanwild.materialshowcaseview), which no
// registry serves: a dimmed overlay over the activity with the content text and a dismiss text
// that closes it. The target keeps its place; no highlight is drawn around it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-window overlay that takes every click, dimmed with black at alpha 0xdd; show adds it to
 * the activity's decor view, and a tap on the dismiss text removes it and then runs onDismissed,
 * which MaterialShowcaseSequence sets to save progress and show the next item.
 */
public class MaterialShowcaseView extends FrameLayout {

    private View mTarget;
    private final TextView mContentView;
    private final TextView mDismissView;
    Runnable onDismissed;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(0xdd, 0, 0, 0));
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        mContentView = new TextView(activity);
        mContentView.setTextColor(Color.WHITE);
        mDismissView = new TextView(activity);
        mDismissView.setTextColor(Color.WHITE);
        mDismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(mContentView);
        box.addView(mDismissView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    public static class Builder {
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismissView.setText(text);
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
