package com.bradania.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;
import com.bradania.dao.StoryDao;
import com.bradania.download.UrlToImageOperation;
import com.bradania.download.UrlToImageOperationCallback;
import com.bradania.listviews.MainListView;
import com.bradania.utilities.FileManagerUtility;

/**
 * Online, a stored thumbnail is shown at once; otherwise the loading image shows while the
 * thumbnail downloads to the story's folder, and the list is redrawn when it arrives.
 */
public class OnlineLoadThumbnail extends LoadThumbnail implements UrlToImageOperationCallback {

	private Resources resources;
	private MainListView parentList;

	public OnlineLoadThumbnail(Resources resources, MainListView parentList) {
		this.resources = resources;
		this.parentList = parentList;
	}

	@Override
	public void load(Story story, ImageView imageView) {
		if (story.getThumbnailLink() == null || story.getThumbnailLink().length() == 0) {
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		String path = FileManagerUtility.createPathFromGuid(story.getGuid()) + "/thumbnail.jpg";
		Bitmap bm = story.isThumbnailNeedsRefresh() ? null : story.getThumbnailImage();
		if (bm != null) {
			NPApplicationController.getThumbnailCache().put(story.getGuid(), bm);
			imageView.setImageBitmap(bm);
		} else {
			imageView.setImageDrawable(resources.getDrawable(R.drawable.image_loading));
			// One download per story, however often its row is drawn meanwhile.
			if (!story.getThumbnailLoading()) {
				story.setThumbnailLoading(true);
				new UrlToImageOperation(story, story.getThumbnailLink(), path, this).execute();
			}
		}
	}

	public void imageDidFinishDownload(UrlToImageOperation op) {
		Story story = op.getStory();
		story.setThumbnailLoading(false);
		if (op.getImage() == null)
			return;
		story.setPathToThumbnail(FileManagerUtility.createPathFromGuid(story.getGuid()) + "/thumbnail.jpg");
		story.setThumbnailNeedsRefresh(false);
		NPApplicationController.getThumbnailCache().put(story.getGuid(), op.getImage());
		// The stored row keeps the path, so the thumbnail shows offline too.
		try {
			StoryDao dao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
			Story stored = dao == null ? null : dao.getStoryWithGuid(story.getGuid());
			if (stored != null) {
				stored.setPathToThumbnail(story.getPathToThumbnail());
				stored.setThumbnailNeedsRefresh(false);
				dao.update(stored);
			}
		} catch (Exception e) {
			Log.e("BradaNia", "OnlineLoadThumbnail could not store the thumbnail path", e);
		}
		parentList.notifyDataSetChanged();
	}
}
