package com.bradania.model;

import android.widget.ImageView;

import com.bradania.busObj.Story;

/**
 * Puts a story's thumbnail into a list row's ImageView.
 */
public abstract class LoadThumbnail {

	public abstract void load(Story story, ImageView imageView);
}
