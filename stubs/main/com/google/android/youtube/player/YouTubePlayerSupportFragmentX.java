/*
 * Stand-in for an androidx port of the YouTube player fragment (the Google jar has only a
 * support-v4 one, and it is not on Maven Central). There is no playback here: the fragment's
 * view is a black box naming the cued video, a cued video reports loading then loaded, and
 * play/pause only report the state change.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private TextView playerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        playerView = new TextView(inflater.getContext());
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setTextColor(Color.WHITE);
        playerView.setGravity(Gravity.CENTER);
        return playerView;
    }

    /**
     * No YouTube service is reached, unlike the real fragment: a null or empty key fails with
     * INVALID_APPLICATION_SIGNATURE and any other key succeeds.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final View view = getView();
        final Runnable report = new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerSupportFragmentX.this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerSupportFragmentX.this, new Player(), false);
                }
            }
        };
        if (view != null) {
            view.post(report);
        } else {
            report.run();
        }
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener playerStateChangeListener;
        private String videoId;
        private boolean playing;
        private boolean released;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            playerStateChangeListener = listener;
        }

        /**
         * Nothing is fetched: the view only shows the id as text rather than the real player's
         * video thumbnail.
         */
        @Override
        public void cueVideo(final String id) {
            checkNotReleased();
            videoId = id;
            playing = false;
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onLoading();
            }
            final Runnable loaded = new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (playerView != null) {
                        playerView.setText(id);
                    }
                    if (playerStateChangeListener != null) {
                        playerStateChangeListener.onLoaded(id);
                    }
                }
            };
            if (playerView != null) {
                playerView.post(loaded);
            } else {
                loaded.run();
            }
        }

        /**
         * No video plays here, so unlike the real player, only the flag and the start callbacks
         * change, and onVideoEnded is never sent.
         */
        @Override
        public void play() {
            checkNotReleased();
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoStarted();
            }
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (!playing) {
                return;
            }
            playing = false;
            if (playbackEventListener != null) {
                playbackEventListener.onPaused();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
