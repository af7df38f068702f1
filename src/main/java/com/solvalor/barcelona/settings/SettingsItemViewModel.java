package com.solvalor.barcelona.settings;

import com.google.common.base.Optional;

/**
 * One item of the settings list: its title, the setting a tap on it opens (headers have none) and
 * the kind of cell that shows it.
 */
public class SettingsItemViewModel
{
	public enum Setting
	{
		BREAKING_NEWS,
		FONT_SETTINGS,
		ABOUT,
		FEEDBACK,
		FAQ,
		SHARE_APP,
		PRIVACY_POLICY,
		TERMS_OF_USE,
		ACKNOWLEDGEMENTS,
		JANRAIN_SIGN_IN
	}

	public enum SettingsItemViewType
	{
		HEADER,
		ROW,
		ROW_WITH_WIDGET,
		SIGN_IN_ROW
	}

	private final String title;
	/**
	 * Absent for headers: tapping them opens nothing.
	 */
	private final Optional<Setting> setting;
	private final SettingsItemViewType settingsItemViewType;

	/**
	 * For items that open nothing, such as headers.
	 */
	public SettingsItemViewModel(final String title, final SettingsItemViewType settingsItemViewType)
	{
		this(title, Optional.<Setting>absent(), settingsItemViewType);
	}

	public SettingsItemViewModel(final String title, final Optional<Setting> setting, final SettingsItemViewType settingsItemViewType)
	{
		this.title = title;
		this.setting = setting;
		this.settingsItemViewType = settingsItemViewType;
	}

	public String getTitle()
	{
		return this.title;
	}

	public Optional<Setting> getSetting()
	{
		return this.setting;
	}

	public SettingsItemViewType getSettingsItemViewType()
	{
		return this.settingsItemViewType;
	}

	/**
	 * Releases what the item holds while its cell is shown. A plain item holds nothing.
	 */
	public void close()
	{
	}
}
