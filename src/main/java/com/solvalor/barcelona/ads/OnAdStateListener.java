package com.solvalor.barcelona.ads;

/**
 * Hears how a full-screen ad goes: shown, hidden again, and finished (closed, or never shown
 * because it failed to load).
 */
public interface OnAdStateListener {
    void onShowAd();

    /**
     * Comes after onHideAd when a shown ad closes, or alone when no ad is shown.
     */
    void onFinishAd();

    void onHideAd();
}
