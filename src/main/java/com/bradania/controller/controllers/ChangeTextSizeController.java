/*
 * Lets the user pick one of three text sizes for the current web view from a single-choice dialog.
 * A ViewFontMenuEvent opens the dialog with the current size preselected. Choosing an item signals
 * a ChangeFontSizeEvent back through the application controller, which then sets the web view's
 * default font size and closes the dialog. The dialog must be shown before a size change arrives,
 * because changeFont dismisses the dialog that displayFontMenu stored.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebSettings;

import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.UIEvents.ChangeFontSizeEvent;
import com.bradania.view.UIEvents.ViewFontMenuEvent;

import java.util.HashSet;
import java.util.Set;

public class ChangeTextSizeController extends NPController {

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private AlertDialog alert;
	
	private static final int LARGE_SIZE = 24;
	private static final int NORMAL_SIZE = 16;
	private static final int SMALL_SIZE = 10;
	
	private static final String SMALL = "Small";
	private static final String NORMAL = "Normal";
	private static final String LARGE = "Large";
	
	
	public ChangeTextSizeController(){
			
		events.add(ChangeFontSizeEvent.class);
		events.add(ViewFontMenuEvent.class);
		
	}

	public void process(UIEvent event){
		// Matches exact classes, so subclasses of these events are not routed.
		if (event.getClass().equals(ChangeFontSizeEvent.class)){
			changeFont( (ChangeFontSizeEvent) event);
		}else if(event.getClass().equals(ViewFontMenuEvent.class)){
			displayFontMenu( (ViewFontMenuEvent) event);
		}

	}
	public void changeFont(ChangeFontSizeEvent event){
		String size = event.getTextSize();
		int newSize = 0;
		WebSettings webSettings = viewMan.getCustomWebView().getCurrent().getSettings();
		newSize = convertToSize(size);
		webSettings.setDefaultFontSize(newSize);
		// Depends on alert having been created by an earlier displayFontMenu call.
		alert.dismiss();
	}
	
	
	public void displayFontMenu(ViewFontMenuEvent event){
		final CharSequence[] items = {SMALL,NORMAL,LARGE};
		//select the item on the list which corresponds to the current size
		WebSettings webSettings = viewMan.getCustomWebView().getCurrent().getSettings();
		int currentSize = webSettings.getDefaultFontSize();
		
		// A size other than 10, 16 or 24, such as 13, converts to "", so the loop below ends with
		// i equal to items.length and no listed entry matches.
		String currentSizeString = convertToString(currentSize);
		//set the current size
		int i = 0;
		
		//check the html text size string to see which one matches
		while(i < items.length && !((String) items[i]).equalsIgnoreCase(currentSizeString)){
			i++;
		}
	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(appCont.getCurrentViewActivity());
		builder.setTitle("Text size");
		builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The label is sent rather than the index; for example, index 2 sends "Large",
		    	// which convertToSize maps to 24.
		    	NPApplicationController.getInstance().signal(new ChangeFontSizeEvent(items[item].toString()));
		    }
		});
		alert = builder.create();
		alert.show();
		
	
	}
	public int convertToSize(String size){
		WebSettings webSettings = viewMan.getCustomWebView().getCurrent().getSettings();
			// An unrecognized name such as "Huge" keeps the current size.
			int result = webSettings.getDefaultFontSize();
			if(size.equalsIgnoreCase(SMALL)){
				result = SMALL_SIZE;
			}else if(size.equalsIgnoreCase(LARGE)){
				result = LARGE_SIZE;
			}else if(size.equalsIgnoreCase(NORMAL)){
				result = NORMAL_SIZE;
			}
		return result;
	}
	public String convertToString(int size){
		String result = "";
		switch(size){
			case LARGE_SIZE:
				result = LARGE;
				break;
			case NORMAL_SIZE:
				result = NORMAL;
				break;
			case SMALL_SIZE:
				result = SMALL;
				break;
		}
		return result;
	}
	
	public Set<Class<?>> getEvents(){
		//list all events this class is interested in
		return events;
	}
}
