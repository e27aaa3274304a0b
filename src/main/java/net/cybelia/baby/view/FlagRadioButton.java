/*
 * Radio button that can paint a "new" flag, taken from the flagDrawable attribute, beside its
 * compound drawable; setHasNew switches the flag on or off and invalidates so onDraw repaints.
 */
package net.cybelia.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import net.cybelia.baby.R;

public class FlagRadioButton extends RadioButton {

    private Drawable mFlagDrawable;
    private boolean mHasNew = false;

    /**
     * Skips init, so no flag drawable is loaded and the flag is never drawn.
     */
    public FlagRadioButton(Context context) {
        super(context);
    }

    public FlagRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FlagRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FlagRadioButton, 0, 0);
        mFlagDrawable = a.getDrawable(R.styleable.FlagRadioButton_flagDrawable);
        // Recycling returns the TypedArray to its pool, so it must not be read afterwards.
        a.recycle();
    }

    public void setHasNew(boolean hasNew) {
        mHasNew = hasNew;
        invalidate();
    }

    public boolean hasNew() {
        return mHasNew;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable[] ds = getCompoundDrawables();
        Drawable tabDrawable = null;
        // Keeps the last non-null drawable in left, top, right, bottom order.
        for (Drawable drawable : ds) {
            if (drawable != null) {
                tabDrawable = drawable;
            }
        }

        if (tabDrawable == null || !mHasNew || mFlagDrawable == null) {
            return;
        }

        int tabWidth = tabDrawable.getBounds().right;
        int buttonWidth = getWidth();
        // Example: a tab drawable right edge of 48, a width of 200 and a 16 by 16 flag give start
        // 48 + 100 - 8 = 140 and top 8.
        int start = tabWidth + (buttonWidth / 2);
        int drawableWidth = mFlagDrawable.getIntrinsicWidth();
        int drawableHeight = mFlagDrawable.getIntrinsicHeight();
        start = start - (drawableWidth / 2);
        // Moves the flag down from the view's top edge by half its own height.
        int top = (drawableHeight / 2);
        mFlagDrawable.setBounds(start, top, start + drawableWidth, top + drawableHeight);
        mFlagDrawable.draw(canvas);
    }
}
