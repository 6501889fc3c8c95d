package net.quarelia.app.swcyb;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Counter text that shrinks from the layout's text size until the whole text fits its width on
 * one line.
 */
public class AutoshrinkTextView extends TextView {
	private final float maxSize;

	public AutoshrinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		shrink();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		shrink();
	}

	private void shrink() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Runs from the constructor too, before maxSize is set and before there is a width.
		if (width <= 0 || maxSize == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxSize;
		paint.setTextSize(size);
		String text = getText().toString();
		while (size > 1 && paint.measureText(text) > width) {
			size--;
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
