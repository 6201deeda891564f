/*
 * A TextView that takes its text colour from a color set and can shrink its text to fit. init
 * reads a minimum size, a line limit and an optional colour part. onDraw shrinks the text in 10%
 * steps until it fits the width or reaches the minimum. onSizeChanged shrinks it one step when
 * there are more lines than the limit. mIsOnDrawCalled keeps the width fitting to one pass per
 * text or size change, because setting the size starts another layout and draw.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dradania.watchplus.R;

public class SheColorSetTextView extends TextView
        implements SheColorSetView {

    /**
     * Lower bound in pixels for width fitting. The default 0 turns width fitting off.
     */
    private float mMinimumTextSize;
    private TextPaint mTextPaint;
    /**
     * True only when the layout gives a colour part. Without one, applyColorSet leaves the text
     * colour alone.
     */
    private boolean mHasColorPartName = false;
    private SheColorPart mTextColorPart;
    private boolean mIsOnDrawCalled = false;
    /**
     * Maximum line count before onSizeChanged shrinks the text. The default 0 turns this off.
     */
    private int mReduceLineCount = 0;

    public SheColorSetTextView(Context context) {
        super(context);
    }

    public SheColorSetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SheColorSetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = this.getContext().obtainStyledAttributes(
                attrs, R.styleable.SheColorSetTextView, defStyle, 0
        );

        // Missing attributes keep the field defaults of 0.
        mMinimumTextSize = a.getDimension(0, mMinimumTextSize);
        mReduceLineCount = a.getInteger(1, mReduceLineCount);

        mHasColorPartName = a.hasValue(2);
        if (mHasColorPartName) {
            // Values 1 to 5 map to ColorPart1 to ColorPart5. Any other value falls back to
            // ColorPart1.
            int colorPartIndex = a.getInt(2, 0);
            switch (colorPartIndex) {
                case 1:
                    mTextColorPart = SheColorPart.ColorPart1;
                    break;
                case 2:
                    mTextColorPart = SheColorPart.ColorPart2;
                    break;
                case 3:
                    mTextColorPart = SheColorPart.ColorPart3;
                    break;
                case 4:
                    mTextColorPart = SheColorPart.ColorPart4;
                    break;
                case 5:
                    mTextColorPart = SheColorPart.ColorPart5;
                    break;
                default:
                    mTextColorPart = SheColorPart.ColorPart1;
                    break;
            }
        }

        a.recycle();

        // Set up a default TextPaint object
        mTextPaint= new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        invalidateTextPaintAndMeasurements();

        // The layout editor preview shows the SH1 colours.
        if (this.isInEditMode()) {
            this.applyColorSet(SheColorSet.SH1);
        }
    }

    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(this.getTextSize());
        mTextPaint.setColor(this.getCurrentTextColor());
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        this.setTextColor(aSheColorSet);
    }

    private void setTextColor(SheColorSet aSheColorSet) {
        if (mHasColorPartName) {
            int partColorId = SheColorSetUtils.getColorResId(aSheColorSet, mTextColorPart);
            // A resource id of 0, meaning there is no mapping for this pair, leaves the current
            // colour unchanged.
            if (partColorId != 0) {
                int partColor = this.getContext().getResources().getColor(partColorId);
                super.setTextColor(partColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting runs only once per size or text change, because the setTextSize below triggers another
        // layout and draw.
        if (!mIsOnDrawCalled) {
            mIsOnDrawCalled = true;
            if (mMinimumTextSize > 0) {
                // Shrink the text by 10% steps until it fits the width or reaches the minimum size
                int availableWidth = this.getWidth() - this.getPaddingLeft()
                        - this.getPaddingRight();
                String text = super.getText().toString();
                float textSize = super.getTextSize();
                // Copying the view's paint makes the measurement use the same typeface and style
                // as the drawn text.
                mTextPaint.set(this.getPaint());
                float textWidth = mTextPaint.measureText(text);
                // The size is checked before each 10% step, so the result can fall below the
                // minimum by up to one step. Example: with a minimum of 30, a size of 32.4 steps
                // to 29.16 and the loop stops. With 200 px available and a width of 260 at size
                // 40, assuming width scales with size, the loop goes 36 → 234, 32.4 → 210.6, 29.16
                // → 189.5 and stops there.
                while (availableWidth < textWidth && textSize > mMinimumTextSize) {
                    textSize *= 0.9F;
                    mTextPaint.setTextSize(textSize);

                    textWidth = mTextPaint.measureText(text);
                }
                // The size is set even when it did not change. The flag raised above keeps the
                // draw this causes from fitting again.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Lets the next draw fit the new text again.
        mIsOnDrawCalled = false;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mReduceLineCount > 0) {
            int lineCount = this.getLineCount();
            // Only one 10% step is taken per size change, so a large overflow may need several
            // layout passes to settle.
            if (mReduceLineCount < lineCount) {
                float textSize = super.getTextSize();
                textSize *= 0.9F;
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        // Lets the next draw fit the text to the new width.
        mIsOnDrawCalled = false;
    }
}
