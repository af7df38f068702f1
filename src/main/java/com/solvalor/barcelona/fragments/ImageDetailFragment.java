/*
 * Shows one photo as a page of the media viewer. The photo's URI and the fade flag come from the
 * arguments. The bitmap is loaded on a single-thread executor shared by every page and kept in the
 * fragment, so a recreated view reuses it instead of loading again. Pinches scale the image
 * between 1 and MAXIMUM_SCALE, and drags move it within the overhang of the scaled image. Taps,
 * loads and zooms are reported to the host when it is a PagingMediaActivity. The load state is
 * mirrored into a status view coordinator the host hands in, and its retry starts the load again.
 */
package com.solvalor.barcelona.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.StatusViewCoordinator;
import com.solvalor.barcelona.activities.PagingMediaActivity;
import com.solvalor.barcelona.activities.PagingMediaFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * A page of the media viewer showing one photo, which can be zoomed with a pinch and moved
 * while zoomed in. A tap shows or hides the viewer's title and caption.
 */
public class ImageDetailFragment extends Fragment implements PagingMediaFragment {

    /**
     * The class name prefixes the keys so they cannot clash with other entries in the arguments
     * bundle.
     */
    private static final String IMAGE_URI_ARGUMENT_KEY = ImageDetailFragment.class.getName() + ".imageUri";
    private static final String ANIMATED_ARGUMENT_KEY = ImageDetailFragment.class.getName() + ".animated";
    private static final float MAXIMUM_SCALE = 4f;
    /**
     * In milliseconds, as ViewPropertyAnimator.setDuration takes.
     */
    private static final long FADE_IN_DURATION = 300;

    // One thread loads the photos of every page, in the order the pages ask.
    private static final ListeningExecutorService IMAGE_LOADING_EXECUTOR = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    private URI imageUri;
    private boolean animated;
    private ImageView imageView;
    /**
     * Survives onDestroyView, which clears only imageView, so a new view shows the photo without a
     * second download.
     */
    private Bitmap imageBitmap;
    /**
     * True while a load is in flight, so creating a view or retrying does not start a second load.
     */
    private boolean imageLoading;
    /**
     * A scale of 1 means not zoomed. Dragging only moves the photo above 1, and the parent may
     * only intercept touches at 1.
     */
    private float scale = 1f;
    /**
     * Null until the host calls setStatusViewCoordinator; updateStatusView does nothing until
     * then.
     */
    private StatusViewCoordinator statusViewCoordinator;

    /**
     * @param imageUri the photo
     * @param animated whether the photo fades in when it arrives
     */
    public static ImageDetailFragment newInstance(URI imageUri, boolean animated) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(IMAGE_URI_ARGUMENT_KEY, imageUri);
        arguments.putBoolean(ANIMATED_ARGUMENT_KEY, animated);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set; newInstance always sets them.
        imageUri = (URI) requireArguments().getSerializable(IMAGE_URI_ARGUMENT_KEY);
        animated = requireArguments().getBoolean(ANIMATED_ARGUMENT_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = (ImageView) view.findViewById(R.id.fragment_image_detail_image_view);

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(inflater.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the current scale. For example, scale 2 with a step
                // factor of 1.1 asks for 2.2, and zoomTo then clamps that into range.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getActivity() instanceof PagingMediaActivity) {
                    ((PagingMediaActivity) getActivity()).didTapMedia();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the movement since the previous scroll event.
                // Subtracting them makes the photo follow the finger.
                if (scale > 1f) {
                    moveTo(imageView.getTranslationX() - distanceX, imageView.getTranslationY() - distanceY);
                    return true;
                }
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event, so a pinch and a drag or tap can be recognised
                // from the same stream.
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // While zoomed in, a drag moves the photo rather than swiping to the next page.
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                }
                return true;
            }
        });

        // There are three cases: the photo is already loaded, so show it; a load is under way, so
        // its callback will set the image; or nothing has started yet, so start the load.
        if (imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap);
        } else if (!imageLoading) {
            loadImage();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A load finishing after this finds imageView null and only stores the bitmap. The scale
        // goes back to 1 because the next view starts unscaled.
        imageView = null;
        scale = 1f;
        super.onDestroyView();
    }

    private void loadImage() {
        imageLoading = true;
        // The status view shows loading before the work is queued.
        updateStatusView();

        Futures.addCallback(IMAGE_LOADING_EXECUTOR.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                // The stream is closed on every path. decodeStream returns null for data it cannot
                // decode, and that is turned into an IOException so it fails like a network error.
                try (InputStream inputStream = imageUri.toURL().openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + imageUri);
                    }
                    return bitmap;
                }
            }
        }), new FutureCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The callbacks run on the main thread executor, so the fields and views are only
                // touched on the main thread.
                imageLoading = false;
                imageBitmap = bitmap;
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    if (animated) {
                        // The alpha is set to 0 first and then animated to 1 over
                        // FADE_IN_DURATION.
                        imageView.setAlpha(0f);
                        imageView.animate().alpha(1f).setDuration(FADE_IN_DURATION);
                    }
                }
                updateStatusView();
                // Tells the paging host that this page's media is ready.
                if (getActivity() instanceof PagingMediaActivity) {
                    ((PagingMediaActivity) getActivity()).fragmentMediaLoaded(ImageDetailFragment.this);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.exception(throwable, "Unable to load the image %s", imageUri);
                // With loading cleared and no bitmap, the status view shows the error, and its
                // retry calls loadImage again.
                imageLoading = false;
                updateStatusView();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    private void zoomTo(float newScale) {
        // Examples: 5 becomes 4, and 0.8 becomes 1. The translation is clamped again afterwards
        // because the allowed range shrinks as the photo zooms out, and at scale 1 the photo is
        // recentred.
        scale = Math.max(1f, Math.min(newScale, MAXIMUM_SCALE));
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        moveTo(imageView.getTranslationX(), imageView.getTranslationY());

        // The host is told on every pinch step that ends above scale 1, not just once.
        if (scale > 1f && getActivity() instanceof PagingMediaActivity) {
            ((PagingMediaActivity) getActivity()).mediaWasZoomedIn();
        }
    }

    /**
     * Moves the zoomed photo, no further than its edges.
     */
    private void moveTo(float translationX, float translationY) {
        // The image scales about its centre, so it overhangs each side by half its extra size. For
        // example, width 1000 at scale 2 allows a shift of up to 500 either way.
        final float maximumX = (scale - 1f) * imageView.getWidth() / 2f;
        final float maximumY = (scale - 1f) * imageView.getHeight() / 2f;
        imageView.setTranslationX(Math.max(-maximumX, Math.min(translationX, maximumX)));
        imageView.setTranslationY(Math.max(-maximumY, Math.min(translationY, maximumY)));
    }

    private void updateStatusView() {
        if (statusViewCoordinator != null) {
            // Loading wins over everything else. Otherwise a loaded bitmap hides the status view,
            // and no bitmap means an error.
            statusViewCoordinator.setStatusViewStatus(imageLoading ? StatusView.Status.LOADING
                    : imageBitmap != null ? StatusView.Status.HIDDEN
                    : StatusView.Status.ERROR);
        }
    }

    /**
     * The photo, once it has loaded.
     */
    @Nullable
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    @Override
    public boolean mediaDidLoad() {
        return imageBitmap != null;
    }

    @Override
    public void setStatusViewCoordinator(@Nullable StatusViewCoordinator statusViewCoordinator) {
        this.statusViewCoordinator = statusViewCoordinator;
        // A null coordinator is just stored; status updates then stop.
        if (statusViewCoordinator != null) {
            statusViewCoordinator.setReloadListener(new StatusView.ReloadListener() {
                @Override
                public void requestReload() {
                    loadImage();
                }
            });
            statusViewCoordinator.setErrorMessage(getString(R.string.image_load_error));
            // Syncs the new coordinator with the current state right away, since a load may
            // already be running or finished.
            updateStatusView();
        }
    }
}
