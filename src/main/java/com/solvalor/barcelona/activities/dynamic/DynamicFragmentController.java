package com.solvalor.barcelona.activities.dynamic;

import android.app.FragmentManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.fragments.BarcelonaFragment;

/**
 * Runs the presentation of a {@link PresentationSource} in an activity: it loads the fragment
 * through the source's presentation manager, tracks the load in a status (loading, failed,
 * shown) and tells the delegate, whose default handlers show the fragment in a container,
 * the status in a {@link StatusView} and retry from it.
 */
public class DynamicFragmentController {

    public interface DynamicFragmentControllerDelegate {
        FragmentActivity getActivity();

        void fragmentFailed(Throwable throwable);

        void fragmentReady(BarcelonaFragment fragment);

        void updateToolbarView();

        void updateStatusView();

        void fragmentLoaderChanged();
    }

    private DynamicFragmentControllerDelegate delegate;
    private PresentationManager presentationManager;
    /**
     * Starts as LOADING, so a status view updated before the first load shows loading.
     */
    private StatusView.Status status = StatusView.Status.LOADING;
    // Only the latest load may show its result; an older one finishing later is dropped.
    private ListenableFuture<BarcelonaFragment> currentLoad;
    /**
     * Once true, loadFragment does nothing and no change event or load result reaches the
     * delegate.
     */
    private boolean closed = false;

    /**
     * Call this before any other method. The toolbar is updated once here, before any fragment
     * exists.
     */
    public void initialize(final DynamicFragmentControllerDelegate delegate, final PresentationSource presentationSource) {
        this.delegate = delegate;
        this.presentationManager = presentationSource.newPresentationManager(delegate.getActivity());
        this.presentationManager.setChangeListener(new PresentationManager.ChangeListener() {
            @Override
            public void fragmentLoaderChanged() {
                // Change events that arrive after close are dropped here.
                if (!closed) {
                    delegate.fragmentLoaderChanged();
                }
            }

            @Override
            public void toolbarConfigurationChanged() {
                if (!closed) {
                    delegate.updateToolbarView();
                }
            }
        });
        delegate.updateToolbarView();
    }

    public PresentationManager getPresentationManager() {
        return presentationManager;
    }

    /**
     * The retry button of the status view loads the fragment again.
     */
    public void attachDefaultReloadHandler(@IdRes int statusViewId) {
        // The id must name a StatusView in the activity's layout, or the cast fails.
        final StatusView statusView = (StatusView) delegate.getActivity().findViewById(statusViewId);
        statusView.setReloadListener(new StatusView.ReloadListener() {
            @Override
            public void requestReload() {
                loadFragment();
            }
        });
    }

    /**
     * Each call starts a new load. A load still running is not cancelled; its result is ignored
     * because it is no longer currentLoad.
     */
    public void loadFragment() {
        if (closed) {
            return;
        }
        // Reset to LOADING first, so a retry from the error state shows loading again.
        status = StatusView.Status.LOADING;
        delegate.updateStatusView();

        final ListenableFuture<BarcelonaFragment> load = presentationManager.loadFragment();
        currentLoad = load;
        // Callbacks run on the main-thread executor, where the delegate can touch views.
        Futures.addCallback(load, new FutureCallback<BarcelonaFragment>() {
            @Override
            public void onSuccess(BarcelonaFragment fragment) {
                // Compared by identity: only the future from the latest call passes.
                if (closed || load != currentLoad) {
                    return;
                }
                // The manager gets the fragment before the delegate shows it, so the toolbar
                // update at the end reads the new fragment's configuration.
                presentationManager.fragmentWasLoaded(fragment);
                status = StatusView.Status.HIDDEN;
                delegate.fragmentReady(fragment);
                delegate.updateStatusView();
                delegate.updateToolbarView();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (closed || load != currentLoad) {
                    return;
                }
                // Only the status changes on failure. Nothing is removed from the container.
                status = StatusView.Status.ERROR;
                delegate.fragmentFailed(throwable);
                delegate.updateStatusView();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }

    /**
     * Drops whatever is still loading and ends the presentation.
     */
    public void close() {
        // A second close does nothing, so cleanUp runs at most once.
        if (closed) {
            return;
        }
        closed = true;
        // With no current load, any pending callback fails the identity check as well as the
        // closed check.
        currentLoad = null;
        // Cleared before cleanUp, so events fired during cleanup do not reach this controller.
        presentationManager.setChangeListener(null);
        presentationManager.cleanUp();
    }

    public void defaultFragmentFailed(Throwable throwable) {
        Log.exception(throwable, "Failed to load the fragment for %s", presentationManager);
    }

    public void defaultFragmentReady(BarcelonaFragment fragment, @IdRes int containerId) {
        final FragmentManager fragmentManager = delegate.getActivity().getFragmentManager();
        // The load may finish after the activity saved its state; the fragment is shown anyway.
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getBarcelonaFragmentTag())
                .commitAllowingStateLoss();
        // Runs the replace now, so the fragment is in place before the status and toolbar updates
        // that follow fragmentReady.
        fragmentManager.executePendingTransactions();
    }

    public void defaultUpdateStatusView(@IdRes int statusViewId) {
        final StatusView statusView = (StatusView) delegate.getActivity().findViewById(statusViewId);
        statusView.setStatus(status);
    }
}
