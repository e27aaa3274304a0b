/*
 * Image view whose height is its measured width divided by the ratio attribute, which defaults to
 * 1 (a square), so the ratio is width over height.
 */
package net.cybelia.baby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.cybelia.baby.R;

public class RatioImageView extends ImageView {

    private static final float DEFAULT_RATIO = 1.0f;
    private float mRatio = DEFAULT_RATIO;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0);
        mRatio = a.getFloat(R.styleable.RatioImageView_ratio, DEFAULT_RATIO);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY but 0 for
        // UNSPECIFIED, so an unconstrained width also yields height 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // Example: width 300 and ratio 1.5 give height 200; the cast truncates any fraction.
        int height = (int) (width / mRatio);
        // Exact specs make ImageView keep these dimensions instead of sizing to the image.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
