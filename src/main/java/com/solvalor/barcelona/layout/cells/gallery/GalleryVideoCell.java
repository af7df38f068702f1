/*
 * Binds a video content element to a recycled gallery list cell, showing a YouTube thumbnail and a
 * caption from the element's title. configure stores the element, then, if the cached app config
 * holds a YouTube key, starts thumbnail view initialization; on success it swaps in the new loader
 * and waits for the element's video id to resolve asynchronously. A resolved id loads the
 * thumbnail and hides the placeholder, while a missing id, a failed lookup or a failed
 * initialization shows the placeholder. The stored element is shared state that lets late
 * callbacks detect that the cell has since been rebound to other content.
 */
package com.solvalor.barcelona.layout.cells.gallery;

import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.layout.AbstractViewManager;
import com.solvalor.barcelona.layout.AbstractViewManagerFactory;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.VideoContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;

public class GalleryVideoCell extends AbstractViewManager {

    /**
     * Pairs this cell class with the cell_gallery_video layout; the constructor expects the ids it
     * looks up to be present in the item view it receives.
     */
    public static final AbstractViewManagerFactory<GalleryVideoCell> CELL_FACTORY = new AbstractViewManagerFactory<>(GalleryVideoCell.class, R.layout.cell_gallery_video);

    private TextView captionTextView;
    private View youTubeThumbnailPlaceholderView;
    /**
     * Null until the first successful initialization; afterwards it holds the loader the video-id
     * callback uses to load the thumbnail.
     */
    private YouTubeThumbnailLoader youTubeThumbnailLoader;
    private YouTubeThumbnailView youTubeThumbnailView;
    /**
     * The element most recently passed to configure, compared by identity in the callbacks to drop
     * results that belong to an earlier binding.
     */
    private VideoContentElement contentElement;

    public GalleryVideoCell(View itemView) {
        super(itemView);
        captionTextView = (TextView) itemView.findViewById(R.id.cell_gallery_video_youTube_thumbnail_caption_text_view);
        youTubeThumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.cell_gallery_video_youTube_thumbnail);
        youTubeThumbnailPlaceholderView = itemView.findViewById(R.id.cell_gallery_video_youTube_thumbnail_placeholder);
    }

    public void configure(final VideoContentElement contentElement) {
        // Stored before initialization starts so any callback that arrives later compares against
        // this element, not an earlier one.
        this.contentElement = contentElement;

        AppConfig appConfig = AppConfig.readCachedAppConfig();

        // Without the key no initialization happens, so this call leaves the thumbnail and
        // placeholder visibility as they were.
        if (appConfig.getKeys().containsKey("youtube-api-key")) {
            youTubeThumbnailView.initialize((String) appConfig.getKeys().get("youtube-api-key"), new YouTubeThumbnailView.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {

                    // The loader is kept on the cell so the asynchronous video-id callback below
                    // can use it once the id resolves; the one an earlier configure made is
                    // released.
                    if (GalleryVideoCell.this.youTubeThumbnailLoader != null) {
                        GalleryVideoCell.this.youTubeThumbnailLoader.release();
                    }
                    GalleryVideoCell.this.youTubeThumbnailLoader = youTubeThumbnailLoader;

                    // The video id arrives asynchronously; a missing id or a failed lookup both
                    // fall back to the placeholder view. A cell configured for another element
                    // meanwhile ignores the result.
                    ListenableFuture<Optional<String>> videoFuture = contentElement.getYoutubeVideoId();

                    Futures.addCallback(videoFuture, new FutureCallback<Optional<String>>() {
                        @Override
                        public void onSuccess(Optional<String> videoIdOptional) {
                            // For example, if the cell is bound to element A and then to B before
                            // A's id resolves, A's callback sees the stored B, which is not its
                            // captured A, and returns without touching the views.
                            if (GalleryVideoCell.this.contentElement != contentElement) {
                                return;
                            }
                            if (videoIdOptional.isPresent()) {
                                // The placeholder is hidden before the loader is given the id, and
                                // this is the only path that hides it.
                                youTubeThumbnailPlaceholderView.setVisibility(View.GONE);
                                GalleryVideoCell.this.youTubeThumbnailLoader.setVideo(videoIdOptional.get());
                            } else {
                                showYouTubeThumbnailPlaceholder();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (GalleryVideoCell.this.contentElement != contentElement) {
                                return;
                            }
                            showYouTubeThumbnailPlaceholder();
                        }
                    });
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    // No loader is stored on this path, so a loader kept from an earlier
                    // successful initialization stays on the cell.
                    showYouTubeThumbnailPlaceholder();
                }
            });
        }

        Optional<String> title = contentElement.getTitle();

        // Only a present, non-empty title reaches configureCaption.
        if (title.isPresent() && !title.get().isEmpty()) {
            configureCaption(title.get());
        }
        // orNull turns an absent title into null, so both an absent title and Optional.of("") hide
        // the caption, and any non-empty title sets the same text, colour and visibility again.
        if (Strings.isNullOrEmpty(title.orNull())) {
            captionTextView.setVisibility(View.GONE);
        } else {
            captionTextView.setText(title.get());
            captionTextView.setTextColor(ColorRef.GALLERY_VIEW_CAPTION.get());
            captionTextView.setVisibility(View.VISIBLE);
        }
    }

    private void configureCaption(String caption) {
        captionTextView.setText(caption);
        captionTextView.setTextColor(ColorRef.GALLERY_VIEW_CAPTION.get());
        captionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the placeholder visible; hiding it happens solely when a video id resolves for
     * the current element.
     */
    private void showYouTubeThumbnailPlaceholder() {
        youTubeThumbnailPlaceholderView.setVisibility(View.VISIBLE);
    }
}
