/*
 * Stand-in for the YouTube Android Player API (not on Maven Central): loads a video's
 * thumbnail into its YouTubeThumbnailView.
 */
package com.google.android.youtube.player;

/**
 * Only single videos are declared here; the real loader also loads playlists.
 */
public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason {
        NETWORK_ERROR,
        NOT_PLAYABLE
    }
}
