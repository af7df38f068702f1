/*
 * Marks a story as saved or not saved in the database, optionally after a confirmation dialog.
 * process stores the event's story in currentStory, then either shows a prompt whose buttons call
 * save or unsave later, or calls them at once when promptBeforeChange is off. save stamps the
 * current date and writes the story; on any failure it calls unsave, which puts a zero saved date
 * back.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.bradania.busObj.Story;
import com.bradania.controller.UIEvents.SaveStoryEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.controller.UIEvents.UnsaveStoryEvent;
import com.bradania.dao.StoryDao;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SaveStoryController extends NPController{

	private Set<Class<?>> events = new HashSet<Class<?>>();

	/**
	 * Held in memory only: once a "do not ask again" button is pressed, prompts stop for the
	 * lifetime of this instance.
	 */
	private boolean promptBeforeChange = true;
	/**
	 * Pixel height given to each of the three dialog buttons.
	 */
	private static final int BUTTON_HEIGHT = 80;
		
	public SaveStoryController(){
		events.add(SaveStoryEvent.class);
		events.add(UnsaveStoryEvent.class);
	}
	
	/**
	 * Dialog buttons read this field when clicked, so they act on the latest story passed to
	 * process.
	 */
	private Story currentStory;
	
	@Override
	public void process(UIEvent event) {
		// Exact class comparison: subclasses of either event are not handled here.
		if(event.getClass().equals(SaveStoryEvent.class)) {
			currentStory = ((SaveStoryEvent)event).getStory();
			if(promptBeforeChange){
				displaySavePrompt();
			} else{
				save();
			}
		}else if(event.getClass().equals(UnsaveStoryEvent.class)) {
			currentStory =((UnsaveStoryEvent)event).getStory();
			if(promptBeforeChange){
				displayUnsavePrompt();
			} else{
				unsave();
			}
		}
	
	}
	
	private void displaySavePrompt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(appCont.getCurrentViewActivity());
		builder.setTitle("Save article")
	    .setMessage("Are you sure you want to save this article?")
	    .setCancelable(true)
	    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		save();
	    	}
	    })
		.setNeutralButton("Save, do not ask again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				promptBeforeChange = false;
				save();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	// Cancel, like the back key allowed by setCancelable, leaves the story unchanged.
	    	public void onClick(DialogInterface dialog, int id) {
	    		
	    	}
	    });
		AlertDialog alert = builder.create();
		alert.show();
		// getButton returns the buttons only after show().
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setHeight(BUTTON_HEIGHT);
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).setHeight(BUTTON_HEIGHT);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setHeight(BUTTON_HEIGHT);
	}
	
	private void displayUnsavePrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(appCont.getCurrentViewActivity());
		builder.setTitle("Remove article")
		   .setMessage("Are you sure you want to remove this article from your saved list?")
		   .setCancelable(true)
		   .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		unsave();
		    	}
		    })
		    .setNeutralButton("Remove, don't ask again", new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int id) {
		    		promptBeforeChange = false;
		    		unsave();
		    	}
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		
		    	}
		    });
		AlertDialog alert = builder.create();
		alert.show();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setHeight(BUTTON_HEIGHT);
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).setHeight(BUTTON_HEIGHT);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setHeight(BUTTON_HEIGHT);
	}
	
	private void unsave(){
		try {
			// A zero saved date marks the story as not saved. It is set in memory first, so if the
			// database update fails the object and its row disagree.
			currentStory.setSavedDate(0L);
			StoryDao dao = this.appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if(dao != null)
				dao.update(currentStory);
		} catch (SQLException e) {
			Log.e("BradaNia", getName() + "error while unsaving a story", e);
		}
	}

	private void save(){
		Story s = currentStory;
		s.setSavedDate(new Date());
		try {
			StoryDao dao= this.appCont.getCurrentDbActivity().getHelper().getStoryDao();
			if(dao != null) {
				dao.update(s);
				Log.v("BradaNia", "Story (" + s.getTitle() + ") saved");
				Log.v("BradaNia", " " + s.getSavedDate());
				// Reads the row back by guid to confirm the write. A missing row sends the story
				// through unsave, which resets its date.
				Story sFromDb = dao.getStoryWithGuid(s.getGuid());
				if(sFromDb != null) {
					Log.v("BradaNia", " " + sFromDb.getSavedDate());
				} else{
					unsave();
					Log.v("BradaNia", "Story did not save into the db, story is null");
				}
			} else{
				unsave();
				Log.v("BradaNia","Story did not save into the db, dao is null");
			}
		} catch (SQLException e) {
			unsave();			
			Log.e("BradaNia", getName() + " error while saving a story", e);
		} 
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

}
