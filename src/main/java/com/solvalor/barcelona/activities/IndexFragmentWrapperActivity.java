/*
 * Hosts a single IndexFragment for either a tag or a category. The static factories put the term
 * into the intent under its own key, along with a category depth and the parent navigation
 * context. onCreate reads the depth, sets up the toolbar, then takes the tag path if a tag extra
 * exists, or the category path otherwise. Each path builds AdPathParams, creates the fragment with
 * the matching source, sets the toolbar title and swaps the fragment into the container. With
 * neither extra, only an error is logged and the container stays empty.
 */
package com.solvalor.barcelona.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.common.base.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.analytics.AbstractNavigationContext;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.feed.SearchType;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.fragments.IndexFragment;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.util.Util;

/**
 * This activity exists to wrap a single Index Fragment that shows the results of a tag or
 * category search.
 */
@SuppressWarnings("SimplifiableIfStatement")
public class IndexFragmentWrapperActivity extends BarcelonaActivity {

    /**
     * Prefixing the key with the class name keeps it from colliding with extras from other
     * screens, giving a key such as
     * "com.solvalor.barcelona.activities.IndexFragmentWrapperActivity.tag".
     */
    public static final String TAG_INTENT_KEY = IndexFragmentWrapperActivity.class.getName() + ".tag";
    public static final String CATEGORY_INTENT_KEY = IndexFragmentWrapperActivity.class.getName() + ".category";

    /**
     * Holds the fragment most recently created by a launch method.
     */
    private IndexFragment indexFragment;

    // Where am I in the index hierarchy? Will be passed on to the index fragment
    private int categoryDepth;

    /**
     * Only the tag extra is set, so onCreate takes the tag branch for this intent.
     */
    public static Intent createIntentForTagSearch(final Context context, final String tag, final int categoryDepth, final Optional<NavigationContext> nc) {
        // Configure an intent to launch this activity
        Intent activityIntent = new Intent(context, IndexFragmentWrapperActivity.class);
        activityIntent.putExtra(TAG_INTENT_KEY, tag);
        // Stored under a plain string key. onCreate reads it back with a default of 0.
        activityIntent.putExtra("categoryDepth", categoryDepth);
        AbstractNavigationContext.addParentNavigationContextToIntent(activityIntent, nc);
        return activityIntent;
    }

    /**
     * Only the category extra is set here. If both extras were ever present, onCreate would prefer
     * the tag.
     */
    public static Intent createIntentForCategorySearch(final Context context, final String category, final int categoryDepth, final Optional<NavigationContext> nc) {
        // Configure an intent to launch this activity
        Intent activityIntent = new Intent(context, IndexFragmentWrapperActivity.class);
        activityIntent.putExtra(CATEGORY_INTENT_KEY, category);
        activityIntent.putExtra("categoryDepth", categoryDepth);
        AbstractNavigationContext.addParentNavigationContextToIntent(activityIntent, nc);
        return activityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + getClass().getName());

        setContentView(R.layout.activity_newsfeed_fragment_wrapper);
        getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());

        // A missing extra yields depth 0, which is then handed to the fragment.
        categoryDepth = getIntent().getIntExtra("categoryDepth", 0);

        configureToolbar();

        // Checked first, so a tag takes priority over a category when both are present.
        if (getIntent().getStringExtra(TAG_INTENT_KEY) != null) {
            launchIndexWithTag(getIntent().getStringExtra(TAG_INTENT_KEY));
        } else if (getIntent().getStringExtra(CATEGORY_INTENT_KEY) != null) {
            launchIndexWithCategory(getIntent().getStringExtra(CATEGORY_INTENT_KEY));
        } else {
            Log.e("We need either a section or a query.");
        }

        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + getClass().getName());
    }

    private void launchIndexWithTag(String tag) {
        // Build the ad path params for this tag.
        final AdPathParams params = new AdPathParams(Optional.<String>absent(), Optional.of(tag), AdPathParams.Type.TOP_LEVEL_SECTION);

        // fromNullable turns a missing parent extra into an absent Optional. If the extra holds
        // some other Serializable type, the cast throws.
        indexFragment = IndexFragment.newInstance(categoryDepth, new IndexFragment.TagIndexSource(tag, SearchType.TAG, params), Optional.fromNullable((NavigationContext) getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT)));
        // The title is set from the raw tag and upper-cased later only if the property flag asks
        // for it.
        updateToolbarForTitle(tag);
        replaceCurrentFragmentWithFragment(indexFragment);
    }

    private void launchIndexWithCategory(String category) {
        // Build the ad path params for this category.
        final AdPathParams params = new AdPathParams(Optional.<String>absent(), Optional.of(category), AdPathParams.Type.TOP_LEVEL_SECTION);

        // Same as the tag path, but with a category source and SearchType.CATEGORY.
        indexFragment = IndexFragment.newInstance(categoryDepth, new IndexFragment.CategoryIndexSource(category, SearchType.CATEGORY, params), Optional.fromNullable((NavigationContext) getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT)));
        updateToolbarForTitle(category);
        replaceCurrentFragmentWithFragment(indexFragment);
    }

    //region OptionsItem methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, not only home, so neither the base class nor AppCompat
        // handles any other item.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Opens the tweaks screen for the tweaks item and ignores every other id.
     */
    public void menuItemClicked(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.tweaks_menu_item) {
            startActivity(new Intent(this, TweaksActivity.class));
        }
    }
    //endregion

    //region Toolbar methods

    private void configureToolbar() {
        // Grab the barcelona toolbar container
        BarcelonaToolbarContainer container = findViewById(R.id.activity_newsfeed_fragment_wrapper_toolbar_wrapper);
        container.setMastheadVisible(false);

        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        if (toolbar != null) {
            // Use our toolbar as our action bar
            setSupportActionBar(toolbar);

            // Ensure the actionBar always has a back button on the far top left so the user can go
            // back up the heirarchal to the parent of this activity
            final ActionBar actionBar = getSupportActionBar();
            // Guards against a null action bar. Without a toolbar the up arrow is simply not
            // shown.
            if (actionBar != null) {
                // Blanked so the action bar shows no title of its own. The visible title comes
                // from the container's title view, set in updateToolbarForTitle.
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                Util.tintToolbarBackButton(actionBar, this);
            }
        }
    }

    private void updateToolbarForTitle(String title){
        FirebaseCrashlytics.getInstance().log("Crashlytics.log updateToolbarForTitle " + getClass().getName()
                + " toolbar title " + title);
        final BarcelonaToolbarContainer container = findViewById(R.id.activity_newsfeed_fragment_wrapper_toolbar_wrapper);
        container.setMastheadVisible(false);

        // Decided by a property flag, for example "food" is shown as "FOOD" when the flag is true.
        // toUpperCase uses the default locale.
        final boolean allUpper = PropertyManager.sharedInstance().lookUpKey(BoolRef.INDEX_NAVBAR_TITLE_ALL_UPPERCASE);
        TextView titleTextView = container.findViewById(R.id.barcelona_toolbar_container_title_text_view);
        container.applyTitleTextAttributes( allUpper ? title.toUpperCase() : title, FontRef.SECTION_NAVBAR_TITLE.get(), FontSizeRef.SECTION_NAVBAR_TITLE.get(), ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(), true);
        // Gravity is set after the attributes are applied, so the title ends up centred.
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Fragment replace and set methods
    private void replaceCurrentFragmentWithFragment(BarcelonaFragment fragment) {
        // Guards against a null fragment: the error is logged and the container is left as it was.
        if (fragment == null) {
            Log.e("Cannot perform a fragment transaction on a null fragment");
            return;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace removes whatever fragment the container holds and adds this one under its
        // Barcelona tag, so it can later be found by that tag.
        transaction.replace(R.id.activity_newsfeed_fragment_wrapper_fragment_container, fragment, fragment.getBarcelonaFragmentTag());
        // commit is asynchronous, so the fragment attaches after this method returns. Committing
        // after the activity state has been saved would throw, which is why it runs from onCreate.
        transaction.commit();
    }
    //endregion

}
