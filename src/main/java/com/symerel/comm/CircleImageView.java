/*
 * The three-argument constructor, which the others chain to, reads the border attributes once into
 * borderWidth and borderPaint. onDraw clips the ImageView's own drawing to a circle inside the
 * border and then strokes the ring around it. A single Path is reset and reused on each frame.
 */
package com.symerel.comm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.symerel.R;

/**
 * An ImageView that shows its picture clipped to a circle, ringed by a border of border_width in
 * border_color.
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Recycling after reading returns the TypedArray to the framework's pool, so it must not
		// be read afterwards.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clip.reset();
		// The clip sits borderWidth inside the largest circle. For example, a 100×80 view with a 4
		// px border gives radius 40 and a clip of 36.
		clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		// Restoring before the border is drawn keeps the ring from being clipped away with the
		// picture.
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its circle, so radius minus half the width puts the ring
			// between 36 and 40 in the example above.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
