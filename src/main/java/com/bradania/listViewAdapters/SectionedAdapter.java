package com.bradania.listViewAdapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sectioned adapter class
 */
public abstract class SectionedAdapter extends BaseAdapter {
	public class Section {
		public String caption;
		public BaseAdapter adapter;

		Section(String caption, BaseAdapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
		
		@Override
		public boolean equals(Object section) {
			boolean toReturn = false;
			
			if (section instanceof Section) {
				// Sections are equal by caption alone, so adding a caption again replaces the
				// earlier section.
				toReturn = this.caption.equals(((Section) section).caption);
			}
			
			return toReturn;
		}
	}

	private static int TYPE_SECTION_HEADER = 0;
	private List<Section> sections = new ArrayList<Section>();

	/**
	 * Add another list adapter section
	 * @param caption
	 * @param adapter
	 */
	public void addSection(String caption, BaseAdapter adapter) {
		Section newSection = new Section(caption, adapter);
		
		// remove this section if it already exists
		if (sections.contains(newSection)) {
			sections.remove(newSection);
		}
		
		// A replaced section moves to the end of the list rather than keeping its old place.
		sections.add(newSection);
	}

	/**
	 * Insert another list adapter section into specific position of adapter
	 * @param caption
	 * @param adapter
	 * @param position
	 */
	public void insertSection(String caption, MainListAdapter adapter, int position) {
		Section newSection = new Section(caption, adapter);
		
		// remove this section if it already exists
		if (sections.contains(newSection)) {
			sections.remove(newSection);
		}
		
		// The position is applied after any duplicate is removed, so the index can shift by one.
		sections.add(position, new Section(caption, adapter));
	}
	
	/**
	 * Return the list item at the adapter position
	 */
	public Object getItem(int position) {
		for (Section section : this.sections) {
			if (position == 0) {
				return section;
			}
			
			// Each section takes its item count plus one header row; for example, sections of 3
			// and 2 items give positions 0 and 4 as headers.
			int size = section.adapter.getCount() + 1;
			
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}
			
			position -= size;
		}
		
		return null;
	}

	/**
	 * @return The total number of items in the list.
	 */
	public int getCount() {
		int total = 0;
		
		for (Section section : this.sections) {
			total += section.adapter.getCount() + 1; // add one for the header text
		}
		
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for headers, and each section's types are offset after it.
		int total = 1; // one for the header, plus those from sections

		for (Section section : this.sections) {
			total += section.adapter.getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here

		for (Section section : this.sections) {
			if (position == 0) {
				return (TYPE_SECTION_HEADER);
			}
			
			int size = section.adapter.getCount() + 1;

			if (position < size) {
				// Section types are shifted by the type counts of earlier sections, so they stay
				// unique across the whole list.
				return (typeOffset + section.adapter.getItemViewType(position - 1));
			}

			// otherwise jump into next section
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}

		// -1 is returned only for a position beyond the total count.
		return (-1);
	}

	public boolean areAllItemsSelectable() {
		return (true);
	}

	public boolean isEnabled(int position) {
		return (true);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		
		for (Section section : this.sections) {
			if (position == 0) {
				// sectionnum is the zero-based index of the section whose header is at this
				// position.
				return (getHeaderView(section.caption, sectionnum, convertView, parent));
			}
			
			int size = section.adapter.getCount() + 1;

			if (position < size) {
				return (section.adapter.getView(position - 1, convertView, parent));
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		
		return null;
	}

	abstract protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public long getItemId(int position) {
		return(position);
	}
	
	@Override
	/**
	 * Notify adapters that data has changed
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			section.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Remove all data from the adapter sections and notify adapters.
	 */
	public void removeAllData() {
		sections.clear();
		// Only this adapter is notified, because the sections have already been cleared.
		super.notifyDataSetChanged();
	}
}
