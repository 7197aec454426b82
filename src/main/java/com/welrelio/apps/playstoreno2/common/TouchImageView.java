package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch, up to the max zoom, and pans while zoomed. At zoom 1 it
 * shows the image with its own scale type and leaves horizontal swipes to a parent ViewPager.
 * A new image resets the zoom.
 */
public class TouchImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private ScaleType mFitType = ScaleType.FIT_CENTER;
	private ScaleGestureDetector mScaleDetector;
	private float mMaxZoom = 3f;
	private float mZoom = 1f;
	private int mPointerId;
	private float mLastX, mLastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX)
			mFitType = scaleType;
		mZoom = 1f;
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		resetZoom();
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		resetZoom();
		super.setImageResource(resId);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	private void resetZoom() {
		mZoom = 1f;
		if (getScaleType() == ScaleType.MATRIX && mFitType != null)
			super.setScaleType(mFitType);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null)
			return;
		if (getScaleType() != ScaleType.MATRIX) {
			// Start from the matrix the fit scale type draws with.
			mMatrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
		}
		float zoom = Math.max(1f, Math.min(mZoom * factor, mMaxZoom));
		if (zoom <= 1f) {
			resetZoom();
			return;
		}
		mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
		mZoom = zoom;
		keepInBounds();
	}

	private void panBy(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		keepInBounds();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
	 * edges from moving inside the view.
	 */
	private void keepInBounds() {
		RectF r = getImageRect();
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
		else if (r.left > 0) dx = -r.left;
		else if (r.right < getWidth()) dx = getWidth() - r.right;
		if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
		else if (r.top > 0) dy = -r.top;
		else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mZoom <= 1f || getDrawable() == null)
			return false;
		RectF r = getImageRect();
		return direction > 0 ? r.right > getWidth() + 0.5f : r.left < -0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPointerId = event.getPointerId(0);
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int index = event.findPointerIndex(mPointerId);
				if (index < 0)
					break;
				if (mZoom > 1f && !mScaleDetector.isInProgress())
					panBy(event.getX(index) - mLastX, event.getY(index) - mLastY);
				mLastX = event.getX(index);
				mLastY = event.getY(index);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When the tracked finger lifts, follow one that stays down.
				if (event.getPointerId(event.getActionIndex()) == mPointerId) {
					int other = event.getActionIndex() == 0 ? 1 : 0;
					mPointerId = event.getPointerId(other);
					mLastX = event.getX(other);
					mLastY = event.getY(other);
				}
				break;
		}
		return true;
	}
}
