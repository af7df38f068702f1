package com.solvalor.barcelona.feed.adapters;

/**
 * A view that reports taps on its media to one listener, an object with a Guava @Subscribe
 * method for the view's click event.
 */
public interface MediaClickDispatcher {
    void setMediaClickListener(Object listener);
}
