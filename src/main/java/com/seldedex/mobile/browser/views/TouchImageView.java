/*
 * Shows a drawable through an image matrix with two parts: baseMatrix fits the drawable centred in
 * the view, and zoomMatrix holds the pinch scale and drag offset applied after it. Every change
 * recomputes the draw matrix as base followed by zoom. A new drawable clears the zoom, while a
 * size change refits only the base and keeps the zoom.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that is shown fitted to the view and can be zoomed with two fingers (1x to 4x) and
 * moved with one while zoomed.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Mirrors the scale held in zoomMatrix, always between 1 and MAX_ZOOM. Dragging is allowed
     * only above 1.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        zoomMatrix.reset();
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Without a laid-out size or a drawable with a positive intrinsic size, the fit can't be
        // computed. The previous base stays until the next size change or drawable.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // Post-concatenating applies the zoom after the fit, so pan offsets and pinch focus points
        // are in view pixels.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pinches. The switch below then
        // handles one-finger panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The image pans only while zoomed, with one finger, and outside a pinch. The last
                // position is updated either way, so a pan that follows a pinch starts without a
                // jump.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true even for the down event keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // E.g. zoom 3 with a scale factor of 1.5 gives 4.5, clamped to 4, so the matrix is
            // scaled by 4/3 ≈ 1.33.
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            // Back at 1x the matrix is reset, dropping any pan, so the image returns to its fitted
            // position.
            if (zoom == 1f) {
                zoomMatrix.reset();
            }
            applyMatrix();
            return true;
        }
    }
}
