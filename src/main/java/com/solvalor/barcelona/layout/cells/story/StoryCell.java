/*
 * Binds a story item, either a Gallery or a Content, to a recycled story cell view. The
 * constructor looks up the child views and applies the button tints, the snippet font and a light
 * or dark colour scheme once. Each configure call first clears what an earlier bind left behind,
 * then fills the category label, headline, play icon, share action and gallery preview, in that
 * order. The gallery preview is inflated once per cell and attached again to the image layout on
 * each bind. Taps on it reach an inner Guava EventBus subscriber, which posts them again, paired
 * with the bound content, to the listener set through setOnMediaClickedListener. For small tabloid
 * cells, the cell subscribes to the featured image view's event bus and blurs the loaded bitmap
 * into the blur image view.
 */
package com.solvalor.barcelona.layout.cells.story;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.layout.AbstractViewManager;
import com.solvalor.barcelona.layout.ManagedViewHolder;
import com.solvalor.barcelona.layout.ViewManagerFactory;
import com.solvalor.barcelona.layout.cells.ItemViewType;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewView;
import com.solvalor.barcelona.persistence.model.Category;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.ContentElement;
import com.solvalor.barcelona.persistence.model.Gallery;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentListProvider;
import com.solvalor.barcelona.persistence.model.SunshineGirl;
import com.solvalor.barcelona.persistence.model.TextContentElement;
import com.solvalor.barcelona.persistence.model.VideoContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.sharing.MediaSharingManager;
import com.solvalor.barcelona.util.BarcelonaImageView;
import com.solvalor.barcelona.util.LetterSpacingTextView;
import com.solvalor.barcelona.util.SingleListenerBus;
import com.solvalor.barcelona.util.Util;
import com.solvalor.barcelona.util.VibrantBlurEffect;

import java.util.Locale;

import org.jsoup.parser.Parser;

/**
 * Story cells work differently to the other {@link AbstractViewManager}. Since there can be
 * many variations to the story cell based on information instead of the cell type like the other
 * {@link AbstractViewManager}'s it becomes necessary to abstract out most of the code into a
 * different location. In order to accomplish this the {@link #createViewHolderForItemViewType(ViewGroup, int)}
 * has a case statement based on the {@link ItemViewType} to create the view holder and
 * {@link #configure(Gallery, int, int)} or {@link #configure(Content, int, int)} need to be called to bind
 * the data appropriately to the view. It is strongly recommended to not change these for the story
 * cells and any changes you need to make should be accommodated within the class.
 */
public abstract class StoryCell extends AbstractViewManager {
    /**
     * Carries MediaContentElementClickedOnContentEvent posts from the inner click listener to
     * whichever listener was last passed to setOnMediaClickedListener.
     */
    private SingleListenerBus listenerBus = new SingleListenerBus();
    /**
     * One subscriber per cell, registered on the preview view only when that view is first
     * inflated; its contentWithGallery field is overwritten on every bind, so a tap always reports
     * the item bound at that moment.
     */
    private GalleryPreviewViewClickListener galleryPreviewViewClickListener = new GalleryPreviewViewClickListener();
    private TextView titleView;
    private TextView snippetView;
    private LetterSpacingTextView categoryLabelTextView;
    /**
     * Only its layout params are used: they are copied onto the preview parent, so the preview
     * takes the placeholder's place in the image layout.
     */
    private View galleryViewPlaceholder;
    /**
     * Created lazily by the first addGalleryContent call and reused on every later bind of this
     * cell; it is the first child of galleryPreviewViewParent, which is the inflated root.
     */
    private GalleryPreviewView galleryPreviewView;
    private PercentFrameLayout galleryPreviewViewParent;

    private SharedPreferences sharedPreferences;

    /**
     * Null in layouts without this id; only small tabloid cells use it.
     */
    private ImageView blurImageView;

    /**
     * The featured image view whose event bus this cell subscribed to while it waits for a bitmap;
     * resetViews clears it on every bind.
     */
    private BarcelonaImageView galleryPreviewViewFeaturedMediaImageView;

    public StoryCell(View root) {
        super(root);
        titleView = (TextView) root.findViewById(R.id.headline);
        snippetView = (TextView) root.findViewById(R.id.snippet);
        categoryLabelTextView = (LetterSpacingTextView) root.findViewById(R.id.categoryLabel);
        galleryViewPlaceholder = root.findViewById(R.id.cell_gallery_placeholder);

        blurImageView = (ImageView)root.findViewById(R.id.cell_story_small_blur_image_view);

        ImageView save = (ImageView) root.findViewById(R.id.save);
        ImageView share = (ImageView) root.findViewById(R.id.share);

        // Both tints are read from the property manager when the cell is constructed and are not
        // applied again on later binds.
        Util.setDrawableTint(save.getDrawable(), PropertyManager.sharedInstance().lookUpKey(ColorRef.STORY_CELL_SAVE_BUTTON_TINT));
        Util.setDrawableTint(share.getDrawable(), PropertyManager.sharedInstance().lookUpKey(ColorRef.STORY_CELL_SHARE_BUTTON_TINT));

        // Hide the save button.
        save.setVisibility(View.INVISIBLE);

        // The snippet view is absent from layouts without R.id.snippet, so the snippet font and
        // size are applied only when it exists.
        TextView snippetView = getSnippetView().orNull();

        if (snippetView != null) {
            snippetView.setTypeface(FontRef.CELL_TEXT_SNIPPET.get());
            snippetView.setTextSize(FontSizeRef.CELL_TEXT_SNIPPET.get());
        }

        // The DARK_MODE preference is read only here, so a recycled cell keeps the colour scheme
        // it was created with until a new cell is inflated.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        if (sharedPreferences.getBoolean("DARK_MODE", false)) {
            root.setBackgroundColor(Color.BLACK);
            titleView.setTextColor(Color.WHITE);
        } else {
            titleView.setTextColor(ColorRef.LARGE_CELL_HEADLINE.get());
            root.setBackgroundColor(Color.WHITE);
        }
    }

    public void setOnMediaClickedListener(Object listener) {
        listenerBus.setListener(listener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public LetterSpacingTextView getCategoryLabelTextView() {
        return categoryLabelTextView;
    }

    /**
     * Looks the view up again on every call and returns null when the current layout has no such
     * label.
     */
    public LetterSpacingTextView getNoFeaturedMediaCategoryLabelTextView() {
        LetterSpacingTextView noFeaturedMediaCategoryLabel = null;
        if(getRootView().findViewById(R.id.cell_no_featured_media_category_label) != null) {
            noFeaturedMediaCategoryLabel = (LetterSpacingTextView) getRootView().findViewById(R.id.cell_no_featured_media_category_label);
        }
        return noFeaturedMediaCategoryLabel;
    }

    public Optional<TextView> getSnippetView() {
        return Optional.fromNullable(snippetView);
    }

    /**
     * The order matters: resetViews hides the play icon and detaches the old preview, so
     * updateStoryCellPlayButton and addGalleryContent must run after it to show them again for
     * this gallery.
     */
    public void configure(final Gallery gallery, int itemViewType, int categoryDepth) {
        if (itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal()) {
            showHeaderImage();
        }

        resetViews();

        // categoryDepth selects which component of the main category's path is shown; an absent
        // result leaves the label untouched.
        final Optional<String> categoryPathComponentName = Category.getCategoryPathComponentName(gallery.getMainCategory(), categoryDepth);

        if(categoryPathComponentName.isPresent()){
            // Upper-casing with a fixed locale makes the label's case mapping independent of the
            // device locale.
            categoryLabelTextView.setText(categoryPathComponentName.get().toUpperCase(Locale.CANADA));

            if (Util.paperIsTabloid()) {
                categoryLabelTextView.setBackgroundColor(Util.getCategoryBackgroundColorForContent(gallery));
            }
        }

        titleView.setText(gallery.getHeadline());

        // The share button is looked up on every bind and gets a fresh listener, so the click
        // captures this gallery and not one bound earlier.
        ImageView shareButton = (ImageView) getRootView().findViewById(R.id.share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaSharingManager.getInstance().shareGallery(BarcelonaApplication.getApplication().getApplicationContext(), gallery);
                }
            });
        }
        // The play icon is considered only for large cells on a tabloid paper; all other cells
        // keep it hidden after resetViews.
        updateStoryCellPlayButton(gallery, itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal() && Util.paperIsTabloid());

        // Traced: STORY_CELL_LARGE passes (true, true), STORY_CELL_SMALL passes (false, false),
        // and any other type passes (true, false).
        addGalleryContent(gallery, itemViewType != ItemViewType.STORY_CELL_SMALL.ordinal(), itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal());
    }

    public void configure(final Content content, final int itemViewType, final int categoryDepth) {
        if (itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal()) {
            showHeaderImage();
        }

        resetViews();

        // Same category label logic as the Gallery overload, here using the Content's main
        // category.
        final Optional<String> categoryPathComponentName = Category.getCategoryPathComponentName(content.getMainCategory(), categoryDepth);

        if(categoryPathComponentName.isPresent()){
            categoryLabelTextView.setText(categoryPathComponentName.get().toUpperCase(Locale.CANADA));
            if (Util.paperIsTabloid()) {
                categoryLabelTextView.setBackgroundColor(Util.getCategoryBackgroundColorForContent(content));
            }
        }

        titleView.setText(content.getHeadline());

        // Only the Content overload fills the snippet; a Gallery bind leaves whatever snippet text
        // the view already had.
        updateStoryCellPlayButton(content, itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal() && Util.paperIsTabloid());

        addGalleryContent(content, itemViewType != ItemViewType.STORY_CELL_SMALL.ordinal(), itemViewType == ItemViewType.STORY_CELL_LARGE.ordinal());

        // The snippet comes from the first TextContentElement, or is empty if there is none. The
        // HTML is converted to plain text, any entities left in that text are then unescaped by
        // jsoup, and the line breaks a closing paragraph leaves are dropped.
        if (snippetView != null) {
            Optional<ContentElement> firstTextElementForSnippet = FluentIterable.from(content.getContentElements()).firstMatch(new Predicate<ContentElement>() {
                @Override
                public boolean apply(ContentElement contentElement) {
                    return contentElement instanceof TextContentElement;
                }
            });

            String firstTextElementForSnippetText = firstTextElementForSnippet.transform(new Function<ContentElement, String>() {
                @Override
                public String apply(ContentElement contentElement) {
                    return ((TextContentElement) contentElement).getContent();
                }
            }).or("");

            // Example: "<p>Rain &amp;amp; wind</p>" turns into "Rain &amp; wind" followed by line
            // breaks after fromHtml; jsoup turns that into "Rain & wind", and trim removes the
            // line breaks.
            String txt = Parser.unescapeEntities(Html.fromHtml(firstTextElementForSnippetText).toString(), true).trim();

            snippetView.setText(txt);
        }

        // Unlike the Gallery overload, this one shares through shareIndexContent, and it sets the
        // listener after the snippet is filled.
        ImageView shareButton = (ImageView) getRootView().findViewById(R.id.share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaSharingManager.getInstance().shareIndexContent(BarcelonaApplication.getApplication().getApplicationContext(), content);
                }
            });
        }
    }

    /**
     * isRecommendedCell only reaches configureForMedia, negated; isLargeCell picks the preview's
     * third flag and decides whether to set up the blur.
     */
    private void addGalleryContent(Content contentWithGallery, boolean isRecommendedCell, boolean isLargeCell) {
        // An item with no media is still attached and configured below; only the log entry and the
        // blur reset happen here.
        if (contentWithGallery.getAllMedia().isEmpty()) {
            Log.e("Gallery has no media!");
            // If its a large cell we do not want to set anything to ImageView
            // If we set anything ( Transparent, Color etc ) it will over write
            // the bitmap which is set on the image view.
            if (!isLargeCell && Util.paperIsTabloid() && blurImageView != null) {
                // Clearing the drawable stops a small tabloid cell from keeping the previous
                // item's blurred image.
                blurImageView.setImageDrawable(null);
            }
        }

        ViewGroup imageLayout = (ViewGroup) getRootView().findViewById(R.id.cell_image_layout);
        if (imageLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(getRootView().getContext());
            if (galleryPreviewView == null) {
                // attachToRoot is false, so the inflated parent stays detached until it is added
                // below, after resetViews has detached it on this bind.
                galleryPreviewViewParent = (PercentFrameLayout) inflater.inflate(Util.paperIsTabloid() ? R.layout.gallery_preview_view_tabloid : R.layout.gallery_preview_view, imageLayout, false);
                galleryPreviewView = (GalleryPreviewView)galleryPreviewViewParent.getChildAt(0);
                galleryPreviewView.setMediaClickListener(galleryPreviewViewClickListener);
            }

            // Set on every bind, before any tap can arrive, so click events name the current
            // content.
            galleryPreviewViewClickListener.contentWithGallery = contentWithGallery;

            // This check prevents a second add when the preview is already in the cell, for
            // example if resetViews found nothing to remove.
            if (getRootView().findViewById(R.id.gallery_preview_view) == null) {
                galleryPreviewViewParent.setLayoutParams(galleryViewPlaceholder.getLayoutParams());
                // Index 0 puts the preview first among the image layout's children, so it draws
                // beneath its siblings.
                imageLayout.addView(galleryPreviewViewParent, 0);
            }

            if (isLargeCell && Util.paperIsTabloid()) {
                // Large tabloid cells pass false as the third flag; every other case passes true,
                // and the other arguments match in both branches.
                galleryPreviewView.configureForMedia(contentWithGallery, !isRecommendedCell, false, contentWithGallery instanceof SunshineGirl, true, true);
            } else {
                galleryPreviewView.configureForMedia(contentWithGallery, !isRecommendedCell, true, contentWithGallery instanceof SunshineGirl, true, true);
            }
        }
        // This runs after configureForMedia so that the preview can supply its featured image view
        // to subscribe to.
        if (!isLargeCell && Util.paperIsTabloid()) {
            configureSmallStoryCellBlurImageView();
        }
    }

    /**
     * Assumes the layout has cell_image_layout, and on broadsheet papers also
     * cell_no_featured_media_category_label; it is called only for large cells.
     */
    private void showHeaderImage() {
        ViewGroup imageLayout = (ViewGroup) getRootView().findViewById(R.id.cell_image_layout);
        imageLayout.setVisibility(View.VISIBLE);

        if (Util.paperIsBroadsheet()) {
            getRootView().findViewById(R.id.cell_no_featured_media_category_label).setVisibility(View.GONE);
        }
    }

    /**
     * Only ever makes the icon visible; hiding it is done by resetViews. Example: media holding
     * one image and one video gives a video list of size one, so the icon is shown if the layout
     * has it.
     */
    private void updateStoryCellPlayButton(MediaContentListProvider content, boolean visible) {
        if(!visible){
            return;
        }
        final ImmutableList<MediaContentElement> mediaContentElements = ImmutableList.copyOf(content.getAllMedia());
        final ImmutableList<VideoContentElement> videoContentElements = Util.getContentOfType(mediaContentElements, VideoContentElement.class);
        if(!videoContentElements.isEmpty()) {
            ImageView playIcon = (ImageView) getRootView().findViewById(R.id.story_cell_play_video_icon);;
            if (playIcon != null) {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /** This method is used by small tabloid story cells that have a blur image view attached to them.
     * It subscribes this object to the BarcelonaImageViewEventResourceReady event of
     * galleryPreviewViewFeaturedMediaImageView, whose loaded image is then used for the blur image view.
     */
    private void configureSmallStoryCellBlurImageView() {
        if (blurImageView == null) {
            Log.exception(new IllegalStateException(), "Blur image view was null, you can only apply a blur image background to a tabloid small story cell");
            return;
        }

        if (galleryPreviewView == null) {
            Log.exception(new IllegalStateException(), "Blur image view requires a non-null gallery preview view to provide to work");
            return;
        }

        // Subscribing the cell lets imageViewResourceReady receive the image view's ready event;
        // applyBlurForBlurImageView removes the subscription again.
        Optional<BarcelonaImageView> barcelonaImageViewOptional = galleryPreviewView.getFeaturedImageView();
        if (barcelonaImageViewOptional.isPresent()) {
            galleryPreviewViewFeaturedMediaImageView = barcelonaImageViewOptional.get();
            galleryPreviewViewFeaturedMediaImageView.getEventBus().register(this);
        } else {
            Log.d("Story Cell: Gallery Preview View wasn't able to provide the featured image view, so we are unable " +
                    "to blur the small tabloid index cell image, using the default background");
        }
    }

    /** This method will use BarcelonaImageViewEventResourceReady event to get the resource and which is used
     * to blur the blurImageView
     * @param barcelonaImageViewEventResourceReady BarcelonaImageViewEventResourceReady event
     */
    @Subscribe
    public void imageViewResourceReady(BarcelonaImageView.BarcelonaImageViewEventResourceReady barcelonaImageViewEventResourceReady) {

        // Nothing to blur into without a blur image view.
        if (blurImageView == null)
            return;

        // Only a GlideBitmapDrawable exposes the bitmap to blur; a null or any other drawable is
        // logged, and the cell stays subscribed for a later event.
        GlideDrawable resource = barcelonaImageViewEventResourceReady.getResource();

        if (resource != null && resource instanceof GlideBitmapDrawable) {
            applyBlurForBlurImageView(((GlideBitmapDrawable) resource).getBitmap());
        } else {
            Log.exception(new IllegalStateException(), "BarcelonaImageViewEventResourceReady event was unable to provide a valid GlideBitmapDrawable resource for the blur image view");
        }
    }

    /** This method will blur the blurImageView using the provided bitmap
     * @param bitmap the image
     */
    private void applyBlurForBlurImageView(Bitmap bitmap) {
        /** If for some reason blur fails, fall back to the overlay color composited over the app background. */
        try {
            // On success the background is made transparent, so a fallback colour left by an
            // earlier failed blur does not show around the bitmap.
            Bitmap blurredBitmap = VibrantBlurEffect.doBlur(BarcelonaApplication.getApplication().getApplicationContext(), bitmap);
            blurImageView.setImageBitmap(blurredBitmap);
            blurImageView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Throwable throwable) {
            Log.exception(throwable, "Exception calling doBlur; falling back to color");
            blurImageView.setImageDrawable(null);
            final int baseColor = ColorRef.APP_BACKGROUND.get();
            final int tint = VibrantBlurEffect.OVERLAY_COLOR;
            // The overlay colour's alpha becomes a 0 to 1 weight for compositing over the
            // background colour, one channel at a time.
            final double a = Color.alpha(tint) / 255.0;

            // Example: an overlay with alpha 128 and red 0 over a background with red 255 gives a
            // = 128/255, so r = round(255 × 127/255) = 127.
            final int r = (int) Math.round(Color.red(tint) * a + Color.red(baseColor) * (1.0 - a));
            final int g = (int) Math.round(Color.green(tint) * a + Color.green(baseColor) * (1.0 - a));
            final int b = (int) Math.round(Color.blue(tint) * a + Color.blue(baseColor) * (1.0 - a));
            // Color.rgb makes the result fully opaque, so the composited colour replaces the
            // see-through overlay.
            final int composite = Color.rgb(r, g, b);
            blurImageView.setBackgroundColor(composite);
        }
        /** Unregister the event from ImageView. If this is call we cannot listen to the events anymore */
        if (galleryPreviewViewFeaturedMediaImageView != null) {
            // This runs after the blur or the fallback colour, so each subscription leads to at
            // most one blur of the blur image view.
            galleryPreviewViewFeaturedMediaImageView.getEventBus().unregister(this);
        }
    }

    /**
     * Called at the start of each configure, before anything is bound, so views kept from a
     * previous item do not carry over to the next one.
     */
    private void resetViews() {
        View galleryPreview = getRootView().findViewById(R.id.gallery_preview_view);
        if(galleryPreview != null) {
            ViewGroup parent = (ViewGroup) galleryPreview.getParent();
            // Detaching here lets addGalleryContent attach the same reused preview instance again
            // without adding it twice.
            parent.removeView(galleryPreview);
        }
        // reset to null to ensure that if for any reason the blur image view doesn't set this the same class
        // doesn't listen to image view events that it shouldn't be concerned with.
        galleryPreviewViewFeaturedMediaImageView = null;

        ImageView playButton = (ImageView)getRootView().findViewById(R.id.story_cell_play_video_icon);
        if(playButton != null){
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies whatever text the category label holds when it is called, so the broadsheet label
     * shows the current item's category only if configure has already run.
     */
    public void configureForNoFeaturedMedia(){
        ViewGroup imageLayout = (ViewGroup) getRootView().findViewById(R.id.cell_image_layout);
        imageLayout.setVisibility(View.GONE);

        if(Util.paperIsBroadsheet()) {
            LetterSpacingTextView noFeaturedMediaCategoryLabelTextView = getNoFeaturedMediaCategoryLabelTextView();
            noFeaturedMediaCategoryLabelTextView.setVisibility(View.VISIBLE);
            final CharSequence label = categoryLabelTextView.getText();
            noFeaturedMediaCategoryLabelTextView.setText(label);
        }
    }

    /**
     * itemViewType must be an ordinal of ItemViewType. Values outside the enum's range fail in the
     * values() lookup, and types other than the two story cells throw IllegalArgumentException.
     */
    public static ManagedViewHolder createViewHolderForItemViewType(ViewGroup parent, int itemViewType) {
        ViewManagerFactory factoryForItemViewType;
        switch (ItemViewType.values()[itemViewType]) {
            case STORY_CELL_LARGE:
                // The factory depends on the current paper type, so the same ordinal can inflate a
                // tabloid or a broadsheet layout.
                factoryForItemViewType = LargeStoryCell.getFactoryForCurrentPaperType();
                break;
            case STORY_CELL_SMALL:
                factoryForItemViewType = SmallStoryCell.getFactoryForCurrentPaperType();
                break;
            default:
                throw new IllegalArgumentException("Unsupported itemViewType " + itemViewType);
        }

        // The layout is inflated without being attached, as a RecyclerView-style holder needs, and
        // then wrapped by the factory's own view holder.
        return factoryForItemViewType.inflate(LayoutInflater.from(parent.getContext()), parent, false).createViewHolder();
    }

    /**
     * A non-static inner class, so it can post through the outer cell's listenerBus.
     */
    private class GalleryPreviewViewClickListener {
        Content contentWithGallery;

        @Subscribe
        public void imageTapped(GalleryPreviewView.MediaContentElementClickedEvent event) {
            // Pairs the tapped media element with the content bound when the tap happens, not with
            // the content bound when the listener was registered.
            listenerBus.post(new MediaContentElementClickedOnContentEvent(contentWithGallery, event.getMediaContentElement()));
        }
    }

    /**
     * Delivered to the listener given to setOnMediaClickedListener, so it can tell both which item
     * and which media element were tapped.
     */
    public class MediaContentElementClickedOnContentEvent {
        private final Content content;
        private final MediaContentElement mediaContentElement;

        public MediaContentElementClickedOnContentEvent(Content content, MediaContentElement mediaContentElement) {
            this.content = content;
            this.mediaContentElement = mediaContentElement;
        }

        public Content getContent() {
            return content;
        }

        public MediaContentElement getMediaContentElement() {
            return mediaContentElement;
        }
    }
}
