/*
 * Draws a segmented bar from three child views inflated from a layout, whose layout weights split
 * the bar into a progress part, a secondary part and the rest. Colors and values come from XML
 * attributes at construction and can later be changed through the setters. Each value setter
 * recomputes the weights, while each tint setter only recolors its own view. All constructors go
 * through one initializer, which must run before any setter because it binds the child views.
 */
package com.jalleno.promoincloud.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;

public class CustomProgressView extends LinearLayout {
    @BindView(R.id.progress1)
    View view1;
    @BindView(R.id.progress2)
    View view2;
    @BindView(R.id.progress3)
    View view3;
    private int progressColor,
            progress2Color,
            progress3Color;
    /**
     * Stored as doubles so setProgresses can take fractional values, while the XML attributes and
     * the int setters supply whole numbers.
     */
    private double progress,
            progress2,
            max;

    public CustomProgressView(Context context) {
        super(context);
        initializeView(context, null, 0);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context, attrs, defStyleAttr);
    }

    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the bound views are its own children.
        View view = inflater.inflate(R.layout.custom_progress_view, this);
        ButterKnife.bind(this, view);

        // Attributes missing from XML fall back to theme colors and to 0, 0 and 100 for the
        // values; the array is recycled in finally even if a read fails.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressView, 0, 0);
        try {
            progressColor = array.getColor(R.styleable.CustomProgressView_progressTint, ContextCompat.getColor(context, R.color.colorPrimary));
            progress2Color = array.getColor(R.styleable.CustomProgressView_secondaryProgressTint, ContextCompat.getColor(context, R.color.colorPrimaryDark));
            progress3Color = array.getColor(R.styleable.CustomProgressView_indeterminateTint, ContextCompat.getColor(context, R.color.float_transparent));
            progress = array.getInt(R.styleable.CustomProgressView_progress, 0);
            progress2 = array.getInt(R.styleable.CustomProgressView_secondaryProgress, 0);
            max = array.getInt(R.styleable.CustomProgressView_max, 100);
        } finally {
            array.recycle();
        }

        view1.setBackgroundColor(progressColor);
        view2.setBackgroundColor(progress2Color);
        view3.setBackgroundColor(progress3Color);

        // Weights are applied here so the bar reflects the XML values before any setter runs.
        updateProgress();
    }

    public void setProgressTint(int color) {
        progressColor = color;
        view1.setBackgroundColor(progressColor);
    }

    public void setSecondaryProgressTint(int color) {
        progress2Color = color;
        view2.setBackgroundColor(progress2Color);
    }

    public void setIndeterminateTint(int color) {
        progress3Color = color;
        view3.setBackgroundColor(progress3Color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
    }

    public void setSecondaryProgress(int progress) {
        this.progress2 = progress;
        updateProgress();
    }

    public void setMax(int max) {
        this.max = max;
        updateProgress();
    }

    /**
     * Sets all three values and recomputes once, whereas calling the three int setters would
     * rebuild the layout params three times.
     */
    public void setProgresses(double progress1, double progress2, double max) {
        this.progress = progress1;
        this.progress2 = progress2;
        this.max = max;
        updateProgress();
    }

    /**
     * Turns the values into fractions of max: the first segment takes progress/max, the second
     * takes the span from progress up to progress2, and the third takes what remains. For example,
     * progress 30, progress2 70 and max 100 give weights 0.3, 0.4 and 0.3.
     */
    private void updateProgress() {
        double weight1 = 0, weight2, weight3;
        // Once progress reaches max, the first segment fills the whole bar and the secondary value
        // is ignored.
        if (progress >= max) {
            // All progress come to progress1
            weight1 = 1;
            weight2 = 0;
            weight3 = 0;
        } else {
            if (progress == 0) {
                weight1 = 0;
            } else {
                weight1 = progress / max;
            }

            // Secondary progress at or beyond max takes every remaining fraction and leaves the
            // third segment empty; for example, progress 40 with progress2 150 and max 100 gives
            // 0.4 and 0.6.
            if (progress2 >= max) {
                weight2 = 1.0f - weight1;
                weight3 = 0.0f;
            } else {
                // A zero secondary value gives the second segment no width, so the third segment
                // takes everything after the first.
                if (progress2 == 0) {
                    weight2 = 0;
                } else {
                    weight2 = (progress2 - progress) / max;
                }
                weight3 = 1.0f - weight1 - weight2;
            }
        }

        // Setting weights to views
        view1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) weight1));
        // A width of 0 means the weight alone decides each segment's share, and these new params
        // replace the ones from the inflated layout.
        view2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) weight2));
        view3.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) weight3));
    }
}
