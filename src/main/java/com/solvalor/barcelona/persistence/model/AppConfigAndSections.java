package com.solvalor.barcelona.persistence.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A parsed app config response: the config, and every section it lists.
 */
public class AppConfigAndSections {

    private final AppConfig appConfig;
    private final ImmutableList<Section> sections;

    public AppConfigAndSections(AppConfig appConfig, ImmutableList<Section> sections) {
        this.appConfig = appConfig;
        this.sections = sections;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Typed as List but backed by the ImmutableList, so any attempt to change it throws.
     */
    public List<Section> getSections() {
        return sections;
    }
}
