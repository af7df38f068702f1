/*
 * Builds the ordered list of view models shown on the settings screen. Each entry is either a
 * header or a row, and each row carries the Setting it stands for. When the sso_enabled resource
 * is true, an account section is inserted first. After that come notifications, user settings, and
 * an about section titled with the plist property name.
 */
package com.solvalor.barcelona.settings;

import android.content.Context;

import com.google.common.base.Optional;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.settings.SettingsItemViewModel.Setting;

import java.util.ArrayList;
import java.util.List;

import static com.solvalor.barcelona.settings.SettingsItemViewModel.SettingsItemViewType.HEADER;
import static com.solvalor.barcelona.settings.SettingsItemViewModel.SettingsItemViewType.ROW;
import static com.solvalor.barcelona.settings.SettingsItemViewModel.SettingsItemViewType.ROW_WITH_WIDGET;

public class SettingsModels
{
	private final List<SettingsItemViewModel> settingsModels;

	/**
	 * All items are created up front, but only the order of the add calls below sets the display
	 * order.
	 */
	public static SettingsModels buildSettings(final Context context)
	{
		// Unlike the other headers, this one uses the overload with no Setting argument.
		SettingsItemViewModel notificationsHeader = new SettingsItemViewModel(context.getResources().getString(R.string.settings_notifications), HEADER);
		SettingsItemViewModel breakingNewsSwitch = new SettingsItemViewModel(context.getResources().getString(R.string.settings_breaking_news), Optional.of(Setting.BREAKING_NEWS), ROW_WITH_WIDGET);

		SettingsItemViewModel userSettingsHeader = new SettingsItemViewModel(context.getResources().getString(R.string.settings_user_settings), Optional.<Setting>absent(), HEADER);
		SettingsItemViewModel textSize = new SettingsItemViewModel(context.getResources().getString(R.string.settings_font_settings), Optional.of(Setting.FONT_SETTINGS), ROW);

		// This header takes its text from the plist property name rather than from a string
		// resource.
		SettingsItemViewModel aboutHeader = new SettingsItemViewModel(StringRef.PROPERTY_NAME.get(), Optional.<Setting>absent(), HEADER);
		SettingsItemViewModel about = new SettingsItemViewModel(context.getResources().getString(R.string.settings_about), Optional.of(Setting.ABOUT), ROW);
		SettingsItemViewModel feedback = new SettingsItemViewModel(context.getResources().getString(R.string.settings_feedback), Optional.of(Setting.FEEDBACK), ROW);
		SettingsItemViewModel faq = new SettingsItemViewModel(context.getResources().getString(R.string.settings_faq), Optional.of(Setting.FAQ), ROW);
		// The resource string is used as a format string, with the property name as its only
		// argument.
		SettingsItemViewModel shareApp = new SettingsItemViewModel(String.format(context.getResources().getString(R.string.settings_share_app), StringRef.PROPERTY_NAME.get()), Optional.of(Setting.SHARE_APP), ROW);
		SettingsItemViewModel privacyPolicy = new SettingsItemViewModel(context.getResources().getString(R.string.settings_privacy_policy), Optional.of(Setting.PRIVACY_POLICY), ROW);
		SettingsItemViewModel termsOfUse = new SettingsItemViewModel(context.getResources().getString(R.string.settings_terms_of_use), Optional.of(Setting.TERMS_OF_USE), ROW);
		SettingsItemViewModel acknowledgements = new SettingsItemViewModel(context.getResources().getString(R.string.settings_acknowledgements), Optional.of(Setting.ACKNOWLEDGEMENTS), ROW);

		// The list order is the display order. For example, faq is added before feedback even
		// though it was created after it.
		List<SettingsItemViewModel> models = new ArrayList<>();

		// With SSO enabled, the account header and sign-in row come first. Every other section
		// then shifts down by two positions.
		if (context.getResources().getBoolean(R.bool.sso_enabled))
		{
			SettingsItemViewModel accountHeader = new SettingsItemViewModel(context.getResources().getString(R.string.settings_account_header), HEADER);
			SignInSettingsItemViewModel signInItem = new SignInSettingsItemViewModel(context);

			models.add(accountHeader);
			models.add(signInItem);
		}

		models.add(notificationsHeader);
		models.add(breakingNewsSwitch);

		models.add(userSettingsHeader);
		models.add(textSize);

		models.add(aboutHeader);
		models.add(about);
		models.add(faq);
		models.add(feedback);
		models.add(shareApp);
		models.add(privacyPolicy);
		models.add(termsOfUse);
		models.add(acknowledgements);

		// The list is stored and later returned as the same ArrayList, so callers that modify it
		// change this model.
		return new SettingsModels(models);
	}

	private SettingsModels(final List<SettingsItemViewModel> settingsModels)
	{
		this.settingsModels = settingsModels;
	}

	public List<SettingsItemViewModel> getSettingsModels()
	{
		return this.settingsModels;
	}
}
