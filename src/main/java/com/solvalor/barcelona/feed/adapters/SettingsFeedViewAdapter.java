/*
 * Maps each settings item to one of four row layouts and binds it. The adapter reports a view type
 * as the ordinal of the item's SettingsItemViewType, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the same ordinal to SettingsItemViewHolder, which styles the
 * row and wires its click listeners. Every row kind reads the "DARK_MODE" flag from the app's
 * default SharedPreferences, defaulting to false, and picks either fixed colors or
 * property-manager colors. Taps are reported through notifyListenersViewWasTappedForContent. The
 * breaking-news switch instead subscribes or unsubscribes a push topic and stores its state in the
 * same preferences.
 */
package com.solvalor.barcelona.feed.adapters;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.PreferencesKeys;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.settings.SettingsItemViewModel;
import com.solvalor.barcelona.settings.SignInSettingsItemViewModel;
import com.solvalor.barcelona.util.Util;

/**
 * A {@link RecyclerViewFeedViewAdapter} for use with a {@link com.solvalor.barcelona.feed.SettingsFeed}
 */
public class SettingsFeedViewAdapter extends RecyclerViewFeedViewAdapter<SettingsItemViewModel> {

    // Public Methods //////////////////////////////////////////////////////////////////////////////////////////////////

    // For creating new view holders as needed by the recycler view

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // The type numbers come from getItemViewType, so each branch compares against the same
        // ordinal; reordering the enum changes the numbers but keeps both sides in step.
        if (viewType == SettingsItemViewModel.SettingsItemViewType.HEADER.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_settings_header, parent, false);
        } else if (viewType == SettingsItemViewModel.SettingsItemViewType.ROW.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_settings_row, parent, false);
        } else if (viewType == SettingsItemViewModel.SettingsItemViewType.SIGN_IN_ROW.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_settings_sign_in_row, parent, false);

            // Sign-in rows are styled here, once per created holder, because their binding is
            // handed to the view model and sets no font, size or colors; their dark-mode choice is
            // therefore fixed when the holder is created.
            TextView textView = (TextView)v.findViewById(R.id.cell_settings_row_text_view);
            textView.setTextSize(FontSizeRef.SETTINGS_CELL_MAIN_TITLE.get());
            textView.setTypeface(FontRef.SETTINGS_CELL_MAIN_TITLE.get());


            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            boolean darkMode = sharedPreferences.getBoolean("DARK_MODE", false);

            if (darkMode){
                textView.setTextColor(Color.WHITE);
                v.setBackgroundColor(Color.BLACK);
            }
            else{
                textView.setTextColor(ColorRef.SETTINGS_CELL_MAIN_TITLE_TEXT.get());
                v.setBackgroundColor(ColorRef.SETTINGS_CELL_ROW_BACKGROUND.get());

            }
        }else if (viewType == SettingsItemViewModel.SettingsItemViewType.ROW_WITH_WIDGET.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_settings_widget, parent, false);
        } else {
            // Any type outside the four handled here is logged and rejected; canBindViewType lists
            // the same four.
            Log.d("Unrecognized view holder type: %s", viewType);
            throw new IllegalArgumentException();
        }
        return new SettingsItemViewHolder(v);
    }

    /**
     * Get the view type for the given content item.
     *
     * @param content The content item for which we want the view type
     * @return The view type associated with the given content item
     */
    @Override
    public int getItemViewType(@NonNull Object content) {
        // Relies on the content being a SettingsItemViewModel; any other object throws
        // ClassCastException.
        SettingsItemViewModel settingsItem = (SettingsItemViewModel) content;

        return settingsItem.getSettingsItemViewType().ordinal();
    }

    /**
     * Holds the inflated row and, for widget rows only, the switch found during binding; holders
     * are recycled, so each configure method resets text, colors and listeners on every bind.
     */
    private class SettingsItemViewHolder extends RecyclerView.ViewHolder {

        private View view;
        /**
         * Stays null until a widget row is bound; configureBreakingNewsToggleSwitch checks for
         * that.
         */
        private SwitchCompat toggleSwitch;

        public SettingsItemViewHolder(View v) {

            super(v);
            this.view = v;
        }

        public void configureViewHolder(int viewType, @NonNull SettingsItemViewModel content) {

            // A type that matches none of the branches leaves the row unbound. Sign-in rows are
            // cast to the subclass, so an item with that type must be a
            // SignInSettingsItemViewModel.
            if (viewType == SettingsItemViewModel.SettingsItemViewType.HEADER.ordinal()) {

                configureSettingHeader(content);
            } else if (viewType == SettingsItemViewModel.SettingsItemViewType.ROW.ordinal()) {

                configureSettingRow(content);
            } else if (viewType == SettingsItemViewModel.SettingsItemViewType.ROW_WITH_WIDGET.ordinal()) {

                configureSettingRowWithWidget(content);
            } else if (viewType == SettingsItemViewModel.SettingsItemViewType.SIGN_IN_ROW.ordinal()) {
                configureSignInRow((SignInSettingsItemViewModel) content);
            }
        }

        private void configureSettingHeader(@NonNull final SettingsItemViewModel content) {

            TextView headerTextView = (TextView) view.findViewById(R.id.cell_settings_header_text_view);
            String headerText = content.getTitle();
            // toUpperCase uses the default locale, so the result follows the device's language
            // rules.
            if (BoolRef.SETTINGS_SECTION_HEADER_ALL_UPPERCASE.get()) {
                headerText = headerText.toUpperCase();
            }
            headerTextView.setText(headerText);
            headerTextView.setTextSize(FontSizeRef.SETTINGS_SECTION_HEADER.get());
            headerTextView.setTypeface(FontRef.SETTINGS_SECTION_HEADER.get());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            boolean darkMode = sharedPreferences.getBoolean("DARK_MODE", false);

            // Dark headers use white text on dark gray; both branches set colors on every bind, so
            // a recycled holder drops the colors of the earlier mode.
            if (darkMode){
                headerTextView.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.DKGRAY);
            }
            else {
                headerTextView.setTextColor(ColorRef.SETTINGS_SECTION_HEADER_TEXT.get());
                view.setBackgroundColor(ColorRef.SETTINGS_CELL_HEADER_BACKGROUND.get());

            }
            // The anonymous listener captures this bind's content, replacing the listener left by
            // a previous bind of this holder.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }

        private void configureSettingRow(@NonNull final SettingsItemViewModel content) {

            TextView textView = (TextView) view.findViewById(R.id.cell_settings_row_text_view);
            textView.setText(content.getTitle());
            textView.setTextSize(FontSizeRef.SETTINGS_CELL_MAIN_TITLE.get());
            textView.setTypeface(FontRef.SETTINGS_CELL_MAIN_TITLE.get());


            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            boolean darkMode = sharedPreferences.getBoolean("DARK_MODE", false);

            // Both branches set a background, so a recycled row never keeps the other mode's one;
            // in light mode it is a state-list drawable built from the selected and row background
            // colors.
            if (darkMode){
                textView.setTextColor(Color.WHITE);
                itemView.setBackgroundColor(Color.BLACK);
            }
            else {
                textView.setTextColor(ColorRef.SETTINGS_CELL_MAIN_TITLE_TEXT.get());
                itemView.setBackground(Util.getStateListDrawableForBackground(ColorRef.SETTINGS_CELL_SELECTED_BACKGROUND.get(), ColorRef.SETTINGS_CELL_ROW_BACKGROUND.get()));

            }


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }

        private void configureSignInRow(@NonNull final SignInSettingsItemViewModel content) {

            // Binding, and the click listener below, go through the view model rather than this
            // holder's view, so what they attach to depends on SignInSettingsItemViewModel.
            content.bindToView(view);

            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }

        private void configureSettingRowWithWidget(@NonNull final SettingsItemViewModel content) {

            TextView textView = (TextView) view.findViewById(R.id.cell_settings_widget_text_view);
            textView.setText(content.getTitle());
            textView.setTextSize(FontSizeRef.SETTINGS_CELL_MAIN_TITLE.get());
            textView.setTypeface(FontRef.SETTINGS_CELL_MAIN_TITLE.get());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            boolean darkMode = sharedPreferences.getBoolean("DARK_MODE", false);

            // Only the text color follows dark mode here; the row background is left as inflated.
            if (darkMode){
                textView.setTextColor(Color.WHITE);
            }
            else {
                textView.setTextColor(ColorRef.SETTINGS_CELL_MAIN_TITLE_TEXT.get());
            }

            // Looked up on every bind because the field is reused across recycled binds.
            toggleSwitch = (SwitchCompat) view.findViewById(R.id.cell_settings_widget_toggle_switch);

            // The stored state is applied before the click listener is attached; a click listener,
            // unlike a checked-change listener, does not fire on this programmatic setChecked, so
            // binding never changes the subscription.
            configureBreakingNewsToggleSwitch();


            toggleSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // CompoundButton toggles its state before calling click listeners, so
                    // isChecked here is the new value the user chose.
                    updateBreakingNewsSharedPreference(toggleSwitch.isChecked());
                }
            });

            // Tapping the row outside the switch only notifies listeners and does not toggle the
            // preference.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    notifyListenersViewWasTappedForContent(content);
                }
            });
        }

        /**
         * Sets the toggle switch to the stored breaking news preference.
         */
        private void configureBreakingNewsToggleSwitch() {
            if (toggleSwitch == null) {
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            // Defaults to true, so a user who never touched the switch sees it on.
            boolean isChecked = sharedPreferences.getBoolean(PreferencesKeys.getPreferencesKeyBreakingNews(), true);
            toggleSwitch.setChecked(isChecked);
        }

        private void updateBreakingNewsSharedPreference(boolean isChecked) {
            // The same topic the app subscribes to at start (BarcelonaApplication).
            String topic = "prod_" + BarcelonaApplication.getApplication().getString(R.string.push_name) + "_breaking-news";
            // Example: if push_name is "abc", the topic is "prod_abc_breaking-news"; unchecking
            // unsubscribes from that same name.
            if (isChecked) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PreferencesKeys.getPreferencesKeyBreakingNews(), isChecked);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next bind reads the new value.
            editor.apply();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object content) {

        // The cast assumes every holder came from onCreateViewHolder above; content of another
        // class is skipped without binding.
        SettingsItemViewHolder settingsViewHolder = (SettingsItemViewHolder) viewHolder;

        if (content instanceof SettingsItemViewModel) {
            settingsViewHolder.configureViewHolder(getItemViewType(content), (SettingsItemViewModel) content);
        }
    }

    /**
     * Does this adapter accept the given content object?
     *
     * @param content A content object
     * @return true if content is acceptable to this adapter, false otherwise.
     */
    @Override
    public boolean acceptsContent(@NonNull Object content) {

        return content instanceof SettingsItemViewModel;
    }

    /**
     * Can items be loaded for the given view type.
     *
     * @param viewType The view type.
     * @return true if the given view type can be bound.
     */
    @Override
    public boolean canBindViewType(int viewType) {

        // The same four types that onCreateViewHolder inflates; any other value is reported as
        // unbindable.
        return viewType == SettingsItemViewModel.SettingsItemViewType.HEADER.ordinal() ||
                viewType == SettingsItemViewModel.SettingsItemViewType.ROW.ordinal() ||
                viewType == SettingsItemViewModel.SettingsItemViewType.ROW_WITH_WIDGET.ordinal() ||
                viewType == SettingsItemViewModel.SettingsItemViewType.SIGN_IN_ROW.ordinal();
    }
}
