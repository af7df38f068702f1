/*
 * Builds the native Android views that a HybridWebView embeds in a story detail page: gallery
 * previews, bylines, ads, related-topic buttons, YouTube thumbnails and an inline font-size
 * picker. Each public builder makes a random holder name and formats an HTML div that carries it
 * in data-msd-native-view-holder-name. It then inflates a view and styles it from ColorRef,
 * FontRef and FontSizeRef values. It returns the name, view and HTML together in a NativeView
 * sized by the native view. When the inflater is null, every inflating builder still returns a
 * NativeView, but its view is null. The two YouTube builders share one routine that loads the
 * thumbnail asynchronously, records loaders in the caller's list and falls back to an error
 * caption, and NativeViewManager holds no fields, so calls share no state.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.activities.IndexFragmentWrapperActivity;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.feed.adapters.MediaClickDispatcher;
import com.solvalor.barcelona.layout.StickyViewHelper;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewView;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewViewNativeViewFactory;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewViewNativeViewProvider;
import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.persistence.model.Author;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentListProvider;
import com.solvalor.barcelona.persistence.model.StoryTag;
import com.solvalor.barcelona.persistence.model.SunshineGirl;
import com.solvalor.barcelona.persistence.model.VideoContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.IntegerRef;
import com.solvalor.barcelona.util.BarcelonaImageView;
import com.solvalor.barcelona.util.FontSizeChanger;
import com.solvalor.barcelona.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Provider of native view relating to the Story Detail view.
 */

public class NativeViewManager {

    /**
     * Constructs a new {@link NativeView} from the provided cell gallery content for a given html view.
     *
     * @param galleryContentContainer
     *      cell gallery content container
     * @param position
     *      position of the cell item
     * @param webView
     *      the {@link HybridWebView} to which the returned view will be added.
     * @return a newly constructed {@link NativeView} from the provided cell gallery content
     */
    public static GalleryPreviewNativeViewWithMediaClickDispatcher cellGalleryPreviewNativeView(final StoryDetailContent galleryContentContainer, final int position, final HybridWebView webView) {
        // A fresh random UUID per call gives every placeholder its own name, so several gallery
        // cells in one page each pair with their own view.
        final String holderName = UUID.randomUUID().toString();
        // A null Locale makes String.format apply no localization; the div marks the spot in the
        // page's HTML that the native view is tied to through the same holder name.
        String holderHTML = String.format((Locale) null,
                "<div data-msd-native-view-holder-name=\"%s\"></div>", holderName);

        ViewGroup galleryPreviewContainer = null;
        GalleryPreviewView galleryPreviewView = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            // A new factory is built for each call from the web view; its provider, not this
            // class, inflates and lays out the gallery cell.
            final GalleryPreviewViewNativeViewFactory galleryPreviewViewNativeViewFactory = new GalleryPreviewViewNativeViewFactory(webView);
            final GalleryPreviewViewNativeViewProvider galleryPreviewViewNativeViewProvider = galleryPreviewViewNativeViewFactory.getGalleryPreviewViewNativeViewProvider(galleryContentContainer);
            // The media list comes from the container's own content, and category styling is
            // applied afterwards using the cell's position.
            galleryPreviewViewNativeViewProvider.configureGalleryPreviewForMediaContentListProvider(galleryContentContainer.getContent());

            galleryPreviewViewNativeViewProvider.applyStoryCategoryStyling(galleryContentContainer, position);

            galleryPreviewView = galleryPreviewViewNativeViewProvider.getGalleryPreviewView();

            galleryPreviewContainer = galleryPreviewViewNativeViewProvider.getGalleryPreviewContainer();

        }

        // When the inflater is null, galleryPreviewContainer and galleryPreviewView stay null and are
        // still wrapped, so callers receive a NativeView with no view and a null dispatcher.
        NativeView nativeView =  new NativeView(holderName, galleryPreviewContainer, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
        // The GalleryPreviewView is passed as the MediaClickDispatcher, so the caller can wire
        // media clicks straight to the preview it got back.
        return new GalleryPreviewNativeViewWithMediaClickDispatcher(nativeView, galleryPreviewView);
    }

    /**
     * Image carousel preview to append to the content.
     */
    public static GalleryPreviewNativeViewWithMediaClickDispatcher mediaContentListProviderNativeView(final MediaContentListProvider provider, final HybridWebView webView, final StoryDetailContent storyDetailContent) {
        final String holderName = UUID.randomUUID().toString();
        // Unlike the cell gallery holder, this div carries the gallery-chunk class.
        String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\" class=\"gallery-chunk\"></div>", holderName);
        LinearLayout cell = null;
        GalleryPreviewView galleryPreviewView = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            // Tabloid papers get their own cell layout; both layouts must hold the view ids looked
            // up below, or the casts and lookups fail.
            final int resource = Util.paperIsTabloid() ? R.layout.cell_story_detail_embedded_image_media_tabloid : R.layout.cell_story_detail_embedded_image_media;
            // The web view supplies layout params for inflation, but attachToRoot is false, so the
            // cell is returned detached and is placed through the NativeView.
            cell = (LinearLayout) layoutInflater.inflate(resource, webView, false);
            PercentFrameLayout galleryPreviewContainer = (PercentFrameLayout) cell.findViewById(R.id.cell_story_detail_embedded_image_media_gallery_preview_view);
            // The preview is taken as the first child of the percent layout, and the configure
            // step casts its layout params to PercentFrameLayout params.
            galleryPreviewView = (GalleryPreviewView) galleryPreviewContainer.getChildAt(0);
            configureGalleryPreviewForMediaContentListProvider(galleryPreviewView, provider, storyDetailContent);
        } else {
            Log.d("Unable to inflate embedded gallery preview due to a null inflater. Content may not render as expected");
        }

        // A caption is set up only for exactly one media item, which also guarantees that get(0)
        // inside configureImageCaptionTextView finds an element. With zero or several items the
        // caption view keeps whatever state the layout gives it.
        if (cell != null && provider.getAllMedia().size() == 1) {
            final TextView mediaCaption = (TextView) cell.findViewById(R.id.cell_story_detail_embedded_image_media_caption_text_view);
            configureImageCaptionTextView(provider, mediaCaption);
        }

        // cell is null when inflation was skipped, and the NativeView then carries no view.
        NativeView nativeView = new NativeView(holderName, cell, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);

        return new GalleryPreviewNativeViewWithMediaClickDispatcher(nativeView, galleryPreviewView);
    }

    /**
     * Produces a byline view to append to the content.
     *
     * @param storyDetailContent content element to carry into the produced view
     * @param webView            the {@link HybridWebView} to which the returned view will be added.
     * @return a byline appropriate for the provided content element
     */
    public static NativeView storyDetailBylineNativeView(final StoryDetailContent storyDetailContent, final HybridWebView webView) {
        final Content content = storyDetailContent.getContent();

        final String holderName = UUID.randomUUID().toString();
        String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\"></div>", holderName);
        ViewGroup byline = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            // Inflated detached against the web view, as in the other builders.
            byline = (ViewGroup) layoutInflater.inflate(R.layout.cell_story_detail_byline, webView, false);

            TextView headline = (TextView) byline.findViewById(R.id.cell_story_detail_byline_title_textview);
            BarcelonaImageView imageView = (BarcelonaImageView) byline.findViewById(R.id.cell_story_detail_byline_author_imageview);
            // Authors and the timestamp are appended to this inner container, which sits inside
            // the byline RelativeLayout that removeAuthorImageFromBylineLayout re-anchors.
            LinearLayout bylineInfoLayout = (LinearLayout) ((RelativeLayout) byline.findViewById(R.id.cell_story_detail_byline_layout)).findViewById(R.id.cell_story_detail_byline_layout_container);

            headline.setText(content.getHeadline());

            // Dark mode is read from the app's default shared preferences; a missing DARK_MODE key
            // counts as off and keeps the themed headline color.
            SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
            if(pref.getBoolean("DARK_MODE",false)){
                headline.setTextColor(Color.WHITE);
            }else{
                headline.setTextColor(ColorRef.STORY_DETAIL_HEADLINE.get());
            }

            headline.setTypeface(FontRef.STORY_DETAIL_HEADLINE.get());
            headline.setTextSize(FontSizeRef.STORY_DETAIL_HEADLINE.get());

            // Both branches drop the author image; a SunshineGirl byline keeps only the headline,
            // with no author names or timestamp.
            if (content instanceof SunshineGirl) {
                removeAuthorImageFromBylineLayout(byline);

            } else {
                removeAuthorImageFromBylineLayout(byline);

                // One TextView per author, added in list order; an empty author list adds nothing,
                // and the timestamp, if any, becomes the first entry in the container.
                for (Author author : content.getAuthors()) {
                    TextView authorNameWidget = generateAuthorTextViewForName(author.getName());
                    bylineInfoLayout.addView(authorNameWidget);
                }
                // Without a modified date no timestamp view is added at all.
                if (content.getModifiedOn().isPresent()) {
                    // Render the time stamp of the content.

                    String dateFormat = buildDateFormatPattern(content.getModifiedOn().get());

                    // Locale.CANADA matches the locale buildDateFormatPattern uses to test the
                    // short month name, so the pattern choice and the printed month agree.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat).withLocale(Locale.CANADA);
                    // Built on the application context rather than the web view's, like the author
                    // name views.
                    TextView timeStampTextView = new TextView(BarcelonaApplication.getApplication().getApplicationContext());

                    timeStampTextView.setText(formatter.print(content.getModifiedOn().get()));
                    timeStampTextView.setTextColor(ColorRef.STORY_DETAIL_TIMESTAMP.get());
                    timeStampTextView.setTypeface(FontRef.STORY_DETAIL_TIMESTAMP.get());
                    timeStampTextView.setTextSize(FontSizeRef.STORY_DETAIL_TIMESTAMP.get());

                    bylineInfoLayout.addView(timeStampTextView);
                }
            }
        }

        return new NativeView(holderName, byline, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
    }

    /**
     * Wraps the view of a DFP ad in a native view.
     */
    public static NativeView smallAd(DFPAd ad) {
        // Ad holder names put an ad- prefix before the UUID, which sets them apart from the plain
        // UUID names the other builders use.
        final String holderName = String.format((Locale) null, "ad-%s", UUID.randomUUID().toString());
        // The barcelona-native-ad class marks this placeholder apart from the others.
        final String holderHTML = String.format((Locale) null, "<div class=\"barcelona-native-ad\" data-msd-native-view-holder-name=\"%s\"></div>", holderName);

        // Set the layout of the ad.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
        // Any layout params the ad view already had are replaced: it wraps its content at offset
        // 0,0, and the same view instance is handed to the NativeView.
        ad.getAdView().setLayoutParams(layoutParams);

        return new NativeView(holderName, ad.getAdView(), holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
    }

    /**
     * Produces a related topics view to append to the content.
     *
     * @param storyDetailContent content element to carry into the produced view
     * @param webView            the {@link HybridWebView} to which the returned view will be added.
     * @return buttons for the related categories and tags of the provided content element
     */
    public static NativeView relatedTopics(final StoryDetailContent storyDetailContent, final HybridWebView webView, final NavigationContext navigationContext) {
        final Content content = storyDetailContent.getContent();

        final String holderName = UUID.randomUUID().toString();
        // The barcelona-related-topics class distinguishes this placeholder.
        String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\" class=\"barcelona-related-topics\"></div>", holderName);
        ViewGroup relatedTopicsCell = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            relatedTopicsCell = (ViewGroup) layoutInflater.inflate(R.layout.cell_related_topics, webView, false);

            TextView relatedTopicsHeader = (TextView) relatedTopicsCell.findViewById(R.id.cell_related_topics_text_view);
            relatedTopicsHeader.setTypeface(FontRef.STORY_DETAIL_RELATED_TOPICS_HEADER.get());
            relatedTopicsHeader.setTextSize(FontSizeRef.STORY_DETAIL_RELATED_TOPICS_HEADER.get());
            relatedTopicsHeader.setTextColor(ColorRef.STORY_DETAIL_RELATED_TOPICS_HEADER.get());

            // itemCount is shared by both loops: categories stop at 3, then tags fill up to a
            // total of 6. With 2 categories up to 4 tags show; with 5 categories only 3 show,
            // followed by at most 3 tags; with no categories, up to 6 tags show.
            int itemCount = 0;
            final FlexboxLayout flexboxLayout = (FlexboxLayout) relatedTopicsCell.findViewById(R.id.cell_related_topics_flexbox_layout);

            Optional<List<StoryTag>> possibleTags = content.getTags();

            // Loop over the related categories
            final Iterator<String> categoryIterator = getRelatedTopicsCategoriesForStoryDetailContent(content).iterator();
            // Stops once three buttons exist or the category path runs out.
            while (itemCount < 3 && categoryIterator.hasNext()) {
                final String category = categoryIterator.next();
                // Each button is inflated detached with the cell as parent, then added to the
                // flexbox, not to the cell.
                final Button categoryButton = (Button) layoutInflater.inflate(R.layout.button_related_topics, relatedTopicsCell, false);
                // The label is title-cased for display, while the click listener gets the raw
                // category string for the search.
                configureRelatedTopicButton(categoryButton, Util.capFirstLetterOfEachWordInString(category));
                configureOnClickListenerForRelatedCategoryButton(categoryButton, category, layoutInflater, navigationContext);

                flexboxLayout.addView(categoryButton);

                itemCount++;
            }

            // Loop over the related tags
            if (possibleTags.isPresent()) {
                // Absent tags skip this loop entirely, leaving only the category buttons.
                final Iterator<StoryTag> tagIterator = possibleTags.get().iterator();
                while (itemCount < 6 && tagIterator.hasNext()) {
                    final StoryTag tag = tagIterator.next();
                    final Button tagButton = (Button) layoutInflater.inflate(R.layout.button_related_topics, relatedTopicsCell, false);
                    // Tag names are shown and searched exactly as given, with no case change.
                    configureRelatedTopicButton(tagButton, tag.getName());
                    configureOnClickListenerForRelatedTagButton(tagButton, tag.getName(), layoutInflater, navigationContext);

                    flexboxLayout.addView(tagButton);

                    itemCount++;
                }
            }
        }

        return new NativeView(holderName, relatedTopicsCell, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
    }

    /**
     * Builds an inline YouTube thumbnail cell for a video element in the story body and wraps it
     * as the native-view form of NativeViewOrHtml. The caption shows the video's title, and the
     * thumbnail loads asynchronously through initializeYouTubeThumbnail without the header's black
     * backdrop.
     */
    public static NativeViewOrHtml videoElementNativeViewOrHtml(final VideoContentElement videoContentElement, final StoryDetailContent storyDetailContent, final HybridWebView webView, final NavigationContext navigationContext, final List<YouTubeThumbnailLoader> youTubeThumbnailLoaders, StickyViewHelper.StickyViewHelperCoordinator stickyViewHelperCoordinator) {
        final String holderName = UUID.randomUUID().toString();
        // Inline videos use the image-chunk class on their placeholder.
        String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\" class=\"image-chunk\"></div>", holderName);
        ViewGroup youTubeThumbnailLayout = null;

        LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            youTubeThumbnailLayout = (ViewGroup) layoutInflater.inflate(R.layout.cell_story_detail_inline_youtube_video, webView, false);

            TextView textView = (TextView) youTubeThumbnailLayout.findViewById(R.id.cell_story_detail_youTube_thumbnail_caption_text_view);

            // The caption view is configured only if the inflated layout contains it.
            if(textView!=null){
                configureYouTubeThumbnailCaptionTextView(videoContentElement, textView);
            }

            // false selects inline behavior; loaders are added to the list later, when
            // initialization succeeds, so the caller must keep the list to release them.
            initializeYouTubeThumbnail(false, youTubeThumbnailLayout, videoContentElement, storyDetailContent, webView,navigationContext,youTubeThumbnailLoaders, stickyViewHelperCoordinator);

        } else {
            Log.d("Unable to inflate cell_story_detail_youtube_video due to a null inflater. Content may not render as expected");
        }

        return new NativeViewOrHtml(new NativeView(holderName, youTubeThumbnailLayout, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize));
    }

    /**
     * Builds the featured video at the top of the story from its own layout. No title caption is
     * configured, and forHeader is true, so the backdrop turns black once the thumbnail loads.
     */
    public static NativeView videoHeaderNativeView(final VideoContentElement videoContentElement, final StoryDetailContent storyDetailContent, final HybridWebView webView, final NavigationContext navigationContext, final List<YouTubeThumbnailLoader> youTubeThumbnailLoaders, StickyViewHelper.StickyViewHelperCoordinator stickyViewHelperCoordinator) {
        final String holderName = UUID.randomUUID().toString();

        String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\"></div>", holderName);

        ViewGroup youTubeThumbnailLayout = null;

        LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        if (layoutInflater != null) {
            youTubeThumbnailLayout = (ViewGroup) layoutInflater.inflate(R.layout.cell_story_detail_featured_youtube_video, webView, false);

            initializeYouTubeThumbnail(true, youTubeThumbnailLayout, videoContentElement, storyDetailContent,webView,navigationContext,youTubeThumbnailLoaders, stickyViewHelperCoordinator);

        } else {
            Log.d("Unable to inflate cell_story_detail_youtube_video due to a null inflater. Content may not render as expected");
        }

        return new NativeView(holderName, youTubeThumbnailLayout, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
    }

    /**
     * Initializes the YouTube thumbnail view inside youTubeThumbnailLayout.
     * @param forHeader If true, the layout background turns black once the thumbnail has loaded
     */
    private static void initializeYouTubeThumbnail(final boolean forHeader, final ViewGroup youTubeThumbnailLayout, final VideoContentElement videoContentElement, final StoryDetailContent storyDetailContent, final HybridWebView webView, final NavigationContext navigationContext, final List<YouTubeThumbnailLoader> youTubeThumbnailLoaders, StickyViewHelper.StickyViewHelperCoordinator stickyViewHelperCoordinator) {
        final Context context = webView.getContext();
        // With no context there is nothing to report through; the layout is left as inflated and
        // no error is shown.
        if(context==null){
            return;
        }

        YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) youTubeThumbnailLayout.findViewById(R.id.cell_story_detail_youTube_thumbnail);

        // The API key comes from the cached app config; a missing config or key sends control to
        // the final else branch.
        final AppConfig cachedAppConfig = AppConfig.readCachedAppConfig();

        //If cachedAppConfig has youtube api key, initialize the thumbnail view to load the video thumbnail. Otherwise, show the thumbnail load error.
        if(cachedAppConfig != null && cachedAppConfig.getKeys().containsKey("youtube-api-key")) {
            // Initialization runs asynchronously and reports its result through the listener
            // below.
            thumbnailView.initialize((String) cachedAppConfig.getKeys().get("youtube-api-key"), new YouTubeThumbnailView.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(final YouTubeThumbnailView view, final YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    //Keep track of the youTubeThumbnailLoaders so they can be released later.
                    youTubeThumbnailLoaders.add(youTubeThumbnailLoader);

                    // The video id also arrives as a future, so the thumbnail is set only after
                    // both initialization and the id lookup have completed.
                    ListenableFuture<Optional<String>> youTubeVideoIdFuture = videoContentElement.getYoutubeVideoId();

                    Futures.addCallback(youTubeVideoIdFuture, new FutureCallback<Optional<String>>() {
                        @Override
                        public void onSuccess(Optional<String> result) {
                            // An absent id becomes the empty string and is handled like an empty
                            // id: the error caption is shown and no video is set.
                            String youTubeVideoId = result.or("");

                            if (youTubeVideoId.equals("")) {
                                showYouTubeThumbnailCaptionTextViewError(context,youTubeThumbnailLayout);
                            } else {
                                // setVideo starts loading the thumbnail for this id.
                                youTubeThumbnailLoader.setVideo(youTubeVideoId);

                                // Only headers install a load listener, so inline thumbnails do
                                // not react to load success or failure here.
                                if (forHeader) {
                                    // Fill the layout behind the loaded thumbnail with black.
                                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                                        @Override
                                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, final String videoId) {
                                            youTubeThumbnailLayout.setBackgroundColor(Color.BLACK);
                                        }

                                        @Override
                                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                            // A failed header thumbnail load falls back to the
                                            // same error caption as a missing id.
                                            showYouTubeThumbnailCaptionTextViewError(context,youTubeThumbnailLayout);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A failed id lookup logs the element and shows the error caption.
                            Log.d(String.format((Locale) null, "Unable to fetch a valid youTubeVideoId for videoContentElement: %s", videoContentElement));
                            showYouTubeThumbnailCaptionTextViewError(context,youTubeThumbnailLayout);
                        }
                    });


                }

                @Override
                public void onInitializationFailure(final YouTubeThumbnailView view, final YouTubeInitializationResult youTubeInitializationResult) {
                    // Initialization failure logs the result and shows the error caption.
                    Log.d(String.format((Locale) null, "Unable to initialize YouTubeThumbnailView due to initialization result: %s", youTubeInitializationResult));
                    showYouTubeThumbnailCaptionTextViewError(context,youTubeThumbnailLayout);
                }
            });

            // The click listener is attached whenever the key is present, whether or not
            // initialization later succeeds. It hands the video and web view to the coordinator's
            // StickyViewHelper and does nothing without a coordinator.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(stickyViewHelperCoordinator!=null && stickyViewHelperCoordinator instanceof StickyViewHelper.StickyViewHelperCoordinator) {
                        StickyViewHelper stickyViewHelper = stickyViewHelperCoordinator.getStickyViewHelper();
                        stickyViewHelper.addStickyView(videoContentElement, webView, stickyViewHelperCoordinator);
                    }
                }
            });
        }else{
          // Without a key the thumbnail is neither initialized nor made clickable;
          // showYouTubeThumbnailCaptionTextViewError decides whether the error shows.
          Log.d("Unable to initialize the YouTube thumbnail due to a missing YouTube API key");
            showYouTubeThumbnailCaptionTextViewError(context,youTubeThumbnailLayout);
        }
    }

    /**
     * Sizes the preview inside its PercentFrameLayout, then fills it with the provider's media.
     * Width is set to match the parent on every path. A height of 0 with aspect ratio 1.33, close
     * to 4:3, leaves the height to the percent layout's aspect ratio.
     */
    private static void configureGalleryPreviewForMediaContentListProvider(final GalleryPreviewView galleryPreview, final MediaContentListProvider mediaContentListProvider, final StoryDetailContent storyDetailContent) {
        final List<MediaContentElement> mediaContentList = mediaContentListProvider.getAllMedia();
        final PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams)galleryPreview.getLayoutParams();
        layoutParams.width = PercentFrameLayout.LayoutParams.MATCH_PARENT;
        if (Util.paperIsPost()) {
            // Post papers: a non-empty list gets the aspect-ratio frame and is made visible, and
            // an empty list hides the preview.
            if (!mediaContentList.isEmpty()) {
                layoutParams.height = 0;
                layoutParams.getPercentLayoutInfo().aspectRatio = 1.33F;
                galleryPreview.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = 0;
                galleryPreview.setVisibility(View.GONE);
            }
        } else {
            if (!mediaContentList.isEmpty()) {
                // Other papers: a SunshineGirl story instead lets its full image wrap its content
                // height at full width, leaving the preview's own height as the layout set it.
                if (storyDetailContent instanceof SunshineGirl) {
                    final BarcelonaImageView fullImage = (BarcelonaImageView)galleryPreview.findViewById(R.id.gallery_preview_view_full_image);
                    PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(PercentFrameLayout.LayoutParams.MATCH_PARENT, PercentFrameLayout.LayoutParams.WRAP_CONTENT);
                    fullImage.setLayoutParams(params);
                } else {
                    layoutParams.height = 0;
                    layoutParams.getPercentLayoutInfo().aspectRatio = 1.33F;
                }
            } else {
                // An empty list on other papers keeps a 40dp strip instead of hiding the preview.
                layoutParams.height = Util.pixelsFromDp(40);
            }
        }
        // Runs on every path, including empty lists and hidden previews.
        galleryPreview.configureForMedia(mediaContentListProvider, false, true, false, false, false);
    }

    /**
     * Returns a Joda pattern with or without a period after the abbreviated month, testing the
     * month's short text in Locale.CANADA, the same locale the byline formatter prints with.
     */
    private static String buildDateFormatPattern(DateTime modifiedOn) {
        // May is the one month whose short name is its full name, so it gets no abbreviation period
        // ("May 03, 4:05 PM" rather than "Jan. 03, 4:05 PM"); nor does a short name that has its
        // own.
        return (modifiedOn.monthOfYear().get() == DateTimeConstants.MAY || modifiedOn.monthOfYear().getAsShortText(Locale.CANADA).endsWith("."))
                ? "MMM dd, h:mm a" : "MMM. dd, h:mm a";
    }

    /**
     * Obtains the list of related categories for the {@link Content}: the non-empty
     * components of its main category path, or an empty list if there is no path.
     *
     * @return the related categories for the story
     */
    private static List<String> getRelatedTopicsCategoriesForStoryDetailContent(Content content) {
        // A missing path yields a fresh empty list, so relatedTopics shows no category buttons.
        Optional<String> pathOpt = content.getMainCategory().getPath();
        if (!pathOpt.isPresent()) {
            return new ArrayList<>();
        }

        final String categoryPath = pathOpt.get();
        // Splitting on / and dropping empty pieces turns a path like /news/local/ into [news,
        // local]: split yields a leading empty string, which the filter removes, and drops the
        // trailing one. Doubled slashes also leave empty pieces that the filter removes, and the
        // result keeps path order.
        return FluentIterable.from(categoryPath.split("/")).filter(new Predicate<String>() {
            @Override
            public boolean apply(String s) {
                return !s.isEmpty();
            }
        }).toList();
    }

    /**
     * Applies the shared related-topic text style and border to an inflated button and returns the
     * same instance, though callers ignore the return value. Wrap-content params replace the
     * inflated ones before the flexbox adds the button.
     */
    private static Button configureRelatedTopicButton(final Button button, final String title) {
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(title);
        button.setTextColor(ColorRef.STORY_DETAIL_RELATED_TOPICS_CELL_TEXT.get());
        button.setTextSize(FontSizeRef.STORY_DETAIL_RELATED_TOPICS_CELL.get());
        button.setTypeface(FontRef.STORY_DETAIL_RELATED_TOPICS_CELL.get());

        applyRelatedTopicsButtonBorder(button);

        return button;
    }

    /**
     * Clicking a tag starts the tag search intent built by IndexFragmentWrapperActivity from the
     * inflater's context, which is the web view's context. The 0 argument and the wrapped
     * navigation context are passed through as given.
     */
    private static void configureOnClickListenerForRelatedTagButton(final Button button, final String tagName, final LayoutInflater layoutInflater, final NavigationContext navigationContext) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent openTagSearchIntent = IndexFragmentWrapperActivity.createIntentForTagSearch(layoutInflater.getContext(), tagName, 0, Optional.of(navigationContext));
                layoutInflater.getContext().startActivity(openTagSearchIntent);
            }
        });
    }

    /**
     * Same as the tag listener but for a category search; categoryName is the raw path segment,
     * not the title-cased label.
     */
    private static void configureOnClickListenerForRelatedCategoryButton(final Button button, final String categoryName, final LayoutInflater layoutInflater, final NavigationContext navigationContext) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent openCategorySearchIntent = IndexFragmentWrapperActivity.createIntentForCategorySearch(layoutInflater.getContext(), categoryName, 0, Optional.of(navigationContext));
                layoutInflater.getContext().startActivity(openCategorySearchIntent);
            }
        });
    }

    /**
     * Builds two rounded rectangles with the same radius and stroke, differing only in fill color.
     */
    private static void applyRelatedTopicsButtonBorder(final Button button) {
        GradientDrawable unselected = new GradientDrawable();
        unselected.setShape(GradientDrawable.RECTANGLE);
        unselected.setCornerRadius(Util.pixelsFromDp(IntegerRef.STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_RADIUS.get()));
        unselected.setStroke(Util.pixelsFromDp(IntegerRef.STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_WIDTH.get()), ColorRef.STORY_DETAIL_RELATED_TOPICS_CELL.get());
        unselected.setColor(ColorRef.STORY_DETAIL_RELATED_TOPICS_CELL_BACKGROUND.get());

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setCornerRadius(Util.pixelsFromDp(IntegerRef.STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_RADIUS.get()));
        selected.setStroke(Util.pixelsFromDp(IntegerRef.STORY_DETAIL_RELATED_TOPICS_CELL_BORDER_WIDTH.get()), ColorRef.STORY_DETAIL_RELATED_TOPICS_CELL.get());
        selected.setColor(ColorRef.STORY_DETAIL_RELATED_TOPICS_CELL_SELECTED.get());

        StateListDrawable states = new StateListDrawable();
        // Order matters: a StateListDrawable uses the first state set that matches, and the empty
        // set matches every state, so the pressed drawable must be added first or it would never
        // show.
        states.addState(new int[]{android.R.attr.state_pressed}, selected);
        states.addState(new int[]{}, unselected);

        button.setBackground(states);
    }

    /**
     * Removes the author image and re-anchors the byline info block under the headline, aligned to
     * its left edge.
     */
    private static void removeAuthorImageFromBylineLayout(final ViewGroup bylineLayout) {
        TextView headline = (TextView) bylineLayout.findViewById(R.id.cell_story_detail_byline_title_textview);
        ImageView authorImageView = (ImageView) bylineLayout.findViewById(R.id.cell_story_detail_byline_author_imageview);
        bylineLayout.removeView(authorImageView);

        RelativeLayout bylineInfoLayout = (RelativeLayout) bylineLayout.findViewById(R.id.cell_story_detail_byline_layout);
        // Fresh params replace those from the layout, so any other rules or margins the XML gave
        // this block are dropped; only the two rules below remain.
        RelativeLayout.LayoutParams bylineInfoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bylineInfoLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, headline.getId());
        bylineInfoLayoutParams.addRule(RelativeLayout.BELOW, headline.getId());
        bylineInfoLayout.setLayoutParams(bylineInfoLayoutParams);
    }

    private static TextView generateAuthorTextViewForName(final String name) {
        // Built on the application context; each call yields a new unattached view for the caller
        // to add.
        final TextView authorNameWidget = new TextView(BarcelonaApplication.getApplication().getApplicationContext());
        authorNameWidget.setText(name);
        authorNameWidget.setTextColor(ColorRef.STORY_DETAIL_BYLINE_AUTHOR.get());
        authorNameWidget.setTypeface(FontRef.STORY_DETAIL_BYLINE_AUTHOR.get());
        authorNameWidget.setTextSize(FontSizeRef.STORY_DETAIL_BYLINE_AUTHOR.get());
        // 3dp of bottom padding separates each name from whatever is added after it.
        authorNameWidget.setPadding(0,0,0, Util.pixelsFromDp(3));

        return authorNameWidget;
    }

    /**
     * Shows the first media item's caption and credit, only when that item is an image and has at
     * least one of the two; otherwise the caption view is left untouched.
     */
    private static void configureImageCaptionTextView(final MediaContentListProvider provider, final TextView mediaCaption) {
        final MediaContentElement media = provider.getAllMedia().get(0);
        if (media instanceof ImageContentElement) {
            final ImageContentElement imageElement = (ImageContentElement) media;
            final Optional<String> caption = imageElement.getCaption();
            final Optional<String> credit = imageElement.getCredit();
            // Examples: caption "Fans gather" with credit "Photo by staff" gives "Fans gather
            // Photo by staff."; a credit alone gives "Photo by staff."; a caption alone stays
            // "Fans gather" with no added period.
            if (caption.isPresent() || credit.isPresent()) {
                final StringBuilder sb = new StringBuilder();
                final String captionString = caption.or("");
                final String creditString = credit.or("");
                if (!captionString.isEmpty()) {
                    sb.append(captionString);
                    if (!creditString.isEmpty()) {
                        sb.append(" ");
                        sb.append(creditString);
                        sb.append(".");
                    }
                } else {
                    if (!creditString.isEmpty()) {
                        sb.append(creditString);
                        sb.append(".");
                    }
                }
                // Trimming strips surrounding spaces. If the Optionals are present but hold empty
                // strings, the text ends up empty, yet the view is still styled and made visible.
                mediaCaption.setText(sb.toString().trim());
                mediaCaption.setTextColor(ColorRef.STORY_DETAIL_IMAGE_CAPTION.get());
                mediaCaption.setTypeface(FontRef.STORY_DETAIL_IMAGE_CAPTION.get());
                mediaCaption.setTextSize(FontSizeRef.STORY_DETAIL_IMAGE_CAPTION.get());
                // The cast requires the caption to sit in a LinearLayout; the 15dp side margins
                // and 5dp top margin are converted to pixels.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mediaCaption.getLayoutParams();
                layoutParams.setMargins(Util.pixelsFromDp(15), Util.pixelsFromDp(5), Util.pixelsFromDp(15), 0);
                mediaCaption.setLayoutParams(layoutParams);
                mediaCaption.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set the YouTube caption for thumbnail
     * @param videoContentElement The video element whose title is shown
     * @param captionTextView The TextView used to show youTube thumbnail caption.
     */
    private static void configureYouTubeThumbnailCaptionTextView(final VideoContentElement videoContentElement, final TextView captionTextView) {
        captionTextView.setTextColor(ColorRef.STORY_DETAIL_IMAGE_CAPTION.get());
        captionTextView.setTypeface(FontRef.STORY_DETAIL_IMAGE_CAPTION.get());
        captionTextView.setTextSize(FontSizeRef.STORY_DETAIL_IMAGE_CAPTION.get());

        // A missing title hides the caption but leaves its text empty, which lets the error path
        // fill it in and show it later.
        if (videoContentElement.getTitle().isPresent()) {
            captionTextView.setText(videoContentElement.getTitle().get());
            captionTextView.setVisibility(View.VISIBLE);
        } else {
            captionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the load-error caption and error image only when both views exist, the context is
     * non-null and the caption is still empty. A caption that already holds a video title or an
     * earlier error message blocks the whole update. So repeated failures leave one message, and a
     * titled video never shows the error image.
     */
    private static void showYouTubeThumbnailCaptionTextViewError(final Context context,final ViewGroup youTubeThumbnailLayout){
        final TextView youTubeThumbnailCaptionTextView = (TextView) youTubeThumbnailLayout.findViewById(R.id.cell_story_detail_youTube_thumbnail_caption_text_view);
        final View youTubeThumbnailErrorView = youTubeThumbnailLayout.findViewById(R.id.cell_story_detail_youTube_error_thumbnail);

        if(youTubeThumbnailErrorView!=null && youTubeThumbnailCaptionTextView!=null && context!=null && youTubeThumbnailCaptionTextView.getText().equals("")) {
            youTubeThumbnailCaptionTextView.setText(context.getString(R.string.youtube_thumbnail_caption_load_error));
            youTubeThumbnailCaptionTextView.setVisibility(View.VISIBLE);
            youTubeThumbnailErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the inline font-size picker as a native view, delegating its layout to
     * FontSizeChanger. It passes the settings colors for selected and unselected sizes and uses
     * the headline color for the caption text. The flags and selected size pass through unchanged,
     * and a null inflater leaves the view null.
     */
    public static NativeView fontSizeChangeView(WebView webView, Boolean showCaptionLabel, int selectedFontSize, Boolean showTopBottomBorders, Boolean showRightBorder, Boolean addBackgroundColor){
        final String holderName = UUID.randomUUID().toString();
        final String holderHTML = String.format((Locale) null, "<div data-msd-native-view-holder-name=\"%s\"></div>", holderName);

        final LayoutInflater layoutInflater = LayoutInflater.from(webView.getContext());
        ViewGroup inlineFontSizeLayout = null;
        if (layoutInflater != null) {
           inlineFontSizeLayout = FontSizeChanger.getInlineFontChangerView(layoutInflater
                    , webView
                    , ColorRef.SETTINGS_FONT_SIZE_SELECTED_BACKGROUND.get()
                    , ColorRef.SETTINGS_FONT_SIZE_UNSELECTED_BACKGROUND.get()
                    , showCaptionLabel
                    , webView.getContext().getResources().getString(R.string.inline_font_size_changer_caption)
                    , FontRef.CTA_TITLE_LABEL.get()
                    , ColorRef.STORY_DETAIL_HEADLINE.get()
                    , FontSizeRef.CTA_TITLE_LABEL.get()
                    , selectedFontSize
                    , showTopBottomBorders
                    , showRightBorder
                    , addBackgroundColor);
        }

        return new NativeView(holderName, inlineFontSizeLayout, holderHTML, NativeView.NativeViewLayoutOptions.UseNativeViewSize);
	}

    /**
     * Return the gallery native view with {@link GalleryPreviewView}, which need the {@link MediaClickDispatcher} interface to interact with the {@link HybridWebView}
     */
    public static class GalleryPreviewNativeViewWithMediaClickDispatcher {

        /**
         * The placeholder view; its view is null when the builder's inflater was null.
         */
        final public NativeView nativeView;
        /**
         * In both gallery builders this is the GalleryPreviewView, and it is null whenever the
         * preview was not built.
         */
        final public MediaClickDispatcher mediaClickDispatcher;

        /**
         * Stores both references as given, without checks.
         */
        public GalleryPreviewNativeViewWithMediaClickDispatcher(final NativeView nativeView, final MediaClickDispatcher mediaClickDispatcher) {
            this.nativeView = nativeView;
            this.mediaClickDispatcher = mediaClickDispatcher;
        }
    }

}
