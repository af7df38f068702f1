/*
 * Builds the native gallery preview views embedded in a hybrid web view, picking one of three
 * layout variants by the configured paper type. The factory returns a provider whose constructor
 * inflates that variant's layout and hands the container, the GalleryPreviewView inside it and the
 * category label to the shared base through its setters. Callers then use the provider's getters
 * to reach these views and call its configure and styling methods, which size the preview for the
 * media list and style the category label. The base class does the common sizing and label
 * styling, and each variant adds to it or replaces it.
 */
package com.solvalor.barcelona.layout.cells.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.google.common.base.Optional;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.persistence.model.Category;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentListProvider;
import com.solvalor.barcelona.persistence.model.SunshineGirl;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.DoubleRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.util.BarcelonaImageView;
import com.solvalor.barcelona.util.LetterSpacingTextView;
import com.solvalor.barcelona.util.Util;

import java.util.List;
import java.util.Locale;

public class GalleryPreviewViewNativeViewFactory {

    /**
     * Used only as the context and layout parent when a provider inflates its views.
     */
    private HybridWebView hybridWebView;

    public GalleryPreviewViewNativeViewFactory(HybridWebView hybridWebView) {
        this.hybridWebView = hybridWebView;
    }

    public GalleryPreviewViewNativeViewProvider getGalleryPreviewViewNativeViewProvider(StoryDetailContent storyDetailContent){
        // An unknown paper type falls to the default branch, so such configurations get the
        // broadsheet layout.
        String paperType = StringRef.PAPER_TYPE.get();

        switch (paperType){
            case StringRef.PAPER_TYPE_BROADSHEET:
                return new GalleryPreviewViewBroadsheetNativeViewProvider(hybridWebView);
            case StringRef.PAPER_TYPE_POST:
                return new GalleryPreviewViewPostNativeViewProvider(hybridWebView);
            // Only the tabloid variant keeps the story, because it later checks the story's type
            // to choose how to size the preview.
            case StringRef.PAPER_TYPE_TABLOID:
                return new GalleryPreviewViewTabloidNativeViewProvider(hybridWebView, storyDetailContent);
            default:
                return new GalleryPreviewViewBroadsheetNativeViewProvider(hybridWebView);
        }
    }

    /**
     * The three view fields start null and are filled by each subclass constructor through the
     * private setters, so the getters and helpers below are only usable once construction has
     * finished.
     */
    private abstract class GalleryPreviewViewAbstractNativeViewProvider implements GalleryPreviewViewNativeViewProvider {

        private LetterSpacingTextView categoryTextView;
        private GalleryPreviewView galleryPreviewView;
        private ViewGroup galleryPreviewViewContainer;

        private void setCategoryTextView(LetterSpacingTextView categoryTextView) {
            this.categoryTextView = categoryTextView;
        }

        private void setGalleryPreviewView(GalleryPreviewView galleryPreviewView) {
            this.galleryPreviewView = galleryPreviewView;
        }

        private void setGalleryPreviewViewContainer(ViewGroup viewGroup) {
            this.galleryPreviewViewContainer = viewGroup;
        }

        @Override
        public ViewGroup getGalleryPreviewContainer() {
            return galleryPreviewViewContainer;
        }

        @Override
        public GalleryPreviewView getGalleryPreviewView() {
            return galleryPreviewView;
        }

        @Override
        public LetterSpacingTextView getCategoryTextView() {
            return categoryTextView;
        }

        /**
         * The label gets the category name at categoryIndex along the main category's path,
         * upper-cased with Canadian locale rules; if no name exists at that index the current text
         * is left as it is, while colours, font, size, padding and letter spacing are applied
         * either way.
         */
        private void applyCategoryTextViewStyling(StoryDetailContent storyDetailContent,  int categoryIndex ) {
            Optional<String> categoryNameOptional = Category.getCategoryPathComponentName(storyDetailContent.getContent().getMainCategory(), categoryIndex);

            if (categoryNameOptional.isPresent()) {
                categoryTextView.setText(categoryNameOptional.get().toUpperCase(Locale.CANADA));
            }
            categoryTextView.setTextColor(ColorRef.CELL_LARGE_SECTION_NAME_TEXT.get());
            categoryTextView.setBackgroundColor(ColorRef.CELL_LARGE_SECTION_NAME_BACKGROUND.get());
            categoryTextView.setTypeface(FontRef.CELL_SECTION_NAME.get());
            categoryTextView.setTextSize(FontSizeRef.CELL_LARGE_SECTION_NAME.get().floatValue());
            // Padding is 8 dp left and right and 6 dp top and bottom, converted to pixels for the
            // device density.
            categoryTextView.setPadding(Util.pixelsFromDp(8), Util.pixelsFromDp(6), Util.pixelsFromDp(8), Util.pixelsFromDp(6));
            categoryTextView.setSpacing(DoubleRef.CELL_SMALL_STORY_SECTION_NAME_TRACKING.get().floatValue());
        }

        /**
         * Precondition: the preview's layout params must be PercentFrameLayout params, which holds
         * because every variant inflates it inside a PercentFrameLayout.
         */
        private void configureGalleryPreview(MediaContentListProvider mediaContentListProvider) {

            List<MediaContentElement> allMedia = mediaContentListProvider.getAllMedia();
            PercentFrameLayout.LayoutParams galleryPreviewViewParams = (PercentFrameLayout.LayoutParams) galleryPreviewView.getLayoutParams();

            galleryPreviewViewParams.width = PercentFrameLayout.LayoutParams.MATCH_PARENT;

            // With no media the preview keeps a fixed 40 dp strip instead of collapsing to zero
            // height.
            if (allMedia.isEmpty()) {
                galleryPreviewViewParams.height = Util.pixelsFromDp(40);
            } else {
                // A zero height together with the 1.33 width-to-height aspect ratio lets the
                // percent layout work out the height from the full width; for example a 400 px
                // wide preview comes out about 300 px tall.
                galleryPreviewViewParams.height = 0;
                galleryPreviewViewParams.getPercentLayoutInfo().aspectRatio = 1.33f;
            }

            galleryPreviewView.configureForMedia(mediaContentListProvider, false, true, false, false, false);
        }
    }

    private class GalleryPreviewViewTabloidNativeViewProvider extends GalleryPreviewViewAbstractNativeViewProvider {

        StoryDetailContent storyDetailContent;

        private GalleryPreviewViewTabloidNativeViewProvider(HybridWebView hybridWebView, StoryDetailContent storyDetailContent) {
            super();

            this.storyDetailContent = storyDetailContent;

            // Inflating with the web view as parent but attachToRoot false gives the container
            // suitable layout params without adding it to the web view; the caller must attach the
            // container itself.
            PercentFrameLayout galleryPreviewViewContainer = (PercentFrameLayout) LayoutInflater.from(hybridWebView.getContext()).inflate(R.layout.gallery_preview_view_tabloid, hybridWebView, false);
            // The layout must have the GalleryPreviewView as the container's first child, and the
            // category label somewhere inside that preview.
            GalleryPreviewView galleryPreviewView = (GalleryPreviewView) galleryPreviewViewContainer.getChildAt(0);
            LetterSpacingTextView categoryTextView = (LetterSpacingTextView)galleryPreviewView.findViewById(R.id.gallery_preview_view_category_text_view);

            super.setGalleryPreviewViewContainer(galleryPreviewViewContainer);
            super.setGalleryPreviewView(galleryPreviewView);
            super.setCategoryTextView(categoryTextView);
        }

        @Override
        public void configureGalleryPreviewForMediaContentListProvider(MediaContentListProvider mediaContentListProvider) {

            // For SunshineGirl stories the full image gets match-parent width and wrap-content
            // height, and the container sizing in configureGalleryPreview is skipped, so the
            // preview's own layout params are not changed on this path.
            if (storyDetailContent instanceof SunshineGirl) {
                GalleryPreviewView galleryPreviewView = super.getGalleryPreviewView();
                BarcelonaImageView imageView = (BarcelonaImageView) galleryPreviewView.findViewById(R.id.gallery_preview_view_full_image);
                imageView.setLayoutParams(new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                galleryPreviewView.configureForMedia(mediaContentListProvider, false, true, false, false, false);
            } else {
                super.configureGalleryPreview(mediaContentListProvider);
            }
        }

        @Override
        public void applyStoryCategoryStyling(StoryDetailContent storyDetailContent, int categoryIndex) {
            // The shared styling runs first because its background colour is then replaced by the
            // content-based one below; in the other order the shared colour would win.
            super.applyCategoryTextViewStyling(storyDetailContent, categoryIndex);
            LetterSpacingTextView categoryTextView = super.getCategoryTextView();

            // This cast depends on the label's parent in the tabloid layout being a
            // PercentFrameLayout; the 10 dp margins on all sides are applied by setting the params
            // back on the view.
            PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) categoryTextView.getLayoutParams();
            layoutParams.setMargins(Util.pixelsFromDp(10), Util.pixelsFromDp(10), Util.pixelsFromDp(10), Util.pixelsFromDp(10));
            categoryTextView.setLayoutParams(layoutParams);

            categoryTextView.setBackgroundColor(Util.getCategoryBackgroundColorForContent(storyDetailContent.getContent()));
        }
    }

    private class GalleryPreviewViewPostNativeViewProvider extends GalleryPreviewViewAbstractNativeViewProvider {
        private GalleryPreviewViewPostNativeViewProvider(HybridWebView hybridWebView) {
            super();

            ViewGroup galleryPreviewViewContainer = (ViewGroup) LayoutInflater.from(hybridWebView.getContext()).inflate(R.layout.gallery_preview_view_post, hybridWebView, false);
            // In the post layout the preview sits in its own percent wrapper inside the container,
            // and the category label is looked up from the container, not from inside the preview.
            PercentFrameLayout galleryPreviewViewWrapper = (PercentFrameLayout) galleryPreviewViewContainer.findViewById(R.id.gallery_preview_view_post_gallery_preview);

            GalleryPreviewView galleryPreviewView = (GalleryPreviewView) galleryPreviewViewWrapper.getChildAt(0);

            LetterSpacingTextView categoryTextView = (LetterSpacingTextView) galleryPreviewViewContainer.findViewById(R.id.gallery_preview_view_post_featured_gif_text);

            super.setGalleryPreviewViewContainer(galleryPreviewViewContainer);
            super.setGalleryPreviewView(galleryPreviewView);
            super.setCategoryTextView(categoryTextView);
        }

        /**
         * Unlike the shared sizing, an empty media list hides the preview entirely with GONE
         * instead of reserving a 40 dp strip; configureForMedia still runs in both cases.
         */
        @Override
        public void configureGalleryPreviewForMediaContentListProvider(MediaContentListProvider mediaContentListProvider) {
            List<MediaContentElement> allMedia = mediaContentListProvider.getAllMedia();
            GalleryPreviewView galleryPreview = super.getGalleryPreviewView();
            PercentFrameLayout.LayoutParams galleryPreviewParams = (PercentFrameLayout.LayoutParams) galleryPreview.getLayoutParams();

            galleryPreviewParams.width = PercentFrameLayout.LayoutParams.MATCH_PARENT;

            if (!allMedia.isEmpty()){
                // Same 1.33 width-to-height rule as the shared sizing, so the height follows from
                // the matched parent width.
                galleryPreviewParams.height = 0;
                galleryPreviewParams.getPercentLayoutInfo().aspectRatio = 1.33f;
                galleryPreview.setVisibility(View.VISIBLE);
            } else {
                galleryPreviewParams.height = 0;
                galleryPreview.setVisibility(View.GONE);
            }

            galleryPreview.configureForMedia(mediaContentListProvider, false, true, false, false, false);
        }

        @Override
        public void applyStoryCategoryStyling(StoryDetailContent storyDetailContent, int categoryIndex) {
            super.applyCategoryTextViewStyling(storyDetailContent, categoryIndex);
        }
    }

    private class GalleryPreviewViewBroadsheetNativeViewProvider extends GalleryPreviewViewAbstractNativeViewProvider {

        private GalleryPreviewViewBroadsheetNativeViewProvider(HybridWebView hybridWebView) {
            super();

            PercentFrameLayout galleryPreviewViewContainer = (PercentFrameLayout) LayoutInflater.from(hybridWebView.getContext()).inflate(R.layout.gallery_preview_view, hybridWebView, false);
            GalleryPreviewView galleryPreviewView = (GalleryPreviewView) galleryPreviewViewContainer.getChildAt(0);
            LetterSpacingTextView categoryTextView = (LetterSpacingTextView)galleryPreviewView.findViewById(R.id.gallery_preview_view_category_text_view);

            super.setGalleryPreviewViewContainer(galleryPreviewViewContainer);
            super.setGalleryPreviewView(galleryPreviewView);
            super.setCategoryTextView(categoryTextView);
        }


        @Override
        public void configureGalleryPreviewForMediaContentListProvider(MediaContentListProvider mediaContentListProvider) {
            super.configureGalleryPreview(mediaContentListProvider);
        }

        @Override
        public void applyStoryCategoryStyling(StoryDetailContent storyDetailContent, int categoryIndex) {
            super.applyCategoryTextViewStyling(storyDetailContent, categoryIndex);
        }
    }
}
