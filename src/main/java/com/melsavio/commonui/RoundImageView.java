/*
 * An ImageView that paints its drawable through a BitmapShader, clipped to a circle or to a
 * rounded rectangle as set by the type attribute. In circle mode, onMeasure shrinks the view to a
 * square of its smaller side and stores that size and radius. updateShader then scales the image's
 * shorter side to that square. In rounded mode, the image is scaled to cover the view and drawn
 * into a rectangle kept in step with the size. The shader is rebuilt on every draw. Type and
 * corner radius survive save and restore through a Bundle that wraps the parent's state.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.melsavio.comic.phone.R;

public class RoundImageView extends ImageView {
	private int circleRadius;
	private int borderRadius;
	private RectF roundRect;

	private int measuredSize;
	private Paint paint;
	/**
	 * One of the two TYPE_ constants below.
	 */
	private int type;
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUNDED_RECT = 1;
	private Matrix matrix = new Matrix();
	private BitmapShader shader;

	/**
	 * In dp. The constructor converts it to px when the attribute is absent.
	 */
	private static final int DEFAULT_BORDER_RADIUS = 10;

	private final static String KEY_INSTANCE_STATE = "state_instance";
	private final static String KEY_TYPE = "state_type";
	private final static String KEY_BORDER_RADIUS = "state_border_radius";

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageView);
		// getDimensionPixelSize yields pixels, so borderRadius is held in px.
		borderRadius = a.getDimensionPixelSize(
				R.styleable.RoundImageView_border_radius,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						DEFAULT_BORDER_RADIUS,
						getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	/**
	 * A BitmapDrawable's own bitmap is reused. Other drawables are rendered at their intrinsic
	 * size into a new ARGB_8888 bitmap.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private void updateShader() {
		Drawable drawable = getDrawable();
		if (null == drawable) {
			return;
		}
		Bitmap bmp = drawableToBitmap(drawable);
		shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = 1.0f;
		if (type == TYPE_CIRCLE) {
			int size = Math.min(bmp.getWidth(), bmp.getHeight());
			// Example: a 200 × 300 bitmap in a 100 px square gives 100 / 200 = 0.5. The shorter
			// side fills the square, and the circle clips the rest.
			scale = measuredSize * 1.0f / size;
		} else if (type == TYPE_ROUNDED_RECT) {
			if (!(bmp.getWidth() == getWidth() && bmp.getHeight() == getHeight())) {
				// 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定>=view的宽高；
				float scaleW = getWidth() * 1.0f / bmp.getWidth();
				float scaleH = getHeight() * 1.0f / bmp.getHeight();
				// Example: a 100 × 50 view and a 200 × 200 bitmap give scales 0.5 and 0.25. Taking
				// 0.5 covers both sides.
				scale = Math.max(scaleW, scaleH);
			}
		}
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
	}

	public int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		updateShader();
		if (type == TYPE_ROUNDED_RECT) {
			if (roundRect == null) {
				roundRect = new RectF(0, 0, getWidth(), getHeight());
			}
			// borderRadius is in px, matching what the constructor and setBorderRadius store.
			canvas.drawRoundRect(roundRect, borderRadius, borderRadius, paint);
		} else {
			// Centre and radius are both circleRadius, so the circle fills the square measured in
			// onMeasure.
			canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			// Example: 120 × 80 measured becomes 80 × 80, with a radius of 40.
			measuredSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
			circleRadius = measuredSize / 2;
			setMeasuredDimension(measuredSize, measuredSize);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// The parent's state is unwrapped from the Bundle built in onSaveInstanceState before
			// being passed up.
			super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
			type = bundle.getInt(KEY_TYPE);
			borderRadius = bundle.getInt(KEY_BORDER_RADIUS);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putInt(KEY_TYPE, type);
		bundle.putInt(KEY_BORDER_RADIUS, borderRadius);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (type == TYPE_ROUNDED_RECT) {
			// roundRect is created here for the rounded type, or in onDraw if it is still missing,
			// and drawing in that mode relies on it.
			roundRect = new RectF(0, 0, w, h);
		}
	}

	public void setBorderRadius(int borderRadius) {
		// The argument is in dp, unlike the px value from the attribute. For example, 5 dp at
		// density 2 stores 10 px.
		int pxVal = dpToPx(borderRadius);
		if (this.borderRadius != pxVal) {
			this.borderRadius = pxVal;
			invalidate();
		}
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			// Unknown types fall back to circle. requestLayout reruns onMeasure, since circle mode
			// forces a square size.
			if (this.type != TYPE_ROUNDED_RECT && this.type != TYPE_CIRCLE) {
				this.type = TYPE_CIRCLE;
			}
			requestLayout();
		}
	}

}
