/*
 * Renders a gallery preview cell from a media list as one of three layouts: a single featured
 * image with a small inset, a four-image grid with an inset, or a collapsed frame holding only the
 * category label. configureForMedia is the public entry point. It first resets every child view
 * through stopAnyImageLoading, then stores the crop and placeholder flags that the later helpers
 * read. It then picks a layout from the counts of videos and images and from the paper type that
 * Util reports. Each shown image gets a click listener that wraps its media element in a
 * MediaContentElementClickedEvent and posts it on the shared listener bus, and
 * getFeaturedImageView exposes whichever view last received the main image.
 */
package com.solvalor.barcelona.layout.cells.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.feed.adapters.MediaClickDispatcher;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentListProvider;
import com.solvalor.barcelona.persistence.model.VideoContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.util.BarcelonaImageView;
import com.solvalor.barcelona.util.BarcelonaImageViewParameters;
import com.solvalor.barcelona.util.SingleListenerBus;
import com.solvalor.barcelona.util.Util;

import java.net.URI;

/**
 * Child views are looked up by id on every call, so the inflated layout must contain every
 * gallery_preview_view id used below; if one is missing, findViewById returns null and the next
 * call on it throws a NullPointerException.
 */
public class GalleryPreviewView extends PercentFrameLayout implements MediaClickDispatcher {

    /**
     * This is the four grid views plus the inset view. A list needs at least this many images
     * before the grid is chosen, and the inset then shows the element at index MAX_GRID_SIZE - 1.
     */
    private static final int MAX_GRID_SIZE = 5;

    /**
     * Stays null until a featured-image or grid layout is configured; the collapse path and the
     * video path with no preview and no images leave it at its previous value.
     */
    private BarcelonaImageView featuredImageView;

    /**
     * The click listeners hold no reference to the outside listener; they post events here, and
     * setMediaClickListener hands that listener to this bus.
     */
    private SingleListenerBus listenerBus = new SingleListenerBus();
    /**
     * Every image-parameter call below reads this field, so it must be set before any feature
     * method runs; configureForMedia sets it right after the reset.
     */
    private boolean northCrop;
    private boolean showPlaceholderOnError;

    public GalleryPreviewView(Context context) {
        super(context);
    }

    @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
    public GalleryPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    public GalleryPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setMediaClickListener(Object listener) {
        listenerBus.setListener(listener);
    }

    /**
     * Layouts are chosen in this order. If there is any video, the first video is featured.
     * Otherwise, five or more images on a non-featured teaser use the grid, except on tabloid
     * papers, which feature the first image. Otherwise the first of one or more images is featured
     * and the rest go to the inset. Example: seven images, not a featured teaser, non-tabloid: the
     * grid shows images 0 to 3 and the inset shows image 4 with 2 more. A null provider or an
     * empty list takes the early-return branch.
     */
    public void configureForMedia(MediaContentListProvider mediaProvider,
                                  boolean isFeaturedTeaser,
                                  boolean isVideoProvider,
                                  boolean cropNorth,
                                  boolean showPlaceholderOnError,
                                  boolean showIndexPlaceholder) {
        // Clears all six image views and hides the grid, inset and play icon first, so nothing
        // from an earlier configuration shows through whichever branch runs next.
        stopAnyImageLoading();

        this.northCrop = cropNorth;
        this.showPlaceholderOnError = showPlaceholderOnError;

        final BarcelonaImageView fullImageView = findViewById(R.id.gallery_preview_view_full_image);
        fullImageView.setBackgroundColor(ColorRef.GALLERY_VIEW_BACKGROUND.get());

        if (mediaProvider == null || mediaProvider.getAllMedia().isEmpty()) {
            // Without media, either show the index placeholder or leave only the category label.
            if (showIndexPlaceholder && Util.paperIsTabloid()) {
                loadIndexPlaceholderImage();
            } else {
                collapseAllButCategoryLabel();
            }
            return;
        }

        // The list is copied once so that the video filter and the image filter read the same
        // snapshot; elements that are neither type are dropped by both filters and never shown.
        ImmutableList<MediaContentElement> mediaContentElements = ImmutableList.copyOf(mediaProvider.getAllMedia());
        ImmutableList<VideoContentElement> videoContentElements = Util.getContentOfType(mediaContentElements, VideoContentElement.class);
        ImmutableList<ImageContentElement> imageContentElements = Util.getContentOfType(mediaContentElements, ImageContentElement.class);

        // Only the first video is used and any further videos are ignored, while all images still
        // reach the inset.
        if (!videoContentElements.isEmpty()) {
            VideoContentElement featuredVideo = videoContentElements.get(0);
            featureVideoWithImages(featuredVideo, imageContentElements, isFeaturedTeaser, isVideoProvider);

        } else if (imageContentElements.size() >= MAX_GRID_SIZE && !isFeaturedTeaser) {
            // Tabloid papers never use the grid; they take the same single-image path as the
            // branch below.
            if (Util.paperIsTabloid()) {
                ImageContentElement featuredImage = imageContentElements.get(0);
                // The featured image should be removed from the inset images.
                ImmutableList<ImageContentElement> filteredImages = removeFeaturedImageFromFeaturedImages(imageContentElements, featuredImage);
                featureSingleImageWithNoGrid(featuredImage.getUrl(),
                        Optional.fromNullable(featuredImage),
                        Optional.fromNullable(filteredImages),
                        isFeaturedTeaser);
            } else {
                featureImagesWithGrid(imageContentElements);
                // In grid mode the full image view is made INVISIBLE rather than GONE, so it keeps
                // its place in the layout; its content was already cleared by stopAnyImageLoading.
                fullImageView.setVisibility(INVISIBLE);
            }
        } else if (!imageContentElements.isEmpty()) {
            // Reached with one to four images, or with five or more on a featured teaser. With
            // three images, the first is featured and the other two go to the inset.
            ImageContentElement featuredImage = imageContentElements.get(0);
            // The featured image should be removed from the inset images.
            ImmutableList<ImageContentElement> filteredImages = removeFeaturedImageFromFeaturedImages(imageContentElements, featuredImage);
            featureSingleImageWithNoGrid(featuredImage.getUrl(),
                    Optional.fromNullable(featuredImage),
                    Optional.fromNullable(filteredImages),
                    isFeaturedTeaser);
        }
    }

    /**
     * Passes absent media and image lists, so no click listener is attached and
     * updateInsetImageForMedia hides the inset; the URI is fixed text handed to the image view.
     */
    private void loadIndexPlaceholderImage() {
        // Currently, it will load the default image.
        featureSingleImageWithNoGrid(URI.create("www.example.com"),
                Optional.absent(),
                Optional.absent(),
                false);
    }

    /**
     * The inset here gets the full, unfiltered image list, because the featured slot holds the
     * video or its preview rather than an image.
     */
    private void featureVideoWithImages(VideoContentElement featuredVideo, ImmutableList<ImageContentElement> imageContentElements, boolean isFeaturedTeaser, boolean isVideoProvider) {
        // Clicking the preview dispatches the video element, not an image.
        if (featuredVideo.getRemoteImage().isPresent()) {
            // Load the video's preview image directly.
            featureSingleImageWithNoGrid(featuredVideo.getRemoteImage().get().getUrl(),
                    Optional.fromNullable(featuredVideo),
                    Optional.fromNullable(imageContentElements),
                    isFeaturedTeaser);
        } else {
            // With no preview but at least one image, the first image fills the full view but a
            // click still dispatches the video. That same image also appears in the inset, since
            // the list is not filtered here.
            if (!imageContentElements.isEmpty()) {
                featureSingleImageWithNoGrid(imageContentElements.get(0).getUrl(),
                        Optional.fromNullable(featuredVideo),
                        Optional.fromNullable(imageContentElements),
                        isFeaturedTeaser);
            }

            // Hides the grid again so that it is also hidden when the image list is empty and
            // featureSingleImageWithNoGrid was skipped.
            showGridImages(false);

            // Set the video click listener on the full image even when there is no featured image.
            final BarcelonaImageView fullImageView = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_full_image);
            // Replaces any listener attached just above with one for the same video, and also
            // covers the case where no image was loaded at all.
            fullImageView.setOnClickListener(new MediaContentElementClickListener(featuredVideo));
        }

        // In the branches that called featureSingleImageWithNoGrid, this sets the same inset a
        // second time; in the branch with no images, it is the call that hides the inset
        // container.
        updateInsetImageForMedia(Optional.fromNullable(imageContentElements), isFeaturedTeaser);
        // The play icon's visibility follows the caller's isVideoProvider flag, not whether a
        // video was found; the icon drawable depends only on isFeaturedTeaser.
        findViewById(R.id.gallery_preview_view_play_video_icon_container).setVisibility(isVideoProvider ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) findViewById(R.id.gallery_preview_view_play_video_icon)).setImageResource(isFeaturedTeaser ? R.drawable.ic_play_button : R.drawable.btn_play);
    }

    /**
     * Shared path for single-image layouts: it hides the grid, loads imageUri into the full view
     * with a center crop, and hands the inset to updateInsetImageForMedia. The click listener is
     * attached only when a media element is present, so an absent element leaves any earlier
     * listener in place.
     */
    private void featureSingleImageWithNoGrid(URI imageUri, final Optional<MediaContentElement> mediaElement, Optional<ImmutableList<ImageContentElement>> imageContentElements, boolean isFeaturedTeaser) {
        showGridImages(false);

        final BarcelonaImageView fullImageView = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_full_image);
        fullImageView.setVisibility(View.VISIBLE);
        fullImageView.setShowPlaceholderOnError(showPlaceholderOnError);
        // The last argument reuses the northCrop field that configureForMedia stored.
        fullImageView.setParameters(new BarcelonaImageViewParameters(imageUri, true, false, BarcelonaImageViewParameters.Crop.CENTER_CROP, northCrop));
        if (mediaElement.isPresent()) {
            fullImageView.setOnClickListener(new MediaContentElementClickListener(mediaElement.get()));
        }
        // Schedules a new measure and layout pass after the visibility and parameters change.
        fullImageView.requestLayout();

        updateInsetImageForMedia(imageContentElements, isFeaturedTeaser);
        // This is the view that getFeaturedImageView returns.
        featuredImageView = fullImageView;
    }

    /**
     * An absent or empty list hides the inset container together with its more text and borders.
     */
    private void updateInsetImageForMedia(Optional<ImmutableList<ImageContentElement>> imageContentElements, boolean isFeaturedTeaser) {
        // The inset shows the first remaining image. Its hidden count excludes that image. For
        // example, 3 images with the first one featured leaves 2, so the inset shows one of them
        // and "more" with 1.
        if (imageContentElements.isPresent() && imageContentElements.get().size() > 0) {
            showInsetImage(imageContentElements.get().get(0).getUrl(),
                    imageContentElements.get().get(0),
                    imageContentElements.get().size() - 1,
                    isFeaturedTeaser, northCrop);
        } else {
            showInsetImageContainer(false);
        }
    }

    /**
     * Fills the four grid views with images 0 to 3 in order and puts image 4 in the inset; images
     * from index 5 onward are only counted, never shown.
     */
    private void featureImagesWithGrid(ImmutableList<ImageContentElement> imageContentElements) {
        // Guards direct callers; configureForMedia only calls this after checking the same bound.
        if (imageContentElements.size() < MAX_GRID_SIZE) {
            throw new RuntimeException("Must have at least " + MAX_GRID_SIZE + " images to display grid.");
        }

        showGridImages(true);

        BarcelonaImageView imageView1 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_1);
        BarcelonaImageView imageView2 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_2);
        BarcelonaImageView imageView3 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_3);
        BarcelonaImageView imageView4 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_4);

        ImmutableList<BarcelonaImageView> imageViews = new ImmutableList.Builder<BarcelonaImageView>()
                .add(imageView1)
                .add(imageView2)
                .add(imageView3)
                .add(imageView4)
                .build();

        for (int i = 0; i < imageViews.size(); ++i) {
            final BarcelonaImageView imageView = imageViews.get(i);
            final ImageContentElement contentElement = imageContentElements.get(i);
            imageView.setShowPlaceholderOnError(showPlaceholderOnError);
            imageView.setParameters(new BarcelonaImageViewParameters(contentElement.getUrl(), true, false, BarcelonaImageViewParameters.Crop.CENTER_CROP, northCrop));
            imageView.setOnClickListener(new MediaContentElementClickListener(contentElement));
        }

        // The hidden count is whatever lies beyond the five images shown: 5 images give 0, which
        // hides the more text, and 8 images give 3.
        showInsetImage(imageContentElements.get(MAX_GRID_SIZE - 1).getUrl(),
                imageContentElements.get(MAX_GRID_SIZE - 1),
                imageContentElements.size() - MAX_GRID_SIZE,
                false, northCrop);

        // In grid mode the first grid cell is reported as the featured view.
        featuredImageView = imageView1;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the grid and separators keep their space in the percent
     * layout.
     */
    private void showGridImages(boolean show) {
        findViewById(R.id.gallery_preview_view_multi_image_view_container).setVisibility(show ? VISIBLE : INVISIBLE);
        findViewById(R.id.gallery_preview_view_separators_container).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets these child views to GONE so they take no space, unlike the INVISIBLE used elsewhere; a
     * later configuration sets each of them visible or invisible again.
     */
    private void collapseAllButCategoryLabel() {
        final View[] viewsToCollapse = {
                findViewById(R.id.gallery_preview_view_multi_image_view_container),
                findViewById(R.id.gallery_preview_view_separators_container),
                findViewById(R.id.gallery_preview_view_full_image),
                findViewById(R.id.gallery_preview_view_more_borders_container),
                findViewById(R.id.gallery_preview_view_play_video_icon_container),
                findViewById(R.id.gallery_preview_view_more_text_container),
                findViewById(R.id.gallery_preview_view_inset_image_container),
        };

        for (View v : viewsToCollapse) {
            v.setVisibility(GONE);
        }

        // Fill the frame layout with the category text view.
        final View categoryTextView = findViewById(R.id.gallery_preview_view_category_text_view);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        final int lateralMargin = (int) getResources().getDimension(R.dimen.barcelona_story_detail_category_margin_when_no_featured_media);
        // Replaces this view's own layout params so that its height wraps the label instead of
        // keeping its earlier size.
        this.setLayoutParams(new PercentFrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final PercentFrameLayout.LayoutParams percentFrameLayoutParams = (PercentFrameLayout.LayoutParams) categoryTextView.getLayoutParams();
        // The same margin goes on all four sides; the params object is changed in place and then
        // set back on the view so the change takes effect.
        percentFrameLayoutParams.setMargins(lateralMargin, lateralMargin, lateralMargin, lateralMargin);
        categoryTextView.setLayoutParams(percentFrameLayoutParams);
    }

    /**
     * Loads url into the inset view and, when hiddenImageCount is above zero, fills the more text
     * with that count. The more-text container is shown only for a positive count, so with zero
     * the inset image appears alone.
     */
    private void showInsetImage(URI url, MediaContentElement mediaElement, int hiddenImageCount, boolean isFeaturedTeaser, boolean cropNorth) {
        showInsetImageContainer(true);

        final BarcelonaImageView inset = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_5);
        inset.setShowPlaceholderOnError(showPlaceholderOnError);
        inset.setParameters(new BarcelonaImageViewParameters(url, true, false, BarcelonaImageViewParameters.Crop.CENTER_CROP, cropNorth));
        inset.setOnClickListener(new MediaContentElementClickListener(mediaElement));

        if (hiddenImageCount > 0) {
            final TextView moreText = (TextView) findViewById(R.id.gallery_preview_view_more_text);
            final ImageView moreTextPlusSignImageView = (ImageView) findViewById(R.id.gallery_preview_view_more_image);
            String moreTextString = null;
            // Featured teasers always use the with-plus string, and only Post papers give it the
            // italic font.
            if (isFeaturedTeaser) {
                final String moreWithPlusText = getContext().getString(R.string.galleryViewMoreWithPlusStringFormat, String.valueOf(hiddenImageCount));
                if (Util.paperIsPost()) {
                    moreText.setTypeface(PropertyManager.sharedInstance().lookUpKey(FontRef.GALLERY_VIEW_MORE_WITHOUT_PLUS_FONT), Typeface.ITALIC);
                } else {
                    moreText.setTypeface(null, Typeface.NORMAL);
                }
                moreTextString = moreWithPlusText;
            } else {
                // The format is found by resource name at runtime, so the name stored in the
                // property manager decides which string resource in the application package
                // formats the count.
                final String stringFormatKey = PropertyManager.sharedInstance().lookUpKey(StringRef.GALLERY_MORE_TEXT_STRING_FORMAT_KEY);
                // Allow app-specific string reference to override
                String packageName = BarcelonaApplication.getApplication().getApplicationContext().getPackageName();
                int stringFormatRef = getContext().getResources().getIdentifier(stringFormatKey, "string", packageName);
                final String formattedMoreText = getContext().getString(stringFormatRef, String.valueOf(hiddenImageCount));
                // Only the without-plus format gets the italic font and the separate plus-sign
                // image.
                if (stringFormatRef == R.string.galleryViewMoreWithoutPlusStringFormat) {
                    moreText.setTypeface(PropertyManager.sharedInstance().lookUpKey(FontRef.GALLERY_VIEW_MORE_WITHOUT_PLUS_FONT), Typeface.ITALIC);
                    moreTextPlusSignImageView.setVisibility(View.VISIBLE);
                } else {
                    moreText.setTypeface(null, Typeface.NORMAL);
                }
                moreTextString = formattedMoreText;
            }
            moreText.setText(moreTextString);

            // Resizing happens only when there is a count to show, and the method below further
            // limits it to featured teasers.
            if (Util.paperIsTabloid()) {
                updateInsetContainersDimensionForTabloid(isFeaturedTeaser);
            }
        }
        // Runs after showInsetImageContainer made this container visible, so a zero count hides it
        // again.
        findViewById(R.id.gallery_preview_view_more_text_container).setVisibility(hiddenImageCount > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets the inset image and its tabloid text frame to one third of this layout's width and
     * height.
     */
    private void updateInsetContainersDimensionForTabloid(boolean isFeaturedTeaser) {
        if (!isFeaturedTeaser) {
            return;
        }

        final BarcelonaImageView insetImageView = findViewById(R.id.gallery_preview_view_image_5);
        final LinearLayout insetTextContainerFrame = findViewById(R.id.gallery_preview_view_tabloid_more_text_container_frame);

        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) insetImageView.getLayoutParams();
        PercentFrameLayout.LayoutParams textContainerLayoutParams = (PercentFrameLayout.LayoutParams) insetTextContainerFrame.getLayoutParams();

        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        PercentLayoutHelper.PercentLayoutInfo containerPercentLayoutInfo = textContainerLayoutParams.getPercentLayoutInfo();

        percentLayoutInfo.widthPercent = 0.33f;
        percentLayoutInfo.heightPercent = 0.33f;
        containerPercentLayoutInfo.widthPercent = 0.33f;
        containerPercentLayoutInfo.heightPercent = 0.33f;

        // The percent values are edited in place on the existing layout params, which does not
        // start a layout pass by itself, so both views request one.
        insetImageView.requestLayout();
        insetTextContainerFrame.requestLayout();
    }

    /**
     * Shows or hides the inset image and its more-text container together, and also the borders on
     * non-tabloid papers.
     */
    private void showInsetImageContainer(boolean show) {
        View moreTextContainer = findViewById(R.id.gallery_preview_view_more_text_container);
        View insetImageContainer = findViewById(R.id.gallery_preview_view_inset_image_container);
        View moreBordersContainer = findViewById(R.id.gallery_preview_view_more_borders_container);

        moreTextContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        insetImageContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        if (Util.paperIsTabloid()) {
            // Tabloid papers never show the inset borders.
            moreBordersContainer.setVisibility(INVISIBLE);
        } else {
            moreBordersContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * With an absent element only the visibility changes, and any existing click listener stays.
     */
    private void showVideoContainer(boolean show, Optional<VideoContentElement> element) {
        View videoViewContainer = findViewById(R.id.gallery_preview_view_play_video_icon_container);
        videoViewContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        if (element.isPresent()) {
            videoViewContainer.setOnClickListener(new MediaContentElementClickListener(element.get()));
        }
    }

    /**
     * clearImage is called on all six views, whichever of them the previous layout used.
     */
    private void stopAnyImageLoading() {
        showGridImages(false);
        showInsetImageContainer(false);
        showVideoContainer(false, Optional.absent());

        BarcelonaImageView imageView = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_full_image);
        BarcelonaImageView imageView1 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_1);
        BarcelonaImageView imageView2 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_2);
        BarcelonaImageView imageView3 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_3);
        BarcelonaImageView imageView4 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_4);
        BarcelonaImageView imageView5 = (BarcelonaImageView) findViewById(R.id.gallery_preview_view_image_5);

        imageView.clearImage();
        imageView1.clearImage();
        imageView2.clearImage();
        imageView3.clearImage();
        imageView4.clearImage();
        imageView5.clearImage();
    }

    /**
     * Posted on the bus for every click; it carries the element that the clicked view was set up
     * with.
     */
    public static class MediaContentElementClickedEvent {
        private final MediaContentElement mediaContentElement;

        public MediaContentElementClickedEvent(MediaContentElement mediaContentElement) {
            this.mediaContentElement = mediaContentElement;
        }

        public MediaContentElement getMediaContentElement() {
            return mediaContentElement;
        }
    }

    /**
     * Non-static so that onClick can reach the enclosing view's listenerBus; each instance is
     * bound to one element when it is created.
     */
    private class MediaContentElementClickListener implements View.OnClickListener {
        private final MediaContentElement mediaContentElement;

        public MediaContentElementClickListener(MediaContentElement mediaContentElement) {
            this.mediaContentElement = mediaContentElement;
        }

        @Override
        public void onClick(View v) {
            listenerBus.post(new MediaContentElementClickedEvent(mediaContentElement));
        }
    }

    /**
     * Absent until the first image or grid layout has been configured.
     */
    public Optional<BarcelonaImageView> getFeaturedImageView() {
        return Optional.fromNullable(featuredImageView);
    }

    /**
     * Filters by reference, not by equals: only elements that are the same instance as
     * featuredImage are dropped, so an equal copy elsewhere in the list stays in the inset. The
     * remaining elements keep their order.
     */
    private ImmutableList<ImageContentElement> removeFeaturedImageFromFeaturedImages(ImmutableList<ImageContentElement> imageContentElements, ImageContentElement featuredImage) {
        return FluentIterable.from(imageContentElements)
                             .filter(new Predicate<ImageContentElement>() {
                                 @Override
                                 public boolean apply(ImageContentElement input) {
                                     return input != featuredImage;
                                 }
                             })
                             .toList();
    }
}
