/*
 * Shows a remote image that Glide loads from a URI. setParameters builds one request from the
 * given parameters: the resizing or plain loader, the crop, the animation, an optional error
 * placeholder, and a listener. The listener posts the loaded drawable on the view's own EventBus,
 * so subscribers learn when the image is there. setShowPlaceholderOnError must be called before
 * setParameters to affect that request, and clearImage cancels the load and empties the view.
 */
package com.solvalor.barcelona.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.eventbus.EventBus;

import java.net.URI;

/**
 * An image view that loads its image from a URL with Glide, through the image service when the
 * image is resizable, and posts {@link BarcelonaImageViewEventResourceReady} on its event bus
 * once the image is there.
 */
public class BarcelonaImageView extends AppCompatImageView {

    /**
     * Posted on the view's bus once Glide has a drawable for the view, and carries that drawable
     * to subscribers.
     */
    public static class BarcelonaImageViewEventResourceReady {
        private final GlideDrawable resource;

        public BarcelonaImageViewEventResourceReady(GlideDrawable resource) {
            this.resource = resource;
        }

        public GlideDrawable getResource() {
            return resource;
        }
    }

    // Shown in place of an image that failed to load, when asked for.
    private static final int PLACEHOLDER_COLOR = Color.LTGRAY;

    /**
     * Each view has its own bus, so a subscriber hears only about this view's images.
     */
    private final EventBus eventBus = new EventBus();
    private boolean showPlaceholderOnError = false;

    public BarcelonaImageView(Context context) {
        super(context);
    }

    public BarcelonaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcelonaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setShowPlaceholderOnError(boolean showPlaceholderOnError) {
        this.showPlaceholderOnError = showPlaceholderOnError;
    }

    public void setParameters(BarcelonaImageViewParameters parameters) {
        // The application's request manager: images follow the views, not the activity.
        final Context context = getContext().getApplicationContext();
        // The loader decides which URL Glide fetches for the size it needs; see the two loaders
        // below.
        final DrawableRequestBuilder<URI> request = parameters.isResizable()
                ? Glide.with(context).using(new ResizingUrlLoader(context)).load(parameters.getUrl())
                : Glide.with(context).using(new OriginalUrlLoader(context)).load(parameters.getUrl());

        // Only CENTER_CROP adds a transformation here; any other crop leaves the request without
        // one.
        if (parameters.getCrop() == BarcelonaImageViewParameters.Crop.CENTER_CROP) {
            if (parameters.isCropNorth()) {
                request.bitmapTransform(new NorthCrop(context));
            } else {
                request.centerCrop();
            }
        }
        if (!parameters.isAnimated()) {
            request.dontAnimate();
        }
        // Read when the request is built, so changing the flag later does not affect a request
        // already made.
        if (showPlaceholderOnError) {
            request.error(new ColorDrawable(PLACEHOLDER_COLOR));
        }
        // Both callbacks return false, so Glide still delivers the result to the view itself,
        // whether the image or the error drawable.
        request.listener(new RequestListener<URI, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, URI model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, URI model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                eventBus.post(new BarcelonaImageViewEventResourceReady(resource));
                return false;
            }
        });
        request.into(this);
    }

    /**
     * Glide.clear cancels a pending load for this view first, so a late result cannot bring an old
     * image back after the drawable is set to null.
     */
    public void clearImage() {
        Glide.clear(this);
        setImageDrawable(null);
    }

    /**
     * Fills the view like a centre crop, but keeps the top of the image rather than its middle.
     */
    private static class NorthCrop extends BitmapTransformation {
        NorthCrop(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The larger ratio makes the image cover both sides of the view: a 400x200 bitmap
            // drawn into 200x200 takes max(0.5, 1.0) = 1.0 and stays 400x200, so 200 pixels of
            // width overflow.
            final float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
            final Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // The horizontal offset splits the overflow evenly ((200 - 400 * 1.0) / 2 = -100 in
            // the example), while a vertical offset of zero keeps the top row and cuts only from
            // the bottom.
            matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2f, 0);
            final Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }

        /**
         * Glide uses this id in its cache key for transformed results, and every NorthCrop
         * instance returns the same id.
         */
        @Override
        public String getId() {
            return NorthCrop.class.getName();
        }
    }

    private static class OriginalUrlLoader extends BaseGlideUrlLoader<URI> {
        OriginalUrlLoader(Context context) {
            super(context);
        }

        /**
         * Ignores the size Glide asks for and returns the URI as it stands.
         */
        @Override
        protected String getUrl(URI model, int width, int height) {
            return model.toString();
        }
    }

    /**
     * Asks the image service for the image at the size it is shown at:
     * "{service}/{width}x{height}/{image URL}". Without a service (no app config yet) the
     * image itself is loaded.
     */
    private static class ResizingUrlLoader extends BaseGlideUrlLoader<URI> {
        ResizingUrlLoader(Context context) {
            super(context);
        }

        @Override
        protected String getUrl(URI model, int width, int height) {
            // Read on every request, so the image service is used as soon as the configuration has
            // one.
            final URI imageService = BarcelonaResizableImageLoader.sharedConfiguration.getImageServiceBaseURI();
            if (imageService == null) {
                return model.toString();
            }
            // Trailing slashes are stripped from the service and the image URL is percent-encoded
            // into one path segment: a service ending in "/resize//" with a 300x200 target gives
            // ".../resize/300x200/" followed by the encoded URL, whose "/" and ":" are escaped.
            return imageService.toString().replaceAll("/+$", "") + "/" + width + "x" + height + "/" + Uri.encode(model.toString());
        }
    }
}
