package com.bradania.webviews;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;
import com.bradania.view.UIEvents.SwipeEvent;

/**
 * Tablet story view: three web views in the flipper (previous, current, next) whose slots
 * NPApplicationController rotates; a horizontal fling on any of them asks for the neighbouring
 * story.
 */
public class CarouselStoryWebView extends CustomWebView {

	private ViewFlipper flipper;

	public CarouselStoryWebView(ViewFlipper flipper) {
		// The base keeps only this first slot; getCurrent is overridden to follow the rotating
		// slot instead.
		super((WebView) flipper.getChildAt(Constants.STORY_WEB_VIEW));
		this.flipper = flipper;

		final GestureDetector detector = new GestureDetector(flipper.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ignores flings shorter than 100 px or more vertical than horizontal; e1 can be
				// null when the down event was not seen.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < 100 || Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				// A fling to the left brings in the next story, to the right the previous one.
				NPApplicationController.getInstance().signal(new SwipeEvent(velocityX < 0 ? 1 : -1));
				return true;
			}
		});
		View.OnTouchListener swipeListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector returns false, the WebView handles the touch itself.
				return detector.onTouchEvent(event);
			}
		};
		// All three slots share the listener, so swiping works whichever one rotation has made
		// current.
		for (int slot : new int[] {Constants.STORY_WEB_VIEW, Constants.PREVIOUS_WEB_VIEW, Constants.NEXT_WEB_VIEW}) {
			flipper.getChildAt(slot).setOnTouchListener(swipeListener);
		}
	}

	@Override
	public WebView getCurrent() {
		return (WebView) flipper.getChildAt(NPApplicationController.getInstance().getCurrentWebView());
	}

	@Override
	public void showLoadingPage(WebView view) {
		super.showLoadingPage(view);
	}

	@Override
	public void showErrorPage(WebView view) {
		super.showErrorPage(view);
	}
}
