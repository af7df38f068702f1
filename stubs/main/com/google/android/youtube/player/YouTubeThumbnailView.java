/*
 * Stand-in for the YouTube Android Player API (not on Maven Central). No YouTube service runs
 * here: initialize succeeds for any non-empty key, and a video's "thumbnail" is a plain dark
 * placeholder with the loaded video id as the view's content description.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public void initialize(final String developerKey, final OnInitializedListener listener) {
        // Reported on a later main-thread turn, as the service connection would be.
        post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    // Null or empty keys fail with this fixed reason; the real view gets its
                    // result from the YouTube service.
                    listener.onInitializationFailure(YouTubeThumbnailView.this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
                } else {
                    listener.onInitializationSuccess(YouTubeThumbnailView.this, new Loader());
                }
            }
        });
    }

    private class Loader implements YouTubeThumbnailLoader {
        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setVideo(final String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    // Nothing is fetched, so onThumbnailError never fires here.
                    setImageDrawable(new ColorDrawable(Color.DKGRAY));
                    setContentDescription(videoId);
                    if (listener != null) {
                        listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                    }
                }
            });
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
