/*
 * Binds an image content element to a gallery list cell. The image view gets the element's URL
 * with centre crop. The caption row shows the caption and credit joined by a space, or is hidden
 * when both are missing. CELL_FACTORY inflates the layout and builds the cell through its (View)
 * constructor.
 */
package com.solvalor.barcelona.layout.cells.gallery;

import android.view.View;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.layout.AbstractViewManager;
import com.solvalor.barcelona.layout.AbstractViewManagerFactory;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.util.BarcelonaImageView;
import com.solvalor.barcelona.util.BarcelonaImageViewParameters;

/**
 * List cell showing a gallery image, with its caption and credit below it.
 */
public class GalleryImageCell extends AbstractViewManager {

    /**
     * The factory finds the public (View) constructor below by reflection, so that constructor
     * must stay.
     */
    public static final AbstractViewManagerFactory<GalleryImageCell> CELL_FACTORY = new AbstractViewManagerFactory<>(GalleryImageCell.class, R.layout.cell_gallery_image);

    private final BarcelonaImageView imageView;
    private final TextView captionTextView;

    public GalleryImageCell(View itemView) {
        super(itemView);
        imageView = (BarcelonaImageView) itemView.findViewById(R.id.cell_gallery_image_image_view);
        captionTextView = (TextView) itemView.findViewById(R.id.cell_gallery_image_caption_text_view);
    }

    public void configure(ImageContentElement contentElement) {
        imageView.setParameters(new BarcelonaImageViewParameters(contentElement.getUrl(), true, false, BarcelonaImageViewParameters.Crop.CENTER_CROP, false));

        // A missing caption and credit hide the caption, so that no blank row remains.
        final String caption = Joiner.on(' ').skipNulls().join(contentElement.getCaption().orNull(), contentElement.getCredit().orNull());
        // Example: the caption "Harbour at dusk" with no credit shows "Harbour at dusk"; with
        // neither, the join is empty.
        if (Strings.isNullOrEmpty(caption)) {
            captionTextView.setVisibility(View.GONE);
        } else {
            captionTextView.setText(caption);
            captionTextView.setTextColor(ColorRef.GALLERY_VIEW_CAPTION.get());
            // Visibility is set in both branches because a recycled cell can still carry an
            // earlier element's state.
            captionTextView.setVisibility(View.VISIBLE);
        }
    }
}
