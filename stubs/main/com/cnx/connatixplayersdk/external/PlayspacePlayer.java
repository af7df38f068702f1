/*
 * Stand-in for the Connatix player SDK's PlayspacePlayer: a stories player view that plays the
 * stories of its config in order. On top of BasePlayer it keeps the current story, the layout and
 * the call-to-action labels, and answers the story getters from the config and that state.
 */
package com.cnx.connatixplayersdk.external;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayspacePlayer extends BasePlayer<PlayspaceConfig> {

    private int storyPosition;
    private StoryLayout layout = StoryLayout.FULL;
    private final Map<Integer, String> ctaLabels = new HashMap<>();

    public PlayspacePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setConfig(PlayspaceConfig config) {
        super.setConfig(config);
        storyPosition = 0;
        ctaLabels.clear();
    }

    public void getStoryPosition(GetStoryPositionListener listener) {
        listener.onResult(storyPosition);
    }

    public void setStoryPosition(int position, SetStoryPositionListener listener) {
        if (!hasStory(position)) {
            listener.onException(noStory(position));
            return;
        }
        storyPosition = position;
        restart();
        raise(EventType.STORY_CHANGE, "position", position, "id", stories().get(position).getId());
    }

    public void getStoryId(GetStoryIdListener listener) {
        if (!hasStory(storyPosition)) {
            listener.onException(noStory(storyPosition));
        } else {
            listener.onResult(stories().get(storyPosition).getId());
        }
    }

    // The length in seconds of each story in turn; one with no duration takes none
    public void getStoryTimeline(GetStoryTimelineListener listener) {
        List<Integer> timeline = new ArrayList<>();
        for (Story story : stories()) {
            timeline.add(story.getDuration() == null ? 0 : story.getDuration());
        }
        listener.onResult(timeline);
    }

    public void getLayout(GetLayoutListener listener) {
        listener.onResult(layout);
    }

    public void setLayout(StoryLayout layout, SetLayoutListener listener) {
        this.layout = layout;
        raise(EventType.LAYOUT_CHANGE, "layout", layout.getValue());
    }

    public void setCtaLabel(int position, String label, SetCtaLabelListener listener) {
        if (!hasStory(position)) {
            listener.onException(noStory(position));
        } else {
            ctaLabels.put(position, label);
        }
    }

    public void getStoryMetadata(GetStoryMetadataListener listener) {
        List<StoryMetadata> metadata = new ArrayList<>();
        for (Story story : stories()) {
            metadata.add(new StoryMetadata(story.getTitle(), story.getDuration(), story.getClickUrl()));
        }
        listener.onResult(metadata);
    }

    private List<Story> stories() {
        return getConfig() == null ? List.of() : getConfig().getStories();
    }

    private boolean hasStory(int position) {
        return position >= 0 && position < stories().size();
    }

    private static PlayspaceAPIException noStory(int position) {
        return new PlayspaceAPIException("No story at position " + position);
    }
}
