/*
 * RelativeLayout whose height is forced from its measured width by the ratio
 * WIDTH_RATIO/HEIGHT_RATIO. With both at 3.0 it is square, and the height spec is always EXACTLY.
 */
package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout{
	private static final double WIDTH_RATIO = 3.0;
	private static final double HEIGHT_RATIO = 3.0;

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

		// Example: a width of 360 gives 360*3.0/3.0=360. The height spec the parent passed is
		// ignored.
		int originalHeight = (int)(originalWidth * WIDTH_RATIO / HEIGHT_RATIO);

		super.onMeasure(widthMeasureSpec, MeasureSpec
				.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY));

	}
}
