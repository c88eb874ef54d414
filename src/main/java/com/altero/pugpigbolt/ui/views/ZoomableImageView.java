package com.altero.pugpigbolt.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * A gallery image that fits the view and can be zoomed by pinching or double tapping, and moved
 * about while zoomed. A downward fling while it is not zoomed dismisses it. Zoom changes are
 * reported with true when it becomes zoomed and false when it returns to fit.
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4.0F;
    private static final float DOUBLE_TAP_SCALE = 2.5F;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private int minimumFlingVelocity;
    private boolean zoomed = false;
    private IRunnableWith<Boolean> onZoomChanged = null;
    private Runnable onDismiss = null;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomed) {
                    zoomMatrix.reset();
                    update();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomed) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                update();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!zoomed && !scaleDetector.isInProgress() && velocityY > minimumFlingVelocity
                        && Math.abs(velocityY) > Math.abs(velocityX) && onDismiss != null) {
                    onDismiss.run();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnZoomChanged(IRunnableWith<Boolean> onZoomChanged) {
        this.onZoomChanged = onZoomChanged;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the matrices exist.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed every drag belongs to the image, not to a pager around it.
        if (zoomed || event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void fitImage() {
        final Drawable drawable = getDrawable();
        fitMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        update();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        final float scale = currentScale();
        final float newScale = Math.max(1.0F, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        update();
    }

    private float currentScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed image covering the view (or centred where it is smaller than the view),
     * draws it, and reports a change of zoom state.
     */
    private void update() {
        final Drawable drawable = getDrawable();
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        if (drawable != null) {
            final RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
            drawMatrix.set(fitMatrix);
            drawMatrix.postConcat(zoomMatrix);
        }
        setImageMatrix(drawMatrix);

        final boolean isZoomed = currentScale() > 1.01F;
        if (isZoomed != zoomed) {
            zoomed = isZoomed;
            if (onZoomChanged != null) {
                onZoomChanged.run(zoomed);
            }
        }
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
