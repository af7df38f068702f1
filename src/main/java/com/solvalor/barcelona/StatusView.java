/*
 * Builds its three children in code rather than from a layout, and one setStatus call sets the
 * visibility of the whole view and of each child together, so callers only pick a state. The retry
 * button forwards to whatever reload listener is set at the moment of the click. setErrorMessage
 * replaces the default message that initialize put in.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for content that is not there: a spinner while it loads, an error message with a
 * retry button when loading failed, nothing once the content shows.
 */
public class StatusView extends LinearLayout {

    public enum Status {
        HIDDEN,
        LOADING,
        ERROR
    }

    public interface ReloadListener {
        void requestReload();
    }

    private ProgressBar progressBar;
    private TextView errorTextView;
    private Button retryButton;
    private ReloadListener reloadListener;

    public StatusView(Context context) {
        super(context);
        initialize(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * All three constructors end here, so a view inflated from XML and one made in code get the
     * same children in the same order: spinner, message, button.
     */
    private void initialize(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        errorTextView = new TextView(context);
        errorTextView.setGravity(Gravity.CENTER);
        errorTextView.setText(R.string.status_view_error_message);
        addView(errorTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        retryButton.setText(R.string.status_view_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set, or after it was set to null, does nothing.
                if (reloadListener != null) {
                    reloadListener.requestReload();
                }
            }
        });
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts out gone, so a freshly inflated status view takes no space until a caller asks
        // for loading or error.
        setStatus(Status.HIDDEN);
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void setErrorMessage(String message) {
        errorTextView.setText(message);
    }

    public void setStatus(Status status) {
        // The view itself is gone only for HIDDEN. For LOADING only the spinner shows, and for
        // ERROR the message and the button show together.
        setVisibility(status == Status.HIDDEN ? GONE : VISIBLE);
        progressBar.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        errorTextView.setVisibility(status == Status.ERROR ? VISIBLE : GONE);
        retryButton.setVisibility(status == Status.ERROR ? VISIBLE : GONE);
    }

    /**
     * Light text on black, for the full-screen media viewer.
     */
    public void applyMediaDetailStyling() {
        // Only the background and the message colour change; the spinner and the retry button keep
        // their default look.
        setBackgroundColor(Color.BLACK);
        errorTextView.setTextColor(Color.WHITE);
    }
}
