/*
 * An ImageView whose XML tivTint colour list is turned into a colour filter for the current
 * drawable state each time that state changes, such as pressed or selected. The one-argument
 * constructor reads no attributes, so there the tint stays null until
 * setColorFilter(ColorStateList) sets one.
 */
package com.velritia.eraser.tool.general;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import quasatro.R;

public class TintableImageView extends ImageView {

    private ColorStateList customTint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        customTint = a.getColorStateList(R.styleable.TintableImageView_tivTint);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list is applied; when no state matches, colour 0 is used.
        if (customTint != null && customTint.isStateful()) {
            int color = customTint.getColorForState(getDrawableState(), 0);
            setColorFilter(color);
        }
    }

    /**
     * Applies the filter at once for the current state; tint must not be null.
     */
    public void setColorFilter(ColorStateList tint) {
        customTint = tint;
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }
}
