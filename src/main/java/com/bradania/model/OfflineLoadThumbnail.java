package com.bradania.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;

/**
 * Offline, only a thumbnail already stored on disk can be shown; a story without one shows none.
 */
public class OfflineLoadThumbnail extends LoadThumbnail {

	public OfflineLoadThumbnail(Resources resources) {
	}

	@Override
	public void load(Story story, ImageView imageView) {
		Bitmap bm = story.getThumbnailImage();
		if (bm != null) {
			NPApplicationController.getThumbnailCache().put(story.getGuid(), bm);
			imageView.setImageBitmap(bm);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
}
