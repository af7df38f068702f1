package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.util.DecoratedJsonNode;

import java.io.Serializable;

/**
 * The ad account (network and site, the first parts of every ad unit id) and where ads go in a
 * story: one after every storyFrequency paragraphs, at most storyFrequencyMax.
 */
public class AdConfig implements Serializable {

    public static final long serialVersionUID = 1L;

    private final String networkId;
    private final String siteId;
    /**
     * With 4 and a maximum of 3, a 20-paragraph story gets ads after paragraphs 4, 8 and 12 only.
     */
    private final int storyFrequency;
    private final int storyFrequencyMax;

    public AdConfig(String networkId, String siteId, int storyFrequency, int storyFrequencyMax) {
        this.networkId = networkId;
        this.siteId = siteId;
        this.storyFrequency = storyFrequency;
        this.storyFrequencyMax = storyFrequencyMax;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getSiteId() {
        return siteId;
    }

    public int getStoryFrequency() {
        return storyFrequency;
    }

    public int getStoryFrequencyMax() {
        return storyFrequencyMax;
    }

    @Override
    public String toString() {
        return "AdConfig{/" + networkId + "/" + siteId + ", storyFrequency=" + storyFrequency + ", storyFrequencyMax=" + storyFrequencyMax + '}';
    }

    /**
     * Reads {"network_id": "...", "site_id": "...", "story_frequency": 4, "story_frequency_max": 3}.
     * All are required; the frequency divides paragraph counts, so it must be a positive integer.
     */
    public static FromJSONFactory<AdConfig> FROM_JSON_FACTORY = new AbstractFromJSONFactory<AdConfig>() {
        @Override
        public AdConfig createFromJSON(JsonNode json) {
            JsonNode storyFrequency = json.path("story_frequency");
            JsonNode storyFrequencyMax = json.path("story_frequency_max");
            // canConvertToInt rejects missing fields, text and numbers beyond int range. A
            // fraction passes and asInt truncates it, so 2.5 reads as 2 and 0.5 is rejected as 0.
            // story_frequency_max has no range check.
            if (!storyFrequency.canConvertToInt() || storyFrequency.asInt() <= 0 || !storyFrequencyMax.canConvertToInt()) {
                throw new IllegalArgumentException("Expected a positive story_frequency and a story_frequency_max, found: " + json);
            }
            DecoratedJsonNode decoratedJsonNode = DecoratedJsonNode.decorate(json);
            return new AdConfig(decoratedJsonNode.path("network_id").asTextOrThrow(), decoratedJsonNode.path("site_id").asTextOrThrow(),
                    storyFrequency.asInt(), storyFrequencyMax.asInt());
        }
    };
}
