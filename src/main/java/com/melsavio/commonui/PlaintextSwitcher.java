/*
 * A View that draws two labels on either side of a centred "/" separator. The label that matches
 * the checked state is painted in the enabled colour and the other in the disabled colour. Text,
 * colours, size, the gap beside the separator and the initial state come from styled attributes.
 * Each setter stores its value and reruns updateMeasurements, which pushes size and colours into
 * the paints, caches the text widths and the descent, and requests a redraw. onDraw reads only
 * those cached values. setValue just redraws, because the state picks a paint, not a width.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.melsavio.comic.phone.R;

public class PlaintextSwitcher extends View {

	private final static String SEPARATOR = "/";

	private String leftString = "ON";
	private String rightString = "OFF";
	private int enableColor = Color.GREEN, disableColor = Color.GRAY;
	/**
	 * textSize holds pixels when it comes from a dimension attribute; 22 is the default otherwise.
	 */
	private float textSize = 22, centerPadding = 0;
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;

	private boolean checked = false;
	private TextPaint enablePaint, disablePaint;
	/**
	 * FontMetrics.bottom, the distance below the baseline, used to centre the text vertically.
	 */
	private float textBottom;

	private float leftTextWidth;
	private float rightTextWidth;
	private float separatorWidth;

	public PlaintextSwitcher(Context context) {
		super(context);
		initFromAttributes(null, 0);
	}

	public PlaintextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(attrs, 0);
	}

	public PlaintextSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(attrs, defStyle);
	}

	/**
	 * Measuring runs only when both strings are non-null. All widths come from enablePaint, so both
	 * paints must keep the same text size.
	 */
	private void updateMeasurements() {
		if (leftString != null && rightString != null) {
			enablePaint.setTextSize(textSize);
			disablePaint.setTextSize(textSize);
			enablePaint.setColor(enableColor);
			disablePaint.setColor(disableColor);
			leftTextWidth = enablePaint.measureText(leftString);
			rightTextWidth = enablePaint.measureText(rightString);
			separatorWidth = enablePaint.measureText(SEPARATOR);
			Paint.FontMetrics metrics = enablePaint.getFontMetrics();
			textBottom = metrics.bottom;
		}
		invalidate();
	}

	private void initFromAttributes(AttributeSet attrs, int defStyle) {
		// With null attrs, as from the one-argument constructor, every lookup below returns its
		// default.
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.PlaintextSwitcher, defStyle, 0);

		// getString returns null when the attribute is absent, so the "ON"/"OFF" defaults are
		// kept in that case.
		if (a.hasValue(R.styleable.PlaintextSwitcher_text_on))
			leftString = a.getString(R.styleable.PlaintextSwitcher_text_on);

		if (a.hasValue(R.styleable.PlaintextSwitcher_text_off))
			rightString = a.getString(R.styleable.PlaintextSwitcher_text_off);

		enableColor = a.getColor(R.styleable.PlaintextSwitcher_text_color_checked,
				enableColor);
		disableColor = a.getColor(R.styleable.PlaintextSwitcher_text_color_unchecked,
				disableColor);

		textSize = a.getDimension(R.styleable.PlaintextSwitcher_text_size, textSize);

		centerPadding = a
				.getDimension(R.styleable.PlaintextSwitcher_text_margin, centerPadding);

		checked = a.getBoolean(R.styleable.PlaintextSwitcher_checked,
				false);

		// The TypedArray is recycled and must not be read afterwards.
		a.recycle();

		// The paints are created after the attributes are read and before updateMeasurements,
		// which uses both.
		disablePaint = new TextPaint();
		disablePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		disablePaint.setTextAlign(Paint.Align.LEFT);

		enablePaint = new TextPaint();
		enablePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		enablePaint.setTextAlign(Paint.Align.LEFT);
		updateMeasurements();
	}

	public float getCenterPadding() {
		return centerPadding;
	}

	public int getDisableColor() {
		return disableColor;
	}

	public int getEnableColor() {
		return enableColor;
	}

	public String getLeftString() {
		return leftString;
	}

	public String getRightString() {
		return rightString;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean getValue() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (leftString != null && rightString != null) {
			int paddingLeft = getPaddingLeft(), paddingTop = getPaddingTop();
			int paddingRight = getPaddingRight(), paddingBottom = getPaddingBottom();
			int width = getWidth(), height = getHeight();
			// Example: width 200, no padding and a 10 px separator put the separator at x = 95,
			// centred.
			float x = paddingLeft
					+ ((width - paddingLeft - paddingRight - separatorWidth) / 2);
			// Adding textBottom before halving lowers the baseline. Example: height 60, no padding
			// and a bottom of 6 give y = 33.
			float y = paddingTop + (height - paddingTop - paddingBottom + textBottom)
					/ 2;

			// the drawn separator is the same string its width is measured on
			canvas.drawText(SEPARATOR, x, y, enablePaint);
			// The left label ends centerPadding before the separator, so its start shifts left by
			// its own width plus the gap.
			float xOffset = this.centerPadding + leftTextWidth;
			canvas.drawText(leftString, x - xOffset, y, checked ? enablePaint
					: disablePaint);

			// The right label starts centerPadding after the separator's right edge.
			xOffset = separatorWidth+centerPadding;
			canvas
					.drawText(rightString, x + xOffset, y, !checked ? enablePaint
							: disablePaint);
		}
	}

	public void setCenterPadding(float centerPadding) {
		this.centerPadding = centerPadding;
		// Padding is not measured, but this call also triggers the redraw that applies it.
		updateMeasurements();
	}

	public void setDisableColor(int disableColor) {
		this.disableColor = disableColor;
		updateMeasurements();
	}

	public void setEnableColor(int enableColor) {
		this.enableColor = enableColor;
		updateMeasurements();
	}

	public void setLeftString(String leftString) {
		this.leftString = leftString;
		updateMeasurements();
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	public void setRightString(String rightString) {
		this.rightString = rightString;
		updateMeasurements();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		updateMeasurements();
	}

	public void setValue(boolean checked) {
		// The state decides which paint each label uses, so no width needs remeasuring.
		this.checked = checked;
		invalidate();
	}
}
