/*
 * Stand-in for the YouTube Android Player API (not on Maven Central): the player interface and
 * its listeners, as the app calls them.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only three values are declared here; the real enum has more, such as EMBEDDING_DISABLED and
     * INTERNAL_ERROR.
     */
    enum ErrorReason {
        NOT_PLAYABLE,
        NETWORK_ERROR,
        UNAUTHORIZED_OVERLAY
    }
}
