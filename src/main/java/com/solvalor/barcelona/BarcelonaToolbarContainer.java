/*
 * Frame that holds the toolbar and optional masthead image, title text and skip button, all found
 * by id after inflation. The masthead and title setters and the skip click handler check for a
 * missing view and then do nothing. centerTitleText and leftAlignTitleText need the title view to
 * exist. A skip tap goes to whichever listener was set last, so the listener can be set before or
 * after inflation.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.util.Util;

public class BarcelonaToolbarContainer extends FrameLayout {

    /**
     * Public field; null when the inflated layout has no view with the masthead id.
     */
    public ImageView mastheadImageView;

    private TextView titleTextView;

    private Button skipButton;
    private ButtonTapListener skipButtonListener;

    public BarcelonaToolbarContainer(Context context) {
        super(context);
    }

    public BarcelonaToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcelonaToolbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(!isInEditMode()) {
            // Background comes from the PRIMARY colour property and is skipped in the editor
            // preview.
            this.setBackgroundColor(PropertyManager.sharedInstance().lookUpKey(com.solvalor.barcelona.propertyManager.ColorRef.PRIMARY));
        }
        // The view with this id must be a BarcelonaToolbar, or the cast fails.
        BarcelonaToolbar toolbar = (BarcelonaToolbar)findViewById(R.id.barcelona_toolbar);
        if (toolbar != null){
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if(overflowIcon != null && !isInEditMode()){
                // The overflow drawable is wrapped and mutated before tinting, so the tint changes
                // only this instance and not the constant state shared with other uses of the same
                // resource.
                Drawable wrapped = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(wrapped.mutate(), ColorRef.NAVIGATION_BAR_TINT.get());
                toolbar.setOverflowIcon(wrapped);
            }
        }

        mastheadImageView = (ImageView)findViewById(R.id.barcelona_toolbar_container_masthead_image_view);
        titleTextView = (TextView)findViewById(R.id.barcelona_toolbar_container_title_text_view);
        skipButton = (Button)findViewById(R.id.barcelona_toolbar_container_skip_button);

        if(skipButton != null) {
            // The listener field is read on each tap rather than captured. A later
            // setSkipButtonListener therefore takes effect, and a null listener makes taps do
            // nothing.
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(skipButtonListener != null) {
                        skipButtonListener.buttonWasTapped();
                    }
                }
            });
        }
    }

    /**********************
     * Skip Button
     *********************/

    public void setSkipButtonListener(BarcelonaToolbarContainer.ButtonTapListener skipButtonListener) {
        this.skipButtonListener = skipButtonListener;
    }

    public interface ButtonTapListener {
        void buttonWasTapped();
    }

    /********************
     * Masthead
     *******************/

    public void setMastheadVisible(boolean visible){
        if(mastheadImageView != null){
            // INVISIBLE rather than GONE keeps the masthead's space in the layout while it is
            // hidden; the title below works the same way.
            mastheadImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /*********************
     * Title
     ********************/

    public void applyTitleTextAttributes(String text, Typeface typeface, float textSize, @ColorInt int textColor, boolean visible){
        if(titleTextView != null){
            titleTextView.setText(text);
            titleTextView.setTypeface(typeface);
            // textSize is in sp, the unit setTextSize(float) uses.
            titleTextView.setTextSize(textSize);
            titleTextView.setTextColor(textColor);
            titleTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void centerTitleText(){
        // The title's params must be FrameLayout.LayoutParams. All four margins are cleared so
        // that centring is not offset by earlier margins.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)titleTextView.getLayoutParams();
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        lp.leftMargin = 0;
        lp.gravity = Gravity.CENTER;
        titleTextView.setLayoutParams(lp);
        titleTextView.requestLayout();
    }

    public void leftAlignTitleText(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)titleTextView.getLayoutParams();
        // OR-ing LEFT into CENTER leaves the horizontal bits equal to LEFT, so the title sits at
        // the left edge and stays vertically centred. Only the left margin is set; the other
        // margins keep their earlier values, such as zeros after centerTitleText.
        lp.gravity = Gravity.LEFT | Gravity.CENTER;
        lp.leftMargin = Util.pixelsFromDp(15);
        titleTextView.setLayoutParams(lp);
        titleTextView.requestLayout();
    }
}
