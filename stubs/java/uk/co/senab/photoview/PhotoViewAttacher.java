// Stand-in for PhotoView's zoom helper (uk.co.senab.photoview), which no registry serves: fits the
// image in its ImageView and lets it be zoomed by pinching (1x to 3x), toggled by a double tap and
// moved by dragging, through the view's image matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Drives the ImageView's matrix from touches: a pinch detector multiplies the zoom within 1 to 3,
 * a gesture detector adds drag offsets or flips a double tap between 1x and 2x with the offsets
 * cleared, and every change or layout change calls update.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mScale = MIN_SCALE;
    private float mDx;
    private float mDy;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                update();
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch of factor 1.5 at 2.5x gives 3.75, which is held at 3.
                mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                update();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mDx -= distanceX;
                mDy -= distanceY;
                update();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mScale = mScale > MIN_SCALE ? MIN_SCALE : MID_SCALE;
                mDx = 0;
                mDy = 0;
                update();
                return true;
            }
        });
        update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** Recomputes the image matrix: fit centre, then the zoom about the view's centre, then the drag. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        if (mScale == MIN_SCALE) {
            mDx = 0;
            mDy = 0;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postScale(mScale, mScale, width / 2f, height / 2f);
        matrix.postTranslate(mDx, mDy);
        mImageView.setImageMatrix(matrix);
    }
}
