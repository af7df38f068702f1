package com.solvalor.barcelona;

import android.view.MenuItem;

import com.welvotec.library.logging.Log;

/**
 * Receives the story menu's items that have no click listener of their own (the menu resource
 * names menuItemClicked as their handler). The story menu's only item, share, has its own
 * listener, so an item arriving here is only logged.
 */
public class MenuItemClickHandler {

    /**
     * The handler is found by this name from the menu resource. It must stay public, return void
     * and take a MenuItem.
     */
    public void menuItemClicked(MenuItem item) {
        Log.d("Unhandled menu item: %s", item.getTitle());
    }
}
