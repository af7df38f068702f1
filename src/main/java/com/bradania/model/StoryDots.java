package com.bradania.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradania.R;
import com.bradania.controller.NPApplicationController;

/**
 * The tablet row of dots under a story, one per story of the list it came from, the current one
 * dark.
 */
public class StoryDots {

	private int numberOfDots;
	private LinearLayout dotsView;

	public StoryDots(int numberOfDots) {
		this.numberOfDots = numberOfDots;
		Activity act = NPApplicationController.getInstance().getCurrentViewActivity();
		dotsView = (LinearLayout) act.findViewById(R.id.storyDots);
	}

	public void createDots(int current) {
		dotsView.removeAllViews();
		for (int i = 0; i < numberOfDots; i++) {
			ImageView dot = new ImageView(dotsView.getContext());
			dot.setPadding(4, 0, 4, 0);
			dotsView.addView(dot);
		}
		updateDots(current);
		dotsView.setVisibility(View.VISIBLE);
	}

	/**
	 * An index outside the dots (-1 for a story not in the list) leaves every dot light.
	 */
	public void updateDots(int current) {
		for (int i = 0; i < dotsView.getChildCount(); i++) {
			((ImageView) dotsView.getChildAt(i)).setImageResource(i == current ? R.drawable.story_dot_dark : R.drawable.story_dot_light);
		}
	}

	public void destroyDots() {
		dotsView.removeAllViews();
		dotsView.setVisibility(View.GONE);
	}
}
