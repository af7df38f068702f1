package com.bradania.listviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.R;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.listViewAdapters.MainListAdapter;
import com.bradania.listViewAdapters.SectionedAdapter;
import com.bradania.view.NpViewManager;
import com.bradania.view.UIEvents.CategoryClickedEvent;
import com.bradania.view.UIEvents.StorySelectedEvent;

import java.util.List;

/**
 * A sectioned story list bound to its ListView. In home screen mode (the main list) each section
 * shows at most three stories under a header with an arrow that opens the whole category.
 */
public class MainListView extends SectionedAdapter implements AdapterView.OnItemClickListener {

	private ListView listView;
	private LayoutInflater inflater;
	private boolean homeScreenMode;
	private boolean cameFromSavedList = false;
	private int selectedPosition = -1;
	private ProgressDialog loadingAlert;

	public MainListView(ListView listView, LayoutInflater inflater, boolean homeScreenMode) {
		this.listView = listView;
		this.inflater = inflater;
		this.homeScreenMode = homeScreenMode;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	public void addSection(String caption, List<Story> stories, Resources res) {
		addSection(caption, newAdapter(stories, res));
	}

	public void insertSection(String caption, List<Story> stories, Resources res, int position) {
		insertSection(caption, new MainListAdapter(stories, res, this), position);
	}

	/**
	 * The adapter for one section; subclasses pick their own row type.
	 */
	protected BaseAdapter newAdapter(List<Story> stories, Resources res) {
		return new MainListAdapter(stories, res, this);
	}

	@Override
	protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		boolean tablet = DeviceDetector.isTablet();
		View header;
		TextView text;
		if (hasArrow(caption)) {
			header = inflater.inflate(tablet ? R.layout.header_tablet : R.layout.header, parent, false);
			text = (TextView) header.findViewById(R.id.sectionHeader);
		} else {
			header = inflater.inflate(tablet ? R.layout.header_no_arrow_tablet : R.layout.header_no_arrow, parent, false);
			text = (TextView) header.findViewById(R.id.sectionHeaderNoArrow);
		}
		text.setText(caption);
		return header;
	}

	/**
	 * Only the main list's category headers lead anywhere; the promoted stories have no category
	 * list of their own.
	 */
	private boolean hasArrow(String caption) {
		return homeScreenMode && !caption.equals(CategoryManager.getInstance().getPromotedStories().getDisplayTitle());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);
		NPApplicationController appCont = NPApplicationController.getInstance();
		if (item instanceof Story) {
			appCont.signal(new StorySelectedEvent((Story) item,
					NpViewManager.getInstance().getCustomWebView().getCurrent(), cameFromSavedList, 0));
		} else if (item instanceof Section && hasArrow(((Section) item).caption)) {
			appCont.signal(new CategoryClickedEvent(CategoryManager.getInstance().createCategory(((Section) item).caption)));
		}
	}

	public ListView getListView() {
		return listView;
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	public boolean isHomeScreenMode() {
		return homeScreenMode;
	}

	/**
	 * The caption of the first section; a single category list has only the one.
	 */
	public String getCaption() {
		Object first = getItem(0);
		return first instanceof Section ? ((Section) first).caption : null;
	}

	/**
	 * Moves the list to the nearest section header above the first visible row.
	 */
	public void scrollToPreviousSection() {
		int first = listView.getFirstVisiblePosition();
		int target = 0;
		for (int i = 0; i < first; i++) {
			if (getItemViewType(i) == 0)
				target = i;
		}
		listView.setSelection(target);
	}

	public void showLoadingAlert(Context con) {
		hideLoadingAlert();
		loadingAlert = ProgressDialog.show(con, "", "Loading stories...", true, true);
	}

	public void hideLoadingAlert() {
		if (loadingAlert != null && loadingAlert.isShowing())
			loadingAlert.dismiss();
		loadingAlert = null;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setCameFromSavedList(boolean cameFromSavedList) {
		this.cameFromSavedList = cameFromSavedList;
	}
}
