/*
 * Plays a story video in a YouTube player inside a black frame added to the top centre of the
 * activity's content view, with a close button at the frame's top end. addStickyView requires a
 * FragmentActivity and a YouTube API key in the cached app config. It removes any earlier frame,
 * sizes the new one from the coordinator's dimensions, adds a player fragment and initializes it.
 * When the element's video id arrives, it cues the video. The stickyView field holds the current
 * frame; removeStickyView removes its fragment and the frame.
 */
package com.solvalor.barcelona.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.StoryDetailActivity;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.VideoContentElement;

/**
 * Plays a tapped story video in a player pinned over the top of the screen, so it stays in view
 * while the story scrolls below it. One sticky player at a time; its close button removes it.
 */
public class StickyViewHelper {

    public interface StickyViewHelperCoordinator {
        StickyViewDimensions calculateDimensionsForStickyView();

        StickyViewHelper getStickyViewHelper();
    }

    /**
     * The box the video was tapped in (width, height) and how the thumbnail sat in it: its share
     * of the box (a percent below 0 means unset) and its aspect ratio.
     */
    public class StickyViewDimensions {
        final int width;
        final int height;
        final float aspectRatio;
        /**
         * A fraction, not 0 to 100: the player width is width times this value, so 0.5 on a
         * 640-pixel box gives 320. A value of 0 or below means unset.
         */
        final float thumbnailWidthPercent;
        final float thumbnailHeightPercent;

        public StickyViewDimensions(int width, int height, float aspectRatio, float thumbnailWidthPercent, float thumbnailHeightPercent) {
            this.width = width;
            this.height = height;
            this.aspectRatio = aspectRatio;
            this.thumbnailWidthPercent = thumbnailWidthPercent;
            this.thumbnailHeightPercent = thumbnailHeightPercent;
        }
    }

    private final Activity activity;
    private FrameLayout stickyView;

    public StickyViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void addStickyView(final VideoContentElement videoContentElement, HybridWebView webView, StickyViewHelperCoordinator coordinator) {
        final AppConfig appConfig = AppConfig.readCachedAppConfig();
        // Stored as an Object in the keys map and cast to String when the player is initialized; a
        // missing config or key returns before anything is added.
        final Object apiKey = appConfig == null ? null : appConfig.getKeys().get("youtube-api-key");
        if (!(activity instanceof FragmentActivity) || apiKey == null) {
            Log.d("Unable to show the sticky video for %s", videoContentElement);
            return;
        }
        // Clears any earlier frame first, so at most one sticky frame and one fragment under the
        // shared tag exist.
        removeStickyView();

        final StickyViewDimensions dimensions = coordinator.calculateDimensionsForStickyView();
        // Example: a 1080 by 608 box with width share 0.5, no height share and aspect ratio 16/9
        // gives width 540 and height 540 / (16/9) = 303.75, rounded to 304. With neither a height
        // share nor a ratio, the box's own height is used.
        final int width = dimensions.thumbnailWidthPercent > 0 ? Math.round(dimensions.width * dimensions.thumbnailWidthPercent) : dimensions.width;
        final int height;
        if (dimensions.thumbnailHeightPercent > 0) {
            height = Math.round(dimensions.height * dimensions.thumbnailHeightPercent);
        } else {
            height = dimensions.aspectRatio > 0 ? Math.round(width / dimensions.aspectRatio) : dimensions.height;
        }

        stickyView = new FrameLayout(activity);
        // The frame needs this id before the transaction, because replace puts the fragment into
        // the view with that id.
        stickyView.setId(StoryDetailActivity.YOUTUBE_STICKY_VIEW_ID);
        stickyView.setBackgroundColor(Color.BLACK);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(stickyView, new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        // commitNow attaches the fragment synchronously, so it exists before initialize below and
        // can be found by tag in removeStickyView.
        final YouTubePlayerSupportFragmentX playerFragment = new YouTubePlayerSupportFragmentX();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(StoryDetailActivity.YOUTUBE_STICKY_VIEW_ID, playerFragment, StoryDetailActivity.YOUTUBE_STICKY_VIEW)
                .commitNow();

        final Button closeButton = new Button(activity);
        closeButton.setText(R.string.sticky_video_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStickyView();
            }
        });
        stickyView.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        playerFragment.initialize((String) apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                // The callback runs on the app's main-thread executor because it touches the
                // player and views.
                Futures.addCallback(videoContentElement.getYoutubeVideoId(), new FutureCallback<Optional<String>>() {
                    @Override
                    public void onSuccess(Optional<String> videoId) {
                        // Without a YouTube id there is nothing to play, so the empty frame is
                        // removed.
                        if (videoId.isPresent()) {
                            player.cueVideo(videoId.get());
                            player.play();
                        } else {
                            removeStickyView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.exception(t, "Unable to find the YouTube id of %s", videoContentElement);
                        removeStickyView();
                    }
                }, BarcelonaApplication.getApplication().getMainThreadExecutor());
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                Log.d("Unable to initialize the sticky YouTube player: %s", result);
                removeStickyView();
            }
        });
    }

    private void removeStickyView() {
        if (stickyView == null) {
            return;
        }
        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
        final androidx.fragment.app.Fragment playerFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(StoryDetailActivity.YOUTUBE_STICKY_VIEW);
        // Skipped while the activity is finishing; commitNowAllowingStateLoss lets the removal run
        // even after state has been saved.
        if (playerFragment != null && !fragmentActivity.isFinishing()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(playerFragment).commitNowAllowingStateLoss();
        }
        ((ViewGroup) stickyView.getParent()).removeView(stickyView);
        // Reset so that a later call, such as a tap on close after a failure callback, returns
        // early.
        stickyView = null;
    }
}
