package com.seldedex.mobile.browser.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List of tab previews drawn as bitmaps rotated around a virtual cylinder, with an option to turn
 * off touch interception.
 */
public class TabModelListView extends ListView
{
	/**
	 * Flag for whether the list can be scrolled.
	 */
	private boolean canScroll = true;

	/**
	 * Drawing elements.
	 */
	private final Camera camera;
	private final Matrix matrix;
	private final Paint paint;

	/**
	 * Constructor class for the {@link android.widget.ListView} that holds tabs in the tab switcher.
	 *
	 * @param context  Application context.
	 * @param attrs  Attributes.
	 */
	public TabModelListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.camera = new Camera();
		this.matrix = new Matrix();
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.paint.setAntiAlias(true);
	}

	/**
	 * Intercepts touch events only while scrolling is allowed.
	 * @param event Touch event
	 * @return  True if the touch event was intercepted by this list, false if it should be distributed elsewhere.
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// While scrolling is off, touches are never intercepted and pass through to the child
		// views.
		return this.canScroll && super.onInterceptTouchEvent(event);
	}
    
    public void setCanScroll(boolean canScroll)
    {
    	this.canScroll = canScroll;
    }
	
	/**
	 * Draws each tab rotated around the X axis and shaded by its angle for a 3D effect.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, final View child, final long drawingTime)
	{
		// Each child is drawn from its drawing cache bitmap, and the cache is built on first use.
		child.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		Bitmap cache = child.getDrawingCache();
		if (cache == null)
		{
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
			cache = child.getDrawingCache();
		}
		final int top = child.getTop();
		final int left = child.getLeft();
		final int height = child.getHeight() / 2;
		final int width = child.getWidth() / 2;
		final Camera camera = this.camera;
		final Matrix matrix = this.matrix;
		// y is the distance from the list centre to the child centre; it is negative for children
		// below the centre.
		final int y = (getHeight() / 2) - (child.getTop() + height);
		// Cylinder radius: half the list height plus 700. For example, with a height of 1000, r =
		// 1200.
		final int r = getHeight() / 2 + 700;
		int d = r;
		// Clamped to the radius so that sqrt and acos stay in range for children far from the
		// centre.
		int rx = Math.min(d, Math.abs(y));
		float z = (float) Math.sqrt(d * d - rx * rx);
		// px is the tilt angle in degrees: 0 at the centre and 90 at the edge of the radius. For
		// example, rx = 600 and d = 1200 give 90 - 60 = 30.
		double px = 90.0 - Math.acos((float) rx / (float) d) * (180.0D / Math.PI);
		camera.save();
		// Pushes the child back by the cylinder depth, r - z, so tilted children also look farther
		// away.
		camera.translate(0.0f, 0.0f, r - z);
		if (y < 0)
		{
			// Children below the centre tilt the other way.
			px = 360.0 - px;
		}
		camera.rotateX((float) px);
		camera.getMatrix(matrix);
		camera.restore();
		final Paint paint = this.paint;
		final int len = 200;
		// Brightness falls with the angle: 255 at 0 degrees (55 + 200, then clamped) and 55 at 90
		// degrees.
		int lPx = 55 + (int) (len * Math.cos(Math.PI * (float) px / 180.0));
		// cos raised to the power 200 adds a highlight only very near 0 degrees. For example, at
		// 10 degrees cos^200 is about 0.05, giving 3.
		int dPx = (int) (70 * Math.pow(Math.cos(Math.PI * (float) px / 180.0), len));
		lPx = lPx > 255 ? 255 : lPx;
		dPx = dPx > 255 ? 255 : dPx;
		paint.setColorFilter(new LightingColorFilter(Color.rgb(lPx, lPx, lPx), Color.rgb(dPx, dPx, dPx)));

		// Rotates about the child's centre, then moves the result to the child's position.
		matrix.preTranslate(-width, -height);
		matrix.postTranslate(width, height);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(cache, matrix, paint);
		// Returns false, meaning no further invalidation is requested for this child.
		return false;
	}
}
