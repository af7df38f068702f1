package com.solvalor.barcelona.feed;

import com.welvotec.library.feeds.Feed;
import com.solvalor.barcelona.settings.SettingsItemViewModel;

import java.util.List;

/**
 * The settings list as a feed. The items are fixed when it is made, so a reload only hands them
 * on to the listeners; there is never more to load.
 */
public class SettingsFeed extends Feed<SettingsItemViewModel> {

    /**
     * Held as passed in; later changes to the caller's list show in the feed.
     */
    private final List<SettingsItemViewModel> settings;

    public SettingsFeed(List<SettingsItemViewModel> settings) {
        this.settings = settings;
    }

    @Override
    public List<SettingsItemViewModel> getContent() {
        return settings;
    }

    @Override
    public void reload() {
        // The same order as a real reload, so listeners waiting for the finish have seen the
        // content update first.
        notifyDidStartReload();
        notifyDidUpdateContent();
        notifyDidFinishReload();
    }
}
