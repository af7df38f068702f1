/*
 * Toolbar that picks its colours from a dark-mode preference and can enlarge itself or restyle its
 * title view. Colours are applied once after inflation and again each time updateColors is called.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.util.Util;

public class BarcelonaToolbar extends Toolbar {

    /**
     * Default shared preferences, assigned in onFinishInflate and read by updateColors.
     */
    private SharedPreferences sharedPreferences;

    public BarcelonaToolbar(Context context){
        super(context);
    }

    public BarcelonaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcelonaToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());

        // In the layout editor preview the colour update is skipped.
        if(isInEditMode()){
            return;
        }

        updateColors();
    }

    public void updateColors() {
        // The "DARK_MODE" key defaults to false. Dark mode uses fixed black and white, while light
        // mode takes the PRIMARY and NAVIGATION_BAR_TINT colour refs.
        boolean isDarkMode = sharedPreferences.getBoolean("DARK_MODE", false);
        if (isDarkMode) {
            this.setBackgroundColor(Color.BLACK);
            this.setTitleTextColor(Color.WHITE);
        } else {
            this.setBackgroundColor(ColorRef.PRIMARY.get());
            this.setTitleTextColor(ColorRef.NAVIGATION_BAR_TINT.get());
        }
    }

    public void applyLargeToolbarStyle(){
        // Sets the height of the current layout params to 90dp in pixels. getLayoutParams must be
        // non-null, so call this once the toolbar has a parent.
        getLayoutParams().height = Util.pixelsFromDp(90);
    }

    public void applyTitleTextAttributes(Typeface typeface, float textSize, @ColorInt int textColor){
        for(int i=0; i<getChildCount(); i++){
            View view = getChildAt(i);
            if(view instanceof TextView){
                TextView textView = (TextView)view;
                // Toolbar does not expose its title view, so this picks the first TextView child
                // whose text equals the current title. If no child matches, nothing changes. The
                // size is in sp, as setTextSize(float) takes.
                if(textView.getText().equals(getTitle())){
                    textView.setTypeface(typeface);
                    textView.setTextSize(textSize);
                    textView.setTextColor(textColor);
                    break;
                }
            }
        }
    }
}
