/*
 * A frame holding a centred indeterminate spinner that covers content while it loads, shown or
 * hidden either at once or with a 250 ms fade. Every constructor builds the same content through
 * initialize.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A cover with a spinner, laid over content that is still being drawn (the story's web page).
 */
public class ContentLoadingView extends FrameLayout {

    private static final long FADE_DURATION_MILLIS = 250;

    public ContentLoadingView(Context context) {
        super(context);
        initialize(context);
    }

    public ContentLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ContentLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The cover also keeps taps from reaching the half-drawn page below it.
        setClickable(true);
    }

    public void showLoading(boolean show) {
        // Cancelling stops a running fade-out whose end action would otherwise hide the view just
        // after it was shown.
        animate().cancel();
        // A cancelled fade may have left alpha partway, so it is set back to fully opaque.
        setAlpha(1f);
        setVisibility(show ? VISIBLE : GONE);
    }

    public void showLoadingAnimated(final boolean show) {
        animate().cancel();
        if (show) {
            // Made visible before the fade; if alpha is already 1, as after showLoading, nothing
            // visibly fades in.
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(FADE_DURATION_MILLIS);
        } else {
            animate().alpha(0f).setDuration(FADE_DURATION_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Hidden first and then reset to full alpha, so the next showLoading(true)
                    // appears at full strength.
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            });
        }
    }
}
