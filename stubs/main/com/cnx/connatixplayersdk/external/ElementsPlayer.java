/*
 * Stand-in for the Connatix player SDK's ElementsPlayer: a video player view that plays the videos
 * of its config in order. On top of BasePlayer it keeps the current video, full screen and the
 * subtitle choice, and answers the video getters from the config and that state.
 */
package com.cnx.connatixplayersdk.external;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ElementsPlayer extends BasePlayer<ElementsConfig> {

    private int videoIndex;
    private boolean fullscreen;
    private boolean subtitlesVisible;
    private Track subtitle;

    public ElementsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setConfig(ElementsConfig config) {
        super.setConfig(config);
        videoIndex = 0;
        subtitle = null;
    }

    public void getVideoDetails(GetVideoDetailsListener listener) {
        VideoDescription video = video();
        if (video == null) {
            listener.onException(noVideo());
        } else {
            listener.onResult(video);
        }
    }

    public void getVideoCurrentPosition(GetVideoCurrentPositionListener listener) {
        VideoDescription video = video();
        if (video == null) {
            listener.onException(noVideo());
        } else {
            listener.onResult(Math.min(position(), video.getDuration()));
        }
    }

    public void getVideoDuration(GetVideoDurationListener listener) {
        VideoDescription video = video();
        if (video == null) {
            listener.onException(noVideo());
        } else {
            listener.onResult(video.getDuration());
        }
    }

    public void getVideoIndex(GetVideoIndexListener listener) {
        listener.onResult(videoIndex);
    }

    public void setVideoIndex(int index, SetVideoIndexListener listener) {
        if (getConfig() == null || index < 0 || index >= getConfig().getVideos().size()) {
            listener.onException(new ElementsAPIException("No video at index " + index));
            return;
        }
        videoIndex = index;
        subtitle = null;
        restart();
        raise(EventType.VIDEO_CHANGE, "index", index);
    }

    // Every fixed rendition; AUTO is the player's own choice among them
    public void getAvailableQualities(GetVideoAvailableQualitiesListener listener) {
        List<VideoQuality> qualities = new ArrayList<>(List.of(VideoQuality.values()));
        qualities.remove(VideoQuality.AUTO);
        listener.onResult(qualities);
    }

    public void setAutoQuality(SetAutoQualityListener listener) {
        changeQuality(VideoQuality.AUTO);
    }

    public void toggleFullScreen(ToggleFullscreenListener listener) {
        fullscreen = !fullscreen;
        raise(EventType.FULLSCREEN_CHANGE, "fullscreen", fullscreen);
    }

    public void toggleSubtitles(boolean visible, ToggleSubtitlesListener listener) {
        VideoDescription video = video();
        if (visible && (video == null || video.getSubtitles().isEmpty())) {
            listener.onException(new ElementsAPIException("The video has no subtitles"));
            return;
        }
        subtitlesVisible = visible;
        raiseSubtitlesChange();
    }

    public void getSubtitles(GetSubtitlesListener listener) {
        VideoDescription video = video();
        if (video == null) {
            listener.onException(noVideo());
        } else {
            listener.onResult(video.getSubtitles());
        }
    }

    // The track is one of the video's own, picked by its file
    public void setSubtitle(Track track, SetSubtitleListener listener) {
        VideoDescription video = video();
        if (video != null) {
            for (Track own : video.getSubtitles()) {
                if (own.getFile() != null && own.getFile().equals(track.getFile())) {
                    subtitle = own;
                    raiseSubtitlesChange();
                    return;
                }
            }
        }
        listener.onException(new ElementsAPIException("No subtitle track " + track.getFile()));
    }

    private void raiseSubtitlesChange() {
        raise(EventType.SUBTITLES_CHANGE, "visible", subtitlesVisible,
                "language", subtitle == null ? null : subtitle.getLanguage());
    }

    private VideoDescription video() {
        List<VideoDescription> videos = getConfig() == null ? List.of() : getConfig().getVideos();
        return videoIndex < videos.size() ? videos.get(videoIndex) : null;
    }

    private static ElementsAPIException noVideo() {
        return new ElementsAPIException("No video loaded");
    }
}
