package com.bradania.listViewAdapters;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.listviews.MainListView;
import com.bradania.model.LoadThumbnail;
import com.bradania.model.OfflineLoadThumbnail;
import com.bradania.model.OnlineLoadThumbnail;
import com.bradania.view.NpViewManager;

import java.util.List;

/**
 * The custom stories list adapter
 *
 */
public class MainListAdapter extends BaseAdapter {
	private Resources sysResources;
	protected List<Story> stories;
	
	// lazy loader for thumbnails
	private LoadThumbnail loadThumbnail;
	
	// main list view
	protected MainListView parentList;
	
	private Typeface customFont;

	public MainListAdapter(List<Story> stories, Resources sysResources, MainListView parentList) {
		this.stories = stories;
		this.sysResources =  sysResources;
		this.parentList = parentList;
		
		// create online thumbnail loader iff we're running in online mode
		if (NPApplicationController.getInstance().isOnline()) {
			// The loader is chosen once here from the online state, and getView swaps it when that
			// state changes.
			loadThumbnail = new OnlineLoadThumbnail(this.sysResources, parentList);
		} else {
			loadThumbnail = new OfflineLoadThumbnail(this.sysResources);
		}
		
		// get the custom font, if available
		customFont = NpViewManager.getInstance().getCustomFont();
	}
	
	/**
	 * Return the number of items in the list adapter.
	 */
	public int getCount() {
		int count;
		
		// Home screen mode caps the list at three rows even when more stories exist.
		if (parentList.isHomeScreenMode() && stories.size() > 3) {
			count = 3;
		} else {
			count = stories.size(); 
		}
		
		return count;
	}

	/**
	 * Get a specific item, by position
	 */
	public Object getItem(int position) {
		Object item = null;
		
		// Returns null for a null or empty list; any other position outside the list still throws.
		if (stories != null && stories.size() != 0) {
			item = stories.get(position);
		}
		
		return item;
	}

	/**
	 * Get the item id, which is just the position
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get the view for the list item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Only views tagged with this class's ViewHolder are reused; anything else gets a fresh
		// row inflated.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			// we are recycling a view, has it been set up already?
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			if (!DeviceDetector.isTablet()) {
				// regular layout, for phone
				convertView = (RelativeLayout) parentList.getLayoutInflater().inflate(R.layout.main_list_view_row, null);
			} else {
				// tablet display, inflate the text item too 
				convertView = (RelativeLayout) parentList.getLayoutInflater().inflate(R.layout.main_list_view_row_tablet, null);
				// previewTextView is set only on tablets, and getView reads it only when isTablet
				// is true.
				viewHolder.previewTextView = (TextView) convertView.findViewById(R.id.previewText);
			}
			
			// setup controls and configure layout
			viewHolder.textView = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
			
			convertView.setTag(viewHolder);
		}
		
        // get the relevant story
        Story item = stories.get(position);
        
        if (item != null) {
            // Set the text on the TextView
        	viewHolder.textView.setText(item.getTitle());
        	
        	// if we are on a tablet device, set the custom font, else use system font 
        	if (DeviceDetector.isTablet() && customFont != null) {
        		// The typeface is never reset to the system font, which holds only as long as
        		// isTablet stays the same for the adapter's life.
        		viewHolder.textView.setTypeface(customFont);
        	}
        	
        	// set image bitmap to null
        	viewHolder.imageView.setImageBitmap(null);
        	
        	// is the thumbnail cached?
        	if (NPApplicationController.getThumbnailCache().get(item.getGuid()) == null) {
        		// re-setup the Load Thumbnail according to if we're on/offline
        		if (!(loadThumbnail instanceof OnlineLoadThumbnail) && NPApplicationController.getInstance().isOnline()) {
        			// Online state can change after construction, so the loader is rebuilt here to
        			// match the current mode before loading.
        			loadThumbnail = new OnlineLoadThumbnail(sysResources, parentList);
        		} else if (!(loadThumbnail instanceof OfflineLoadThumbnail) && !NPApplicationController.getInstance().isOnline()) {
        			loadThumbnail = new OfflineLoadThumbnail(sysResources);
        		}
        		
	        	loadThumbnail.load(item, viewHolder.imageView);	
	        	
        	} else {
        		// The cache is looked up twice by guid; if the entry is evicted between the check
        		// and this call, the image is set to null.
        		viewHolder.imageView.setImageBitmap(NPApplicationController.getThumbnailCache().get(item.getGuid()));
        		viewHolder.imageView.setVisibility(View.VISIBLE);
        	}
        	
        	// if we are on a tablet device, set the preview text
        	if (DeviceDetector.isTablet()) {
        		// get description and strip html
        		String previewText = item.getDescription();
        		
        		if (previewText != null) {
        			// Html.fromHtml strips the markup so only plain text shows in the preview.
        			viewHolder.previewTextView.setText(Html.fromHtml(previewText));
        		}
        	}
        }
        
        return convertView;
	}

	static public class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public TextView previewTextView;
	}
}
