/*
 * Turns each DFPAd in a feed into a cell. The cell is a full-width frame with padding above and
 * below. Binding moves the ad's own view into the frame, centred, hands the ad the debug listener,
 * and starts loading the ad only if it has neither started nor finished. The feed adapter picks
 * this adapter through acceptsContent for DFPAd content and through canBindViewType for the DFP ad
 * cell type.
 */
package com.solvalor.barcelona.feed.adapters;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.layout.cells.ItemViewType;
import com.solvalor.barcelona.util.Util;

/**
 * The cells of the DFP ads in a feed: the ad's view, centred, loaded when first bound.
 */
public class DFPAdViewAdapter extends RecyclerViewFeedViewAdapter<Object> {

    private final DFPAd.DFPAdDebugListener debugListener;

    public DFPAdViewAdapter(DFPAd.DFPAdDebugListener debugListener) {
        this.debugListener = debugListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The frame starts empty and gets an ad view only when bound, so one recycled holder can
        // show different ads over time.
        final FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = Util.pixelsFromDp(8);
        container.setPadding(0, padding, 0, padding);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object content) {
        final DFPAd ad = (DFPAd) content;
        final FrameLayout container = (FrameLayout) holder.itemView;
        final ViewGroup adView = ad.getAdView();
        container.removeAllViews();
        // A kept ad view may still sit in the cell it was bound to before.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // A view can have only one parent, and addView throws if the ad view is still attached
        // elsewhere. That is why it is detached first.
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ad.setDfpAdDebugListener(debugListener);
        // An ad that is bound again after scrolling keeps its loading or loaded state, so each ad
        // makes at most one load request here.
        if (!ad.isLoading() && !ad.isLoaded()) {
            ad.loadAd();
        }
    }

    @Override
    public int getItemViewType(Object content) {
        // The view type is the enum's ordinal, and it must match the check in canBindViewType.
        return ItemViewType.DFP_AD_CELL.ordinal();
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof DFPAd;
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == ItemViewType.DFP_AD_CELL.ordinal();
    }
}
