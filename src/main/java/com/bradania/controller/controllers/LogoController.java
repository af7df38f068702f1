/*
 * Keeps the header logo and header colour in step with the category on screen. Category, story and
 * menu events set the shared fields currentCategory and currentPath, then either fetch the
 * category's logo image or redraw at once. On the connected path, downloadImage turns currentPath
 * from the image directory into the full file path. If that file is missing it starts a download,
 * and imageDidFinishDownload redraws when it ends; otherwise it redraws straight away. The
 * not-connected path only uses a logo file already on disk. updateLogo reads both fields, so they
 * must be set before it runs; orientation events only resize the header.
 */
package com.bradania.controller.controllers;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bradania.R;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.UIEvents.BackControllerRequestMainStoryListEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.download.UrlToFileOperation;
import com.bradania.download.UrlToImageOperation;
import com.bradania.download.UrlToImageOperationCallback;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.view.UIEvents.AboutMenuSelectedEvent;
import com.bradania.view.UIEvents.CategoriesMenuSelectedEvent;
import com.bradania.view.UIEvents.CategoryClickedEvent;
import com.bradania.view.UIEvents.HomeMenuButtonSelectedEvent;
import com.bradania.view.UIEvents.SavedStoriesMenuSelectedEvent;
import com.bradania.view.UIEvents.ScreenOrientationEvent;
import com.bradania.view.UIEvents.SplashHideEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.util.HashSet;
import java.util.Set;

public class LogoController extends ConnectionAwareController implements UrlToImageOperationCallback{

	/**
	 * Returned by getName in place of NPController's class-name default.
	 */
	private static final String NAME = "LogoController";
	
    /**
     * A null category makes updateLogo draw the bundled default logo on the default header colour.
     */
    private Category currentCategory = null;
    /**
     * Holds the image directory until downloadImage appends the file name, then the full file
     * path; null means there is no usable file.
     */
    private String currentPath = null;
    

	/**
	 * The event classes this controller takes, handed out by getEvents.
	 */
	private Set<Class<?>> events = new HashSet<Class<?>>();
    
	public LogoController(){
        events.add(SplashHideEvent.class);
        events.add(StorySelectedEvent.class);
        events.add(CategoryClickedEvent.class);
        events.add(BackControllerRequestMainStoryListEvent.class);
        events.add(SavedStoriesMenuSelectedEvent.class);
        events.add(CategoriesMenuSelectedEvent.class);
        events.add(HomeMenuButtonSelectedEvent.class);
        events.add(AboutMenuSelectedEvent.class);
        events.add(ScreenOrientationEvent.class);
	}
	
	@Override
	public void connectedProcess(UIEvent ambiguousEvent){
		
		// Starts a fetch of every category's logo, reusing the two fields on each pass, so later
		// category switches can find the files on disk. The fields are then cleared so the default
		// logo shows. Download callbacks that finish later redraw with whatever the fields hold at
		// that time.
		if (ambiguousEvent instanceof SplashHideEvent) {
			for (Category cat : CategoryManager.getInstance().getCategories()) {
				currentCategory = cat;
				currentPath = FileManagerUtility.createPathForCatLogoImages("categoryImages");
				downloadImage();
			}
			currentCategory = null;
			currentPath = null;
			updateLogo();
					
		} else if(ambiguousEvent instanceof CategoryClickedEvent) {
			CategoryClickedEvent catEvent = (CategoryClickedEvent) ambiguousEvent;
			currentCategory = catEvent.getCategory();
			currentPath = FileManagerUtility.createPathForCatLogoImages("categoryImages");
			
			downloadImage();
		} else if(ambiguousEvent instanceof StorySelectedEvent) {
			StorySelectedEvent storyEvent = (StorySelectedEvent)ambiguousEvent;
			Story s = storyEvent.getStory();
			currentCategory = s.getParentCategory();
			currentPath = null;

			// Stories opened from the saved list and promoted stories show the default logo rather
			// than their category's.
			if(!storyEvent.getCameFromSavedList() && !s.isPromoted()) {
				currentPath = FileManagerUtility.createPathForCatLogoImages("categoryImages");
				
				downloadImage();
			} else {
				currentCategory = null;
				
				updateLogo();
			}
		} else if (ambiguousEvent instanceof ScreenOrientationEvent) {
			ScreenOrientationEvent screenEvent = (ScreenOrientationEvent)ambiguousEvent;
			int orientation = screenEvent.getOrientation();
			// Landscape and undefined orientations give the header a width of 100 pixels, and any
			// other orientation 120; the height fills the parent.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED) {
				viewMan.getHeader().setLayoutParams(new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				viewMan.getHeader().setLayoutParams(new RelativeLayout.LayoutParams(120, ViewGroup.LayoutParams.FILL_PARENT));
			}
        } else {
			// The back-to-list, saved stories, categories, home and about events all reset to the
			// default logo.
			currentCategory = null;
			currentPath = null;
			updateLogo();
		}
		
	}
	
	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent){
		
		if(ambiguousEvent instanceof CategoryClickedEvent) {
			CategoryClickedEvent catEvent = (CategoryClickedEvent) ambiguousEvent;
			currentCategory = catEvent.getCategory();
			// No download is possible here, so the full file path is built at once. If the file is
			// missing the path becomes null, and updateLogo then draws the default logo on the
			// default colour even though a category is set.
			currentPath = FileManagerUtility.createPathForCatLogoImages("categoryImages") + "/" + currentCategory.getCatImage();

			if (!FileManagerUtility.fileExistsAtPath(currentPath)) {
				currentPath = null;
			}

			updateLogo();
		} else if(ambiguousEvent instanceof StorySelectedEvent) {
			StorySelectedEvent storyEvent = (StorySelectedEvent)ambiguousEvent;
			Story s = storyEvent.getStory();
			currentCategory = s.getParentCategory();
			currentPath = null;
			

			// A search result has no category, and shows the default logo as it does online.
			if(!storyEvent.getCameFromSavedList() && !s.isPromoted() && currentCategory != null) {
				currentPath = FileManagerUtility.createPathForCatLogoImages("categoryImages") + "/" + currentCategory.getCatImage();
				
				if (!FileManagerUtility.fileExistsAtPath(currentPath)) {
					currentPath = null;
				}
			} else {
				currentCategory = null;
			}
			
			updateLogo();
		} else if (ambiguousEvent instanceof ScreenOrientationEvent) {
			ScreenOrientationEvent screenEvent = (ScreenOrientationEvent)ambiguousEvent;
			int orientation = screenEvent.getOrientation();
			if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED) {
				viewMan.getHeader().setLayoutParams(new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				viewMan.getHeader().setLayoutParams(new RelativeLayout.LayoutParams(120, ViewGroup.LayoutParams.FILL_PARENT));
			}

		} else {
			// SplashHideEvent also lands here on this path, so no logos are fetched while offline.
			currentCategory = null;
			currentPath = null;
			updateLogo();
            
		}
	}
    
    /* 
     * called when a category image download has finished
     */
    @Override
    public void imageDidFinishDownload(UrlToImageOperation urlToImageOperation) {
        // A null image resets both fields so the default logo shows. On success the redraw decodes
        // currentPath, which downloadImage already set to the file path, but the fields may by now
        // belong to a later event.
        if (urlToImageOperation.getImage() == null) {
            currentCategory = null;
            currentPath = null;
        }

		updateLogo();
    }
	
	/**
	 * Has three outcomes: the category's logo file on the category colour, or the bundled logo on
	 * the default colour when the category has no file or no category is set. In each case the
	 * image is decoded at getRoughSize's power-of-two sample rate, then scaled to exactly newWidth
	 * while keeping the aspect ratio.
	 */
	private void updateLogo() {
        int newWidth;
        int newHeight;
		
		Bitmap bm;

		if (viewMan.getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE || viewMan.getCurrentOrientation() == Configuration.ORIENTATION_UNDEFINED){
			newWidth = 120;
		} else{
			newWidth = 120;
		}
		if (this.currentCategory != null) {

            if (currentPath != null) {
				// Example: a 500x300 file gets sample 4, so it decodes to 125x75 before the exact
				// scaling below.
				Size size = getRoughSize(currentPath, newWidth);
            	
            	Matrix matrix = new Matrix();
            	matrix.postScale(size.scale, size.scale);
            	
            	BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            	scaledOptions.inScaled = false;
            	scaledOptions.inSampleSize = size.sample;
            	bm = BitmapFactory.decodeFile((this.currentPath), scaledOptions);
            	// Another category's download can finish while this one's file is still missing or
            	// partial; this one's own callback draws it.
            	if (bm == null)
            		return;
            	
            	int width = bm.getWidth();
            	int height = bm.getHeight();
            	
            	// Continuing the example: scaleWidth is 120/125 = 0.96 and ratio is 125/120, so
            	// newHeight = (int)(75 / 1.0417) = 72 and scaleHeight = 72/75 = 0.96. Both axes
            	// shrink alike, apart from the truncation of the height.
            	float scaleWidth = (float)newWidth / width;
            	
            	float ratio = (float)bm.getWidth() / newWidth;
            	
            	newHeight = (int) (height / ratio);
            	float scaleHeight = (float)newHeight / height;
            	
            	Matrix matrix1 = new Matrix();
            	matrix1.postScale(scaleWidth, scaleHeight);
            	// "RECREATE" THE NEW BITMAP
            	bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix1, true);
            	
                viewMan.getNpLogoButton().setImageBitmap(bm);

				String bgColor = this.currentCategory.getBgColor();
				// The colour string holds decimal parts split on colons; for example, "20:40:60"
				// becomes Color.rgb(20, 40, 60). Fewer than three parts or a non-number throws. A
				// null value leaves the header's previous colour in place.
				if (bgColor != null) {
					String[] colors = bgColor.split(":");
					viewMan.getHeader().setBackgroundColor(
							Color.rgb(
								Integer.parseInt(colors[0]),
								Integer.parseInt(colors[1]),
								Integer.parseInt(colors[2])
							)
						);
				}
				
				// White text is used on the category colour; the default-logo branches switch it
				// back to black.
				viewMan.getLastUpdated().setTextColor(Color.WHITE);

            } else {
            	// Reached when a category is set but no logo file is usable, for example a missing
            	// offline file or a category without an image name.
            	viewMan.getHeader().setBackgroundColor(Color.parseColor("#ffcc00"));

            	Size size = getRoughSize(null, newWidth);
            	
            	Matrix matrix = new Matrix();
            	matrix.postScale(size.scale, size.scale);
            	
            	BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            	scaledOptions.inScaled = false;
            	scaledOptions.inSampleSize = size.sample;


				bm = BitmapFactory.decodeResource(appCont.getCurrentViewActivity().getResources(), R.drawable.np_logo_sidebar, scaledOptions);
				int width = bm.getWidth();
				int height = bm.getHeight();
				
				float scaleWidth = (float)newWidth / width;
				
				float ratio = (float)bm.getWidth() / newWidth;
				    	
				newHeight = (int) (height / ratio);
				float scaleHeight = (float)newHeight / height;
				Matrix matrix1 = new Matrix();
				matrix1.postScale(scaleWidth, scaleHeight);
				// "RECREATE" THE NEW BITMAP
				bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix1, true);
				    	
				viewMan.getNpLogoButton().setImageBitmap(bm);  
				viewMan.getLastUpdated().setTextColor(Color.BLACK);

            }

		} else {
        	// Reached when no category is set, for instance after reset events, saved or promoted
        	// stories, or a failed download.
        	viewMan.getHeader().setBackgroundColor(Color.parseColor("#ffcc00"));

        	Size size = getRoughSize(null, newWidth);
        	
        	Matrix matrix = new Matrix();
        	matrix.postScale(size.scale, size.scale);
        	
        	BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        	scaledOptions.inScaled = false;
        	scaledOptions.inSampleSize = size.sample;

			bm = BitmapFactory.decodeResource(appCont.getCurrentViewActivity().getResources(), R.drawable.np_logo_sidebar, scaledOptions);
			int width = bm.getWidth();
			int height = bm.getHeight();
			
			float scaleWidth = (float)newWidth / width;
			
			float ratio = (float)bm.getWidth() / newWidth;
			    	
			newHeight = (int) (height / ratio);
			float scaleHeight = (float)newHeight / height;
			Matrix matrix1 = new Matrix();
			matrix1.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix1, true);
			    	
			viewMan.getNpLogoButton().setImageBitmap(bm);
		    viewMan.getLastUpdated().setTextColor(Color.BLACK);
        }
	}
	
	/**
	 * Reads only the image's bounds, not its pixels. A null path measures the bundled logo
	 * resource instead of a file.
	 */
	private Size getRoughSize(String path, int newWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		
		if (path == null) {
			BitmapFactory.decodeResource(appCont.getCurrentViewActivity().getResources(), R.drawable.np_logo_sidebar, options);
		} else {
			BitmapFactory.decodeFile(path, options);
		}		
		
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		
		Size size = new Size();
		// Integer division before the float store: 500/120 gives 4, stored as 4.0. A source
		// narrower than newWidth gives 0, so the division by 0.0 below yields Infinity, which
		// casts to Integer.MAX_VALUE; the loop then never runs and sample stays 1.
		size.scale = outWidth / newWidth;
		size.sample = 1;

		int width = outWidth;
		int height = outHeight;		
		int newHeight = (int) (outHeight / size.scale);

		// Halves while both halves stay at or above the target. For 500x300 with a target of
		// 120x75: 250x150 gives sample 2, 125x75 gives sample 4, and 62 < 120 stops the loop.
		while (width / 2 >= newWidth && height / 2 >= newHeight) {
			width /= 2;
			height /= 2;

			size.sample *= 2;
		}
		
		return size;
	}
    
   	/**
   	 * Precondition: currentPath holds the directory, because both branches append "/" plus the
   	 * image name. The path is switched to the file path right after the download starts, so the
   	 * completion callback decodes the right file. A null category or image name sets the path to
   	 * null and draws the default logo.
   	 */
   	private void downloadImage() {
		
   		if (this.currentCategory != null && this.currentCategory.getCatImage() != null) {
			if (!FileManagerUtility.fileExistsAtPath(currentPath + "/" + currentCategory.getCatImage())) {
			    	UrlToFileOperation catImageOp = new UrlToImageOperation(Constants.LOGO_URL + "/" + this.currentCategory.getCatImage(), currentPath + "/" + currentCategory.getCatImage(), this);
			    	catImageOp.execute();
			    	this.currentPath = this.currentPath + "/" + this.currentCategory.getCatImage();
				} else {
					this.currentPath = this.currentPath + "/" + this.currentCategory.getCatImage();
					updateLogo();
				}
	   	} else {
	   		this.currentPath = null;
	   		updateLogo();
	   	}
	}


	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}


	@Override
	public String getName() {
		return NAME;
	}
	
	/**
	 * sample is the power-of-two inSampleSize for decoding; scale is the whole-number ratio of
	 * source width to target width, held as a float.
	 */
	private static class Size {
		public int sample;
		public float scale;
	}
}
