// Stand-in for the SlidingLayer widget (com.wunderlist.slidinglayer), which no registry serves: a
// FrameLayout that starts closed and is shown only while open. The slide animation is left out.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private boolean mOpened;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(INVISIBLE);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isClosed() {
        return !mOpened;
    }

    public void openLayer(boolean smoothAnim) {
        mOpened = true;
        setVisibility(VISIBLE);
    }

    public void closeLayer(boolean smoothAnim) {
        mOpened = false;
        setVisibility(INVISIBLE);
    }
}
