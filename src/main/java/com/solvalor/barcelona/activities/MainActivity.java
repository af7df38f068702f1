package com.solvalor.barcelona.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.activities.dynamic.DynamicFragmentController;
import com.solvalor.barcelona.activities.dynamic.MainSectionPresentationSource;
import com.solvalor.barcelona.activities.dynamic.PresentationSource;
import com.solvalor.barcelona.activities.dynamic.PresentationManager;
import com.solvalor.barcelona.activities.dynamic.PresentationSourcePresenter;
import com.solvalor.barcelona.activities.dynamic.ToolbarConfiguration;
import com.solvalor.barcelona.activities.dynamic.URLPresentationSource;
import com.solvalor.barcelona.ads.InterstitialAdHelper;
import com.solvalor.barcelona.ads.OnAdStateListener;
import com.solvalor.barcelona.analytics.BreakingNewsIndexNavigationContext;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.BarcelonaFragment;
import com.solvalor.barcelona.fragments.IndexFragment;
import com.solvalor.barcelona.fragments.SectionsFragment;
import com.solvalor.barcelona.fragments.SettingsFragment;
import com.solvalor.barcelona.fragments.f2.F2WebFragment;
import com.solvalor.barcelona.fragments.f2.WatchlistLoginFragment;
import com.solvalor.barcelona.fragments.f2.WatchlistLoginPresentationSource;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.tweaks.BarcelonaTweaks;
import com.solvalor.barcelona.util.BottomNavigationViewHelper;
import com.solvalor.barcelona.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Main screen for the application.  The main screen is composed of a tab view
 * controller, and related child views including the toolbar area and the main
 * content view.  This view is responsible for the configuration of the various
 * areas and switching between them.
 */
public class MainActivity extends BarcelonaActivity implements OnAdStateListener, PresentationSourcePresenter {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private SharedPreferences sharedPreferences;
    // Properties for managing the current tab layout and states
    private int selectedTabId = 0;

    // Toolbar.
    private BarcelonaToolbar toolbar;

    // Bottom tab bar
    private BottomNavigationView tabBar;

    // Status view for the main content area.
    private StatusView sv;

    private DynamicFragmentController.DynamicFragmentControllerDelegate dynamicFragmentControllerDelegate;
    private DynamicFragmentController dynamicFragmentController;

    private class DynamicFragmentDelegate implements DynamicFragmentController.DynamicFragmentControllerDelegate {
        private final DynamicFragmentController fragmentController;

        public DynamicFragmentDelegate(final DynamicFragmentController fragmentController) {
            this.fragmentController = fragmentController;
        }

        @Override
        public FragmentActivity getActivity() {
            return MainActivity.this;
        }

        @Override
        public void fragmentFailed(Throwable throwable) {
            fragmentController.defaultFragmentFailed(throwable);
        }

        @Override
        public void fragmentReady(BarcelonaFragment fragment) {
            fragmentController.defaultFragmentReady(fragment, R.id.activity_main_fragment_container);
        }

        @Override
        public void updateToolbarView() {
            updateToolbarForFragment(fragmentController.getPresentationManager());
        }

        @Override
        public void updateStatusView() {
            fragmentController.defaultUpdateStatusView(R.id.activity_main_status_view);
        }

        @Override
        public void fragmentLoaderChanged() {
            fragmentController.loadFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + this.getClass().getName());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);


        setContentView(R.layout.activity_main);

        sv = (StatusView) findViewById(R.id.activity_main_status_view);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());

        updateColors();
        // Check for the availability of the play services as soon as possible.
        checkPlayServicesAvailability();
        // Create the custom toolbar
        configureToolbar();
        // Add main navigation tab bar
        configureTabBar();
        // display interstitial
        displayInterstitial();

        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + this.getClass().getName());

        Intent i = new Intent(this, SplashScreenActivity.class);
        startActivity(i);
    }

    private void updateColors() {
        // Each color refresh replaces the content with a new main-section controller. Because of
        // this, a theme change or a plain resume drops whichever tab content was showing, and the
        // news feed tab becomes the selected one.
        configureIndexFragment();   // configure IndexFragment themes
        selectedTabId = R.id.tab_bar_newsfeed;
        if (tabBar != null) {
            tabBar.getMenu().findItem(R.id.tab_bar_newsfeed).setChecked(true);
            updateTabBarIcons();
        }
        // toolbar is null on the first call from onCreate. configureToolbar below then assigns it.
        if (toolbar != null) {
            toolbar.updateColors();  // configure toolbar colors
        }
        configureToolbar();         // configure main toolbar to load themes
        // Reads the flag that onResume and onConfigurationChanged write from the current night
        // mode. On the first onCreate it may still be unset, and the default of false selects the
        // light colors.
        if (this.sharedPreferences.getBoolean("DARK_MODE", false)) {
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);

            // The status view is looked up in onCreate before updateColors runs. Calling
            // updateColors any earlier would throw on this null reference.
            sv.setBackgroundColor(Color.BLACK);

            // Update status bar background color
            getWindow().setStatusBarColor(Color.BLACK);
            
            // tabBar is still null during the first updateColors call from onCreate, because
            // configureTabBar runs afterwards. Only later calls recolor the tab bar.
            if (tabBar != null){
                tabBar.setBackgroundColor(Color.BLACK);
            }
        } else {
            sv.setBackgroundColor(ColorRef.APP_BACKGROUND.get());
            getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());
            getWindow().setStatusBarColor(ColorRef.PRIMARY.get());  // update status bar background color

            if (tabBar != null){
                tabBar.setBackgroundColor(ColorRef.TAB_BAR_BACKGROUND.get());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preferences are fetched again here, although onCreate already set this field, so the
        // field is never null when the helpers below read it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The mask keeps only the night bits of uiMode. Undefined is stored as light mode, the
        // same as an explicit "no".
        int currentNightMode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                editor.putBoolean("DARK_MODE", false);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                editor.putBoolean("DARK_MODE", true);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                editor.putBoolean("DARK_MODE", false);
                break;
        }
        editor.apply();
        // apply() has already queued the write. commit() then writes the same values
        // synchronously, so the flag is on disk before updateColors reads it.
        editor.commit();    // force synchronous commit
        updateColors();

        // Check for the availability of the play services each time the app resumes.
        checkPlayServicesAvailability();
        // Check whether this Activity was launched as a result of a breaking news
        // push notification, and open the story detail activity appropriately.
        Intent launchingIntent = getIntent();
        final String breaking = launchingIntent.getStringExtra("breaking");
        final String storyIdentifier = launchingIntent.getStringExtra("story_id");
        // A breaking-news launch needs both extras. "breaking" must be the exact string "true" and
        // the story id must be non-empty. Objects.equal accepts a missing extra without throwing.
        if (Objects.equal(breaking, "true") && !Strings.isNullOrEmpty(storyIdentifier)) {
            // The extras are removed from the activity's intent. getIntent() keeps returning that
            // intent, so without this every later resume would open the same story again.
            launchingIntent.removeExtra("breaking");
            launchingIntent.removeExtra("story_id");

            FirebaseCrashlytics.getInstance().log("Crashlytics.log push notification " + this.getClass().getName());

            // A push-opened story is looked up remotely by its id, with index 0 and a
            // breaking-news navigation context.
            final RemoteStory story = new RemoteStory(storyIdentifier, RemoteStory.RemoteStoryKeyType.ID, true);
            startActivity(StoryDetailActivity.createIntent(
                    this,
                    new StoryContentSource.RemoteStoryContentSource(story),
                    0,
                    Optional.<NavigationContext>of(new BreakingNewsIndexNavigationContext())
            ));
        }

        executeUrlDebuggingIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller can already be null here, because replaceCurrentFragmentWithFragment
        // clears it when a static tab is shown.
        if(dynamicFragmentController!=null){
            dynamicFragmentController.close();
        }
        dynamicFragmentController = null;
        dynamicFragmentControllerDelegate = null;
    }

    /**
     * super is not called, so nothing about the fragments or views is saved. After recreation
     * onCreate rebuilds the main section from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Intentionally saves no instance state.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onResume, an undefined night mode leaves the stored flag unchanged here. A
        // configuration change reports the new mode directly, rather than reading it from the
        // application resources.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // This uses the field that onCreate sets. It must not be reached before onCreate has run.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                editor.putBoolean("DARK_MODE", false);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                editor.putBoolean("DARK_MODE", true);
                break;
        }
        editor.apply();
        editor.commit();    // force synchronous commit
        updateColors();
    }

    /**
     * Configures the main content view with by introducing the initial IndexFragment
     * into the main content area.
     */
    private void configureIndexFragment() {
        launchIndexWithMainSection();
    }

    private void launchIndexWithMainSection() {
        // Passing null only removes the current fragment and closes any earlier controller. That
        // happens before a new controller is created, so two controllers never load into the same
        // container. The status view container is hidden there and shown again just below.
        replaceCurrentFragmentWithFragment(null);

        findViewById(R.id.activity_main_status_view_container).setVisibility(View.VISIBLE);
        dynamicFragmentController = new DynamicFragmentController();
        dynamicFragmentControllerDelegate = new DynamicFragmentDelegate(dynamicFragmentController);
        // The navigation context comes from the launching intent's parent extra when present. An
        // absent extra becomes Optional.absent().
        dynamicFragmentController.initialize(dynamicFragmentControllerDelegate, new MainSectionPresentationSource(Optional.fromNullable((NavigationContext)getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT))));
        // The reload handler must be attached before loadFragment, so that a failed load shown in
        // the status view can trigger a reload.
        dynamicFragmentController.attachDefaultReloadHandler(R.id.activity_main_status_view);

        dynamicFragmentController.loadFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_main_menu, menu);
        Util.tintMenuIcons(menu);
        // The menu is inflated every time, but it is only displayed when tweaks are enabled.
        return BarcelonaTweaks.areTweaksEnabled();
    }

    /**
     * Nothing in this file calls this method. It takes a MenuItem argument, which fits a click
     * handler bound by name from the menu resource.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void menuItemClicked(final MenuItem item) {
        if (item.getItemId() == R.id.tweaks_menu_item) {
            startActivity(new Intent(this, TweaksActivity.class));
        }
    }

    /**
     * Configures the custom toolbar, tints its masthead for the current theme
     * and sets it as the support action bar.
     */
    private void configureToolbar() {
        // Get the toolbar container
        final BarcelonaToolbarContainer toolbarContainer = (BarcelonaToolbarContainer) findViewById(R.id.activity_main_toolbar_wrapper);

        // Always show the masthead initially
        toolbarContainer.setMastheadVisible(true);
        // The masthead tint follows the stored dark-mode flag. It is white in dark mode and the
        // configured navigation tint otherwise.
        if (this.sharedPreferences.getBoolean("DARK_MODE", false)) {
            ImageViewCompat.setImageTintList(toolbarContainer.mastheadImageView, ColorStateList.valueOf(Color.WHITE));
        } else {
            ImageViewCompat.setImageTintList(toolbarContainer.mastheadImageView, ColorStateList.valueOf(ColorRef.NAVIGATION_BAR_TINT.get()));
        }

        // Extract the toolbar view and set this as the support action bar
        toolbar = (BarcelonaToolbar) toolbarContainer.findViewById(R.id.barcelona_toolbar);

        // setSupportActionBar runs again on every configureToolbar call, and that includes each
        // updateColors.
        if (toolbar != null) {
            // Set this as the toolbar
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            // Hide the activity title from the toolbar
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Configures the tab bar for each of the main app views and sets the tab
     * tint colors from the app configuration properties.
     */
    private void configureTabBar() {
        tabBar = (BottomNavigationView) findViewById(R.id.activity_main_tab_bar);

        // This must match the tab that is initially checked. Otherwise reselecting the news feed
        // would relaunch the index instead of scrolling it.
        selectedTabId = R.id.tab_bar_newsfeed;

        // Prevent tab bar from trying to shrink the page indicator icons
        BottomNavigationViewHelper.disableShiftMode(tabBar);

        // The checked state is listed first because a ColorStateList uses the first matching state
        // set. The empty set then acts as the fallback for unchecked tabs.
        ColorStateList navigationItemColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // enabled
                        new int[]{} // default
                },
                new int[] {
                        ColorRef.TAB_BAR_TINT.get(),
                        ColorRef.TAB_BAR_FONT.get()
                }
        );

        tabBar.setItemIconTintList(navigationItemColors);
        tabBar.setItemTextColor(navigationItemColors);

        tabBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressWarnings({"ConstantConditions", "unchecked"})
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                FirebaseCrashlytics.getInstance().log("Crashlytics.log tab bar click " + this.getClass().getName() + " tab:" + menuItem.toString());

                // The item is checked before updateTabBarIcons runs, because the icons are chosen
                // from each item's checked state.
                menuItem.setChecked(true);

                // Switch the tab icons to match the selection state
                updateTabBarIcons();
                // The shift mode is disabled again after the icons change, and not only once at
                // setup.
                BottomNavigationViewHelper.disableShiftMode(tabBar);

                switch (menuItem.getItemId()) {
                    case R.id.tab_bar_newsfeed:
                        // Reselecting the news feed tab scrolls the feed back to the top
                        // instead of reloading it.
                        if (selectedTabId == R.id.tab_bar_newsfeed) {

                            // If no fragment carries this tag, or its list view is missing,
                            // reselecting the tab does nothing. Nothing is reloaded in that case.
                            final IndexFragment newsFeedFragment = (IndexFragment) getFragmentManager().findFragmentByTag(IndexFragment.TAG);
                            if (newsFeedFragment != null) {
                                // getView() can be null if the fragment has no view yet. Only the
                                // fragment itself is null-checked here.
                                final RecyclerView storyListView = (RecyclerView) newsFeedFragment.getView().findViewById(R.id.storyListView);
                                if (storyListView != null) {
                                    storyListView.smoothScrollToPosition(0);
                                }
                            }
                            break;
                        }

                        selectedTabId = R.id.tab_bar_newsfeed;
                        launchIndexWithMainSection();

                        break;
                    case R.id.tab_bar_sections:
                        // Reselecting the current tab is a no-op, so the fragment and its state
                        // survive.
                        if (selectedTabId == R.id.tab_bar_sections) {
                            break;
                        }

                        selectedTabId = R.id.tab_bar_sections;
                        final SectionsFragment sectionsFragment = new SectionsFragment();
                        replaceCurrentFragmentWithFragment(sectionsFragment);   // configure fragments
                        updateToolbarForFragment(sectionsFragment);     // configure toolbar for fragment

                        break;
                    case R.id.tab_bar_settings:
                        if (selectedTabId == R.id.tab_bar_settings) {
                            break;
                        }

                        selectedTabId = R.id.tab_bar_settings;
                        final SettingsFragment settingsFragment = new SettingsFragment();
                        replaceCurrentFragmentWithFragment(settingsFragment);   // configure fragments
                        updateToolbarForFragment(settingsFragment);     // configure toolbar for fragment

                        break;
                    case R.id.tab_bar_watchlist:
                        if (selectedTabId == R.id.tab_bar_watchlist) {
                            break;
                        }
                        selectedTabId = R.id.tab_bar_watchlist;
                        // The watchlist tab does not go through
                        // replaceCurrentFragmentWithFragment. Any previous controller is closed,
                        // so its pending load cannot insert its fragment later, and the old
                        // fragment stays until the new one is ready.
                        if (dynamicFragmentController != null) {
                            dynamicFragmentController.close();
                        }
                        dynamicFragmentController = new DynamicFragmentController();
                        dynamicFragmentControllerDelegate = new DynamicFragmentDelegate(dynamicFragmentController);
                        dynamicFragmentController.initialize(dynamicFragmentControllerDelegate, new WatchlistLoginPresentationSource(Optional.fromNullable((NavigationContext)getIntent().getSerializableExtra(NavigationContext.INTENT_KEY_PARENT))));
                        dynamicFragmentController.attachDefaultReloadHandler(R.id.activity_main_status_view);
                        dynamicFragmentController.loadFragment();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Updates the state of the toolbar for the given fragment. The fragment
     * will either be the IndexFragment hosting the news feed, or a given section
     * which is to be displayed as the corresponding tab is selected.
     *
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void updateToolbarForFragment(final ToolbarConfiguration toolbarConfiguration) {
        // Extract the custom title and masthead views from the custom toolbar
        BarcelonaToolbarContainer toolbarContainer = (BarcelonaToolbarContainer) findViewById(R.id.activity_main_toolbar_wrapper);

        // This applies to every configuration, including the ones without a title.
        toolbarContainer.setMastheadVisible(toolbarConfiguration.shouldShowMasthead());

        TextView titleTextView = (TextView)  toolbarContainer.findViewById(R.id.barcelona_toolbar_container_title_text_view);

        // Determine if the fragment is requesting a toolbar title
        Optional<String> toolbarTitle = toolbarConfiguration.getToolbarTitle();

        // Now determine how it should be displayed and how it should be styled
        if (toolbarTitle.isPresent()) {
            // Now we have a title that needs to be shown in the toolbar
            titleTextView.setVisibility(View.VISIBLE);
            boolean allCaps = toolbarConfiguration.toolbarTitleAllUppercase();
            Optional<Typeface> typefaceForTitle = toolbarConfiguration.getTypefaceForTitle();
            Optional<Float> fontSizeForTitle = toolbarConfiguration.getFontSizeForTitle();

            // The toolbar title text will be formatted differently based on the
            // section fragment being displayed
            if ((toolbarConfiguration instanceof SettingsFragment) ||
                    (toolbarConfiguration instanceof SectionsFragment) ||
                    (toolbarConfiguration instanceof F2WebFragment) ||
                    (toolbarConfiguration instanceof WatchlistLoginFragment) ||
                    (toolbarConfiguration instanceof PresentationManager)) {
                // Apply the title attributes, then center the title text
                toolbarContainer.applyTitleTextAttributes(
                        allCaps ? toolbarTitle.get().toUpperCase() : toolbarTitle.get(),    // set to all caps if requested
                        typefaceForTitle.isPresent() ? typefaceForTitle.get() : FontRef.SECTION_NAVBAR_TITLE.get(),   // return from properties if needed
                        fontSizeForTitle.isPresent() ? fontSizeForTitle.get() : FontSizeRef.SECTION_NAVBAR_TITLE.get(), // return from properties if needed
                        ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(),
                        true
                );
                toolbarContainer.centerTitleText();
            }
        } else {
            // The section display does not specify a toolbar title, therefore we must
            // hide it (which reserves its allotted amount of space at the top of the
            // view.
            titleTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds the given object as the fragment currently displayed in the main
     * content area, or removes the current fragment when null is given.
     *
     * @param fragment The fragment to add to the main content view.
     */
    private void replaceCurrentFragmentWithFragment(final BarcelonaFragment fragment) {
        // The status view container is hidden for static tabs. launchIndexWithMainSection shows it
        // again after calling this method.
        findViewById(R.id.activity_main_status_view_container).setVisibility(View.GONE);

        if (dynamicFragmentController != null) {
            // simple cleanup
            dynamicFragmentController.close();
            // Closing and nulling the controller before the transaction keeps a pending dynamic
            // load from later inserting its fragment over this one.
            dynamicFragmentController = null;
        }
        dynamicFragmentControllerDelegate = null;

        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment == null) {
            // remove the current fragment
            final Fragment oldFragment = fragmentManager.findFragmentById(R.id.activity_main_fragment_container);
            if (oldFragment == null) {
                // An empty container means nothing is left to remove. The transaction is dropped
                // without being committed.
                return;
            }
            transaction.remove(oldFragment);
        }
        else {
            // add a new fragment
            fragment.setRetainInstance(true);
            transaction.replace(R.id.activity_main_fragment_container, fragment, fragment.getBarcelonaFragmentTag());
        }
        transaction.commit();
        // The transaction runs immediately, so the container's content matches the tab as soon as
        // this method returns.
        fragmentManager.executePendingTransactions();
    }

    private void updateTabBarIcons() {
        if (tabBar != null) {
            List<MenuItem> menuItems = new ArrayList<>();
            Menu menu = tabBar.getMenu();

            // A copy of the items is taken first, and then each item's checked state chooses its
            // fill or hollow icon.
            for (int i = 0; i < tabBar.getMenu().size(); i++) {
                menuItems.add(menu.getItem(i));
            }

            // Set icon according to tab selection state
            for (MenuItem item : menuItems) {
                switch (item.getItemId()) {
                    case R.id.tab_bar_newsfeed:
                        if (item.isChecked()) {
                            item.setIcon(R.drawable.ic_tab_newsfeed_fill);
                        } else {
                            item.setIcon(R.drawable.ic_tab_newsfeed_hollow);
                        }
                        break;
                    case R.id.tab_bar_sections:
                        if (item.isChecked()) {
                            item.setIcon(R.drawable.ic_tab_sections_fill);
                        } else {
                            item.setIcon(R.drawable.ic_tab_sections_hollow);
                        }
                        break;
                    case R.id.tab_bar_settings:
                        if (item.isChecked()) {
                            item.setIcon(R.drawable.ic_tab_settings_fill);
                        } else {
                            item.setIcon(R.drawable.ic_tab_settings_hollow);
                        }
                        break;
                    case R.id.tab_bar_watchlist:
                        if (item.isChecked()) {
                            item.setIcon(R.drawable.ic_tab_watchlist_fill);
                        } else {
                            item.setIcon(R.drawable.ic_tab_watchlist_hollow);
                        }
                        break;
                }
            }
        }
    }

    private void checkPlayServicesAvailability() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(this);
        // A user-resolvable problem shows the Play Services dialog each time onCreate or onResume
        // runs. Any other failure throws and ends the activity.
        if (status != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(status)) {
                // We show an error dialog to the user in order to address this.
                availability.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // The error cannot be resolved by the user.
                throw new RuntimeException("No version of Google Play Services available");
            }
        }
    }

    private void displayInterstitial() {
        // false means the config is refreshed only when necessary, not forced.
        final AsyncFunction<Void, Void> refreshAppConfig = APIManager.fetchAppConfigIfNecessaryOrForcedFunction(false);
        ListenableFuture<Void> refreshAppConfigFuture;

        try {
            refreshAppConfigFuture = refreshAppConfig.apply(null);
        } catch (Exception e) {
            // If the refresh cannot even start, there is no interstitial, and onFinishAd is not
            // called either.
            return;
        }

        // Read the app config cache, then display an interstitial if an ad
        // configuration is available.
        ListenableFuture<AppConfig> appConfigFuture = Futures.transformAsync(
                refreshAppConfigFuture,
                new AsyncFunction<Void, AppConfig>() {
                    @Override
                    public ListenableFuture<AppConfig> apply(Void input) throws Exception {
                        return AppConfig.readCachedAppConfigAsync();
                    }
                }
        );

        Futures.addCallback(
                appConfigFuture,
                new FutureCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig appConfig) {
                        // The interstitial appears only when the cached config has an ad
                        // configuration. Otherwise nothing is shown.
                        if (appConfig.getAdConfig() != null) {
                            final InterstitialAdHelper interstitialAdHelper = new InterstitialAdHelper(MainActivity.this);

                            interstitialAdHelper.setAdStateListener(MainActivity.this);
                            interstitialAdHelper.displayInterstitial();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.d("Failed to read cached app config, aborting interstitial load");
                        onFinishAd();
                    }
                },
                BarcelonaApplication.getApplication().getMainThreadExecutor()
        );
    }

    @Override
    public void onShowAd() {
        // no-op
    }

    @Override
    public void onFinishAd() {
        Log.d("Interstitial finished");
    }

    @Override
    public void onHideAd() {
        // no-op
    }

    private void executeUrlDebuggingIfNecessary() {
        // URL debugging needs tweaks enabled and the URL-debugging preference on. It runs on every
        // resume.
        if (!BarcelonaTweaks.areTweaksEnabled() || !BarcelonaTweaks.getUrlDebuggingPreference()) {
            return;
        }

        Optional<ClipData> clipData = Optional.fromNullable(((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        if (!clipData.isPresent()) {
            return;
        }

        // Only the first clip item is used. A clip item with no text, such as a URI-only item, is
        // ignored.
        CharSequence clipBufferText = clipData.get().getItemAt(0).getText();
        if (clipBufferText == null) {
            return;
        }

        final String clipBufferString = clipBufferText.toString();
        // HttpUrl.parse returns null for text that is not an http or https URL, and such text gets
        // logged instead of opened.
        final HttpUrl clipBufferUrl = HttpUrl.parse(clipBufferString);
        if (clipBufferUrl == null) {
            Log.d(String.format("URL Debugging unable to process url: %s isn't a valid url", clipBufferString));
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("URL Debugging");
        alertDialog.setMessage("Do you want to open the clipboard url?");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The parsed and normalized URL is opened in its own activity, with no navigation
                // context.
                final Intent intent = DynamicPresentationActivity.newIntent(MainActivity.this, new URLPresentationSource(clipBufferUrl.toString(), Optional.<NavigationContext>absent()));
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    @Override
    public void present(final PresentationSource presentationSource) {
        // Every presentation source handed to this presenter opens in a separate activity, not in
        // this activity's container.
        final Intent intent = DynamicPresentationActivity.newIntent(this, presentationSource);
        startActivity(intent);
    }
}
