/*
 * Drawable that paints a bitmap clipped to a circle. A BitmapShader on one Paint fills a Path
 * circle, and onBoundsChange recomputes that circle from the new bounds. The four-argument
 * constructor turns on a stroke mode: it shrinks the circle by a stroke width scaled from the
 * bitmap's size, and draw() paints a stroke pass before the fill. The intrinsic size is the
 * bitmap's size.
 */
package com.welrelio.apps.playstoreno2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RoundedAvatarDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final Path mCircle;
	private BitmapShader mShader;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private float mStrokeWidth;
	private boolean mIsStroke = false;
	/**
	 * A Path that is reused to build each circle before it is copied into mCircle, so a bounds
	 * change allocates no new Path.
	 */
	private final Path temporal;

	public RoundedAvatarDrawable(Bitmap bitmap){
		mBitmap = bitmap;
		mPaint = new Paint();
		mCircle = new Path();
		temporal = new Path();

		mCircle.setFillType(Path.FillType.WINDING);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		// CLAMP repeats the edge pixels past the bitmap; no local matrix is set, so bitmap pixels
		// map from the canvas origin at 1:1.
		mShader = new BitmapShader(mBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
		mPaint.setShader(mShader);

		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		mIsStroke = false;
	}

	public RoundedAvatarDrawable(Bitmap bitmap, float widthRatio, float heightRatio, float strokeRatio){
		mBitmap = bitmap;
		mPaint = new Paint();
		mCircle = new Path();
		temporal = new Path();

		mCircle.setFillType(Path.FillType.WINDING);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mShader = new BitmapShader(mBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
		mPaint.setShader(mShader);

		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		mIsStroke = true;

		// Example: a 200x100 bitmap with both ratios at 100 gives min(2,1)=1, so a strokeRatio of
		// 4 gives a 4px stroke.
		float density = Math.min((mBitmapWidth/widthRatio), (mBitmapHeight/heightRatio));

		mStrokeWidth = strokeRatio;
		mStrokeWidth = mStrokeWidth * density;
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		// setColor also sets the alpha, so the alpha asked for by setAlpha is put back after it.
		int alpha = mPaint.getAlpha();
		if(mIsStroke){
			mPaint.setColor(Color.TRANSPARENT);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setShader(null);
			canvas.drawPath(mCircle, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(alpha);
		mPaint.setShader(mShader);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(mCircle, mPaint);
	}

	@Override protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		computeCircle(bounds);
	}

	public void computeCircle(Rect bounds) {
		int rw = bounds.width();
		int rh = bounds.height();

		// r is the diameter, the shorter side of the bounds; createCircle halves it.
		int r = Math.min(rw, rh);
		int x = bounds.left + (rw / 2);
		int y = bounds.top + (rh / 2);

		if(mIsStroke){
			// A compound assignment from a float narrows to int: with r=80 and a stroke of 4.5, r
			// becomes (int)75.5=75.
			r -= mStrokeWidth;
		}

		mCircle.reset();
		mCircle.addPath(createCircle(r, x, y));
	}

	private Path createCircle(int radius, int centerX, int centerY) {
		// This is integer division, so a diameter of 75 gives a radius of 37 and an odd size loses
		// half a pixel.
		float r = radius / 2;
		Path circle = temporal;
		circle.reset();
		// Example: bounds (0,0,101,80) give center (50,40) and radius 40.
		circle.addCircle(centerX, centerY, r, Path.Direction.CW);
		circle.close();
		return circle;
	}

	/*Drawable overrides.**/
	@Override
	public void setAlpha(int alpha) {
		// Only a real change redraws; draw() keeps this alpha across its own color change.
		if (mPaint.getAlpha() != alpha) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// The pixels outside the circle are left empty, so the drawable is always reported as
		// translucent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmapWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmapHeight;
	}

	public void setAntiAlias(boolean aa) {
		mPaint.setAntiAlias(aa);
		invalidateSelf();
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
		invalidateSelf();
	}

	@Override
	public void setDither(boolean dither) {
		mPaint.setDither(dither);
		invalidateSelf();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
