package com.solvalor.barcelona.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose letter spacing is set as tracking, in points, the way the property lists
 * give it; it is turned into ems of the text size at the time it is set.
 */
public class LetterSpacingTextView extends AppCompatTextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpacing(float spacing) {
        // One point is 1/72 inch at the screen's density.
        final float pointInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1, getResources().getDisplayMetrics());
        // With no text size yet, nothing is set. The spacing is not recomputed when the text size
        // changes later.
        if (getTextSize() > 0) {
            // Example: 2 pt, 1 pt = 4.44 px at 320 dpi, text 40 px gives 2 × 4.44 / 40 ≈ 0.22 em.
            setLetterSpacing(spacing * pointInPixels / getTextSize());
        }
    }
}
