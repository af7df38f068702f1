/*
 * The activity reads a serialized PresentationSource from its intent and hands it to a
 * DynamicFragmentController together with an inner delegate, which the controller calls back as
 * the load proceeds. Most callbacks go straight back to the controller's default handlers with
 * this activity's layout ids, so the fragment lands in the fragment container and the status shows
 * in the status view. Toolbar updates read the controller's presentation manager as a
 * ToolbarConfiguration. The controller is created and initialized in onCreate before any callback
 * can run, and is closed in onDestroy so that loads finishing later are dropped.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.dynamic.DynamicFragmentController;
import com.solvalor.barcelona.activities.dynamic.PresentationSource;
import com.solvalor.barcelona.activities.dynamic.ToolbarConfiguration;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.util.Util;

/**
 * Presents a {@link PresentationSource} on a screen of its own: the source's fragment under a
 * toolbar with a back button, and a status view while it loads or after it failed.
 */
public class DynamicPresentationActivity extends BarcelonaActivity {

    /**
     * Prefixed with the class name so this extra's key cannot clash with other extras in the
     * intent.
     */
    private static final String PRESENTATION_SOURCE_INTENT_KEY = DynamicPresentationActivity.class.getName() + ".presentationSource";

    private DynamicFragmentController dynamicFragmentController;

    public static Intent newIntent(final Context context, final PresentationSource presentationSource) {
        final Intent intent = new Intent(context, DynamicPresentationActivity.class);
        // The source travels as a Serializable extra (onCreate reads it back with
        // getSerializableExtra), so everything it holds must be serializable too.
        intent.putExtra(PRESENTATION_SOURCE_INTENT_KEY, presentationSource);
        return intent;
    }

    /**
     * An inner class, not a static one, so it can reach the activity and its
     * dynamicFragmentController field, which is assigned before initialize first calls back.
     */
    private class DynamicFragmentDelegate implements DynamicFragmentController.DynamicFragmentControllerDelegate {
        @Override
        public FragmentActivity getActivity() {
            return DynamicPresentationActivity.this;
        }

        @Override
        public void fragmentFailed(Throwable throwable) {
            dynamicFragmentController.defaultFragmentFailed(throwable);
        }

        @Override
        public void fragmentReady(BarcelonaFragment fragment) {
            dynamicFragmentController.defaultFragmentReady(fragment, R.id.activity_dynamic_presentation_fragment_container);
        }

        @Override
        public void updateToolbarView() {
            // Called once from initialize, before any fragment has loaded, and again after each
            // successful load or each change to the toolbar settings.
            updateToolbar(dynamicFragmentController.getPresentationManager());
        }

        @Override
        public void updateStatusView() {
            dynamicFragmentController.defaultUpdateStatusView(R.id.activity_dynamic_presentation_status_view);
        }

        @Override
        public void fragmentLoaderChanged() {
            // A new loader means the shown fragment no longer matches, so a fresh load starts; the
            // controller ignores the result of any older load still running.
            dynamicFragmentController.loadFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + getClass().getName());

        setContentView(R.layout.activity_dynamic_presentation);
        // The window background takes the app background colour, which shows behind the fragment
        // and the status view.
        getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        // Set up before initialize, whose first updateToolbarView call writes the title into this
        // same container.
        configureToolbar();

        final PresentationSource presentationSource = (PresentationSource) getIntent().getSerializableExtra(PRESENTATION_SOURCE_INTENT_KEY);
        dynamicFragmentController = new DynamicFragmentController();
        // initialize asks the source for a presentation manager and already calls
        // updateToolbarView once, so the toolbar shows the no-fragment values before anything
        // loads.
        dynamicFragmentController.initialize(new DynamicFragmentDelegate(), presentationSource);
        // The order matters: the reload handler needs the delegate that initialize stored, and
        // loadFragment needs the presentation manager that initialize created.
        dynamicFragmentController.attachDefaultReloadHandler(R.id.activity_dynamic_presentation_status_view);
        dynamicFragmentController.loadFragment();

        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After close, loads that finish later are ignored and the manager's change listener is
        // removed, so no callback reaches this destroyed activity.
        dynamicFragmentController.close();
    }

    private void configureToolbar() {
        final BarcelonaToolbarContainer container = findViewById(R.id.activity_dynamic_presentation_toolbar_wrapper);
        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is drawn in the container, not by the action bar.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Util.tintToolbarBackButton(actionBar, this);
        }
    }

    private void updateToolbar(final ToolbarConfiguration toolbarConfiguration) {
        final BarcelonaToolbarContainer container = findViewById(R.id.activity_dynamic_presentation_toolbar_wrapper);
        container.setMastheadVisible(toolbarConfiguration.shouldShowMasthead());

        final TextView titleTextView = container.findViewById(R.id.barcelona_toolbar_container_title_text_view);
        final Optional<String> toolbarTitle = toolbarConfiguration.getToolbarTitle();
        // With no title, the text view is made INVISIBLE rather than GONE, so it keeps its space
        // and the toolbar layout does not shift.
        if (toolbarTitle.isPresent()) {
            final Optional<Typeface> typefaceForTitle = toolbarConfiguration.getTypefaceForTitle();
            final Optional<Float> fontSizeForTitle = toolbarConfiguration.getFontSizeForTitle();
            // A typeface or size supplied by the fragment wins, and the navbar default fills in
            // each one that is absent. toUpperCase without a locale argument uses the device's
            // default locale.
            container.applyTitleTextAttributes(
                    toolbarConfiguration.toolbarTitleAllUppercase() ? toolbarTitle.get().toUpperCase() : toolbarTitle.get(),
                    typefaceForTitle.isPresent() ? typefaceForTitle.get() : FontRef.SECTION_NAVBAR_TITLE.get(),
                    fontSizeForTitle.isPresent() ? fontSizeForTitle.get() : FontSizeRef.SECTION_NAVBAR_TITLE.get(),
                    ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(),
                    true);
            container.centerTitleText();
        } else {
            titleTextView.setVisibility(View.INVISIBLE);
        }
    }
}
