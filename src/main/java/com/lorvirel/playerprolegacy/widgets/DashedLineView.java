/*
 * View that draws a single dashed line scaled by screen density along its top or left edge. The
 * paint, path and dash pattern are built once in every constructor, and onDraw picks the direction
 * from the view's measured shape.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lorvirel.playerprolegacy.R;

public class DashedLineView extends View {

	private Paint paint;
	private Path path;
	private PathEffect dashEffect;
	private float density;
	
	public DashedLineView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public DashedLineView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public DashedLineView(final Context context) {
		super(context);
		initPaint(context);
	}

	private void initPaint(final Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Density converts the 1-unit stroke and dash lengths into pixels, so the line looks the
		// same on every screen.
		density = metrics.density;

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(context.getResources().getColor(R.color.dashed_line));
		path = new Path();
		// Pattern of 1 unit on and 2 units off, repeated. Example: at density 2 that is 2 px of
		// line then 4 px of gap, drawn with a 2 px stroke.
		dashEffect = new DashPathEffect(new float[] {density, 2 * density, density, 2 * density}, 0);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint.setPathEffect(dashEffect);
		
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		
		// The same path object is reused across draws and is reset first, so each draw holds
		// only its own segment.
		path.reset();
		// A view that is wider than it is tall, or square, gets a horizontal line along its top
		// edge; a taller view gets a vertical line along its left edge.
		if (height <= width) {
			path.moveTo(0, 0);
			path.lineTo(width, 0);
			canvas.drawPath(path, paint);
		} else {
			path.moveTo(0, 0);
			path.lineTo(0, height);
			canvas.drawPath(path, paint);		
		}
	}
}
