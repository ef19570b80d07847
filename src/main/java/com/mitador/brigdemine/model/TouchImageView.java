/*
 * Keeps one matrix as the drawable's only transform. fit resets it to a centred 1x whenever the
 * drawable or the view size changes, pinches scale it about the focus point, and one-finger moves
 * translate it. After each change keepInView shifts it back within the view's limits. The scale
 * field tracks zoom relative to the fitted size; it gates panning, and it decides whether the
 * pager may take a horizontal drag.
 */
package com.mitador.brigdemine.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image fitted to the view, zoomed by a two-finger pinch (1x to 4x) and panned by a drag while
 * zoomed. The image always covers the view along a side where it is larger, and stays centred
 * along a side where it is smaller.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Zoom relative to the fitted image, kept between 1 and MAX_SCALE; the matrix holds the fitted
	 * scale multiplied by this.
	 */
	private float scale = 1f;
	/**
	 * Last touch position, which turns each move event into a delta.
	 */
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the view draw through setImageMatrix instead of fitting the image itself.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Example: at scale 3, a factor of 2 asks for 6 and is clamped to 4, so
						// the matrix grows by only 4/3.
						float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						// postScale applies the ratio on top of the current matrix, so the fitted
						// scale and any earlier pan are kept.
						matrix.postScale(next / scale, next / scale, detector.getFocusX(),
								detector.getFocusY());
						scale = next;
						keepInView();
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Back to 1x: the whole image centred in the view. */
	private void fit() {
		Drawable d = getDrawable();
		// With no drawable, or before the first layout, there is nothing to fit; onSizeChanged
		// calls this again once the view has a size.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio: a 400 x 800 image in a 320 x 480 view is scaled by 0.6 to
		// 240 x 480 and placed at x 40.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Current image bounds in view coordinates; it reads the drawable without a null check, so
	 * callers must have one.
	 */
	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Offset for one axis. Spanning 20..260 in a 320 view (narrower) returns 20, centring it at
	 * 40..280; spanning 50..690 returns -50; spanning -500..140 returns 180, pulling its far edge
	 * to the view's.
	 */
	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	private void keepInView() {
		RectF r = imageRect();
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event first, so it tracks pointers even on events handled below.
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// Two fingers zoom: the pager keeps its hands off until they lift.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The pointer that stays: after a pointer goes up, the drag goes on from another one.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
				&& event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(index), y = event.getY(index);
		// Panning needs one finger, no pinch in progress and zoom above 1x; at 1x a drag moves
		// nothing.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
				&& event.getPointerCount() == 1 && scale > 1f) {
			matrix.postTranslate(x - lastX, y - lastY);
			keepInView();
		}
		// Saved on every event, including the first down, so the first move's delta starts where
		// the finger landed.
		lastX = x;
		lastY = y;
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/** A zoomed image that can still move keeps the drag from the pager. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || scale <= 1f) {
			return false;
		}
		RectF r = imageRect();
		// ViewPager asks its children this before intercepting a drag; a negative direction is
		// true while image lies past the left edge.
		return direction < 0 ? r.left < 0 : r.right > getWidth();
	}
}
