/*
 * Shows the settings list and acts on taps. configureRecyclerView builds fresh
 * SettingsItemViewModel objects from SettingsModels, wraps them in a SettingsFeed and a
 * RecyclerViewFeedAdapter with SettingsFeedViewAdapter, and registers this fragment as the
 * adapter's change listener. The models are closed before each rebuild and when the view is
 * destroyed. onCreate must run before onActivityCreated, since the latter reads dark mode from the
 * preferences loaded there. A tap is routed by the item's Setting to an activity, a web view
 * showing a rendered HTML asset or a link, sharing, or sign-in.
 */
package com.solvalor.barcelona.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.AboutActivity;
import com.solvalor.barcelona.activities.FontSizeActivity;
import com.solvalor.barcelona.activities.SettingsWebViewActivity;
import com.solvalor.barcelona.activities.SignInActivity;
import com.solvalor.barcelona.feed.SettingsFeed;
import com.solvalor.barcelona.feed.adapters.SettingsFeedViewAdapter;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.settings.SettingsItemViewModel;
import com.solvalor.barcelona.settings.SettingsModels;
import com.solvalor.barcelona.sharing.MediaSharingManager;
import com.solvalor.barcelona.user.UserManager;
import com.solvalor.barcelona.util.Util;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment which deals the UI display of all the settings content in the app.
 * {@link SettingsItemViewModel} items are turned into rows on the UI.
 */
public class SettingsFragment extends BarcelonaFragment implements RecyclerViewFeedAdapter.RecyclerViewFeedAdapterChangeListener<SettingsItemViewModel> {

    public static final String TAG = "SettingsFragment";

    private static final String FAQ_HTML = "FAQ.html";
    private static final String ACKNOWLEDGEMENTS_HTML = "acknowledgements.html";

    /**
     * The app's default preferences, the same store the row adapter reads "DARK_MODE" from; null
     * until onCreate runs.
     */
    SharedPreferences sharedPreferences;
    private SettingsFeed feed;
    /**
     * The models currently shown, kept so they can be closed; null once closeSettings has run.
     */
    private List<SettingsItemViewModel> settings;
    private RecyclerViewFeedAdapter<SettingsItemViewModel> feedAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    // Constructors ////////////////////////////////////////////////////////////////////////////////////////////////////

    public SettingsFragment() { /* required empty constructor */ }

    // Android Fragment Lifecycle //////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return The toolbar title to be displayed
     */
    @Override
    public Optional<String> getToolbarTitle() {

        return Optional.of(getResources().getString(R.string.settings_header));
    }

    @Override
    public boolean toolbarTitleAllUppercase() {

        // Whether the toolbar uppercases the title is a property-manager flag, as it is for the
        // header rows in the adapter.
        return BoolRef.SETTINGS_NAVBAR_TITLE_ALL_UPPERCASE.get();
    }

    /**
     * Get a typeface reference from the property manager
     *
     * @return The typeface to be used for the navbar
     */
    @NonNull
    @Override
    public Optional<Typeface> getTypefaceForTitle() {
        return Optional.of(FontRef.SETTINGS_NAVBAR_TITLE.get());
    }

    /**
     * Get the font size from the property manager
     *
     * @return The float for the font size to be used for the navbar
     */
    @NonNull
    @Override
    public Optional<Float> getFontSizeForTitle() {
        return Optional.of(FontSizeRef.SECTION_NAVBAR_TITLE.get());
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Breadcrumbs that appear in Crashlytics reports if a crash follows.
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate start " + this.getClass().getName());
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finished " + this.getClass().getName());
        // Loaded here because onActivityCreated reads dark mode from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView returns an inflated layout.
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_settings_recycler_view);

        boolean darkMode = sharedPreferences.getBoolean("DARK_MODE", false);
        if (darkMode){
            recyclerView.setBackgroundColor(Color.BLACK);
        } else {
            recyclerView.setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        }

        // Runs after the background is set; it returns without doing anything if the layout has no
        // recycler view.
        configureRecyclerView();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Closes the models before the listener is removed; feedAdapter is still null if
        // configureRecyclerView returned early, hence the check.
        closeSettings();

        if (feedAdapter != null) {
            feedAdapter.removeChangeListener(this);
        }
    }

    // Private Methods /////////////////////////////////////////////////////////////////////////////////////////////////

    private void configureRecyclerView() {

        if (recyclerView == null) {
            return;
        }

        layoutManager = new LinearLayoutManager(BarcelonaApplication.getApplication().getApplicationContext());

        // Closes any models from an earlier call before the list is replaced, so a recreated view
        // does not leave the old ones open.
        closeSettings();
        // Returns the models to show; this fragment closes them in closeSettings.
        settings = SettingsModels.buildSettings(BarcelonaApplication.getApplication().getApplicationContext()).getSettingsModels();
        feed = new SettingsFeed(settings);

        feedAdapter = new RecyclerViewFeedAdapter<SettingsItemViewModel>(feed, new SettingsFeedViewAdapter());
        // Registered so taps arrive in feedAdapterViewForContentWasTapped; onDestroyView removes
        // it.
        feedAdapter.addChangeListener(this);

        recyclerView.setAdapter(feedAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // Asks the adapter to load the feed, which fills the list.
        feedAdapter.reloadFeed();
    }

    /**
     * Close all the settings item view model for clearing any open resources
     */
    private void closeSettings() {

        // A second call does nothing, since the list is set to null after the first.
        if (settings != null) {

            for (SettingsItemViewModel settingsItem : settings) {

                settingsItem.close();
            }

            settings = null;
        }
    }

    private void launchWebActivity(@StringRes int linkStringId, @StringRes int titleStringId) {
        try {

            // URI.create throws IllegalArgumentException for a string that is not a valid URI;
            // either caught failure is logged and no activity is started.
            URI linkUri = URI.create(getResources().getString(linkStringId));
            Intent webActivityIntent = SettingsWebViewActivity.createURIIntent(BarcelonaApplication.getApplication().getApplicationContext(), linkUri, getResources().getString(titleStringId));
            startActivity(webActivityIntent);
        } catch (NullPointerException npe) {

            Log.exception(npe, "Link could not be found");
        } catch (IllegalArgumentException iae) {

            Log.exception(iae, "Link can't be converted to a valid URI");
        }
    }

    // RecyclerViewFeedAdapterChangeListener Methods ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void feedAdapterDidStartReload(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    /**
     * These callbacks are left empty; nothing on this screen reacts to reload or load-more
     * progress.
     */
    @Override
    public void feedAdapterDidFinishReload(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    @Override
    public void feedAdapterDidFailReload(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    @Override
    public void feedAdapterDidStartLoadMore(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    @Override
    public void feedAdapterDidFinishLoadMore(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    @Override
    public void feedAdapterDidFailLoadMore(RecyclerViewFeedAdapter<SettingsItemViewModel> adapter) { }

    @Override
    public void feedAdapterViewForContentWasTapped(RecyclerViewFeedAdapter<SettingsItemViewModel> feedAdapter, Object item) {

        if (item instanceof SettingsItemViewModel) {
            // Logs the tapped title as a crash-report breadcrumb.
            FirebaseCrashlytics.getInstance().log("Crashlytics.log Setting tap " + ((SettingsItemViewModel) item).getTitle() + " " + this.getClass().getName());
            Optional<SettingsItemViewModel.Setting> settingOptional = ((SettingsItemViewModel) item).getSetting();
            // Items without a Setting do nothing when tapped.
            if (!settingOptional.isPresent()) {
                return;
            }

            // Settings with no case below fall through the switch and do nothing.
            switch (settingOptional.get()) {
                case ABOUT:
                    startActivity(AboutActivity.createIntent(BarcelonaApplication.getApplication().getApplicationContext()));
                    break;
                case FAQ:
                    Optional<String> html = getFAQHtml();
                    // If the FAQ asset cannot be read, getFAQHtml returns absent and an empty page
                    // is opened instead.
                    startActivity(SettingsWebViewActivity.createHTMLIntent(BarcelonaApplication.getApplication().getApplicationContext(), html.or(""), getResources().getString(R.string.settings_faq)));
                    break;

                case JANRAIN_SIGN_IN:
                    // Throws when single sign-on is disabled in this build's resources, as the
                    // exception message states the sign-in row should not be offered then.
                    if (!getResources().getBoolean(R.bool.sso_enabled)) {
                        throw new IllegalStateException("Sign-in options should not be available on this paper type");
                    }
                    final UserManager userManager = UserManager.Companion.getSharedInstance();
                    if (userManager == null) {
                        return;
                    }
                    // READY, SIGNING_IN and RECONFIGURING open the sign-in screen; any other
                    // status calls retry instead.
                    switch (userManager.getStatus()) {
                        case READY:
                        case SIGNING_IN:
                        case RECONFIGURING:
                            // Uses the activity as the context, unlike the other launches, which
                            // use the application context.
                            startActivity(SignInActivity.createIntent(getActivity(), false));
                            break;
                        default:
                            userManager.retry();
                    }
                    break;

                case ACKNOWLEDGEMENTS:
                    Optional<String> acknowledgementsHtml = getAcknowledgementsHtml();
                    startActivity(SettingsWebViewActivity.createHTMLIntent(BarcelonaApplication.getApplication().getApplicationContext(), acknowledgementsHtml.or(""), getResources().getString(R.string.settings_acknowledgements)));
                    break;
                case SHARE_APP:
                    MediaSharingManager.getInstance().shareApp(BarcelonaApplication.getApplication().getApplicationContext());
                    break;
                case FEEDBACK:
                    MediaSharingManager.getInstance().shareFeedback(BarcelonaApplication.getApplication().getApplicationContext());
                    break;
                case PRIVACY_POLICY:

                    // Both the link and the title come from string resources; a bad link is only
                    // logged, as launchWebActivity shows.
                    launchWebActivity(R.string.settings_privacy_policy_link, R.string.settings_privacy_policy);

                    break;

                case TERMS_OF_USE:

                    launchWebActivity(R.string.settings_terms_of_use_link, R.string.settings_terms_of_use);

                    break;

                case FONT_SETTINGS:

                    startActivity(FontSizeActivity.createIntent(BarcelonaApplication.getApplication().getApplicationContext()));
                    break;
            }
        }
    }

    private Optional<String> getFAQHtml() {

        String template;
        try {
            // A missing or unreadable asset yields absent, which the FAQ case turns into an empty
            // page.
            template = Util.readAsset(BarcelonaApplication.getApplication(), FAQ_HTML, "UTF-8");
        } catch (IOException e) {
            Log.d("Error reading " + FAQ_HTML);
            return Optional.absent();
        }

        // Unlike a failure to read the asset, a CSS read failure is rethrown from loadCSS and is
        // not turned into absent.
        String css = loadCSS();
        Template compiledTemplate = Mustache.compiler().compile(template);
        // The template context maps placeholder names to values: css fills in the stylesheet and
        // propertyName the display name.
        Map<String, String> context = new HashMap<>();
        context.put("css", css);
        context.put("propertyName", StringRef.PROPERTY_NAME.get());
        context.put("android", "true");
        // Sets a key named by the property's short name, so a section like {{#abc}}...{{/abc}}
        // renders only when the short name is "abc"; the "android" key works the same way for
        // platform-specific parts.
        context.put(StringRef.PROPERTY_SHORT_NAME.get(), "true");
        return Optional.of(compiledTemplate.execute(context));

    }

    private Optional<String> getAcknowledgementsHtml() {

        String template;
        try {
            // Renders the same way as getFAQHtml but from a different asset; both templates
            // receive the same context keys.
            template = Util.readAsset(BarcelonaApplication.getApplication(), ACKNOWLEDGEMENTS_HTML, "UTF-8");
        } catch (IOException e) {
            Log.d("Error reading " + ACKNOWLEDGEMENTS_HTML);
            return Optional.absent();
        }

        String css = loadCSS();
        Template compiledTemplate = Mustache.compiler().compile(template);
        Map<String, String> context = new HashMap<>();
        context.put("css", css);
        context.put("propertyName", StringRef.PROPERTY_NAME.get());
        context.put("android", "true");
        context.put(StringRef.PROPERTY_SHORT_NAME.get(), "true");
        return Optional.of(compiledTemplate.execute(context));

    }

    private String loadCSS() {

        String css;
        try {
            css = Util.readRawResource(BarcelonaApplication.getApplication().getApplicationContext(), R.raw.faq, "UTF-8");
        } catch (Throwable e) {
            Log.exception(e, "Error reading R.raw.faq");
            throw new RuntimeException(e);
        }

        return css;
    }
}
