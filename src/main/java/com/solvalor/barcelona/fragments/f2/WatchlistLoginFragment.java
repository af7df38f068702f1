/*
 * Shows the signed-out watchlist screen. onCreateView inflates the layout and takes the colours of
 * the background, overview text, call-to-action text and sign-in button from the colour settings.
 * It also rounds the button and opens the sign-in activity when the button is tapped. The
 * remaining overrides tell the host how to frame the screen: no masthead, the watchlist header as
 * toolbar title, uppercase set by the section-list setting, and no title typeface or font size of
 * its own.
 */
package com.solvalor.barcelona.fragments.f2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.SignInActivity;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.util.Util;

/**
 * The watchlist tab of a signed-out reader: what the watchlist is, and a button to sign in.
 */
public class WatchlistLoginFragment extends BarcelonaFragment {

    public static final String TAG = "WatchlistLoginFragment";

    /**
     * Kept empty because the framework recreates fragments through the no-argument constructor, so
     * any state must come from arguments.
     */
    public WatchlistLoginFragment() { /* required empty constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_watchlist_login, container, false);
        view.setBackgroundColor(ColorRef.APP_BACKGROUND.get());

        final TextView overviewTextView = view.findViewById(R.id.fragment_watchlist_login_overview_text_view);
        overviewTextView.setTextColor(ColorRef.WATCHLIST_SIGNED_OUT_OVERVIEW_TEXT.get());
        final TextView callToActionTextView = view.findViewById(R.id.fragment_watchlist_login_cta_text_view);
        callToActionTextView.setTextColor(ColorRef.WATCHLIST_SIGNED_OUT_CTA_TEXT.get());

        final Button signInButton = view.findViewById(R.id.fragment_watchlist_login_sign_in_button);
        signInButton.setTextColor(ColorRef.WATCHLIST_SIGNED_OUT_BUTTON_TITLE.get());
        // The corners get a 4 dp radius, converted to pixels for the screen's density.
        Util.makeButtonRound(signInButton, Util.pixelsFromDp(4), ColorRef.WATCHLIST_SIGNED_OUT_BUTTON_BACKGROUND.get());
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SignInActivity.createIntent(getActivity(), false));
            }
        });
        return view;
    }

    @Override
    public String getBarcelonaFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowMasthead() {
        return false;
    }

    @Override
    public Optional<String> getToolbarTitle() {
        return Optional.of(getString(R.string.watchlist_header));
    }

    @Override
    public boolean toolbarTitleAllUppercase() {
        return BoolRef.SECTION_LIST_ALL_UPPERCASE.get();
    }

    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.absent();
    }

    @Override
    public Optional<Float> getFontSizeForTitle() {
        return Optional.absent();
    }
}
