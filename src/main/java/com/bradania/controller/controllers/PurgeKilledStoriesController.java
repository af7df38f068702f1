/*
 * Deletes stored stories that the server lists as killed. process reads the last purge time that
 * PurgeOldStoriesController writes, asks the server for the killed list since then, and removes
 * each listed story's files and database row.
 */
package com.bradania.controller.controllers;

import android.util.Log;

import com.bradania.busObj.Story;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.PurgeKilledStoriesEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.UserDefaults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class PurgeKilledStoriesController extends NPController {

	private Set<Class<?>> events = new HashSet<Class<?>>();
	private long timerLastPurge;

	public PurgeKilledStoriesController(){
		events.add(PurgeKilledStoriesEvent.class);
	}
	
	/*
	 * Purge the stories the server reports as killed since the last purge
	 */
	@Override
	public void process(UIEvent event) {
		StoryDao dao = null;
		String input = "";
		// The stored value is in milliseconds; it is divided down to seconds for the URL, and a
		// missing key gives 0.
		timerLastPurge = UserDefaults.getUserDefaults().getLong("timerLastPurge", 0L) / 1000;
		 
		try {
			// An SQLException here leaves dao null, so nothing is fetched or deleted.
			dao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		if(event instanceof PurgeKilledStoriesEvent && dao != null){
			try {
				URL killedUrl = new URL(Constants.KILLED_URL + timerLastPurge);
	            try (BufferedReader in = new BufferedReader(new InputStreamReader(killedUrl.openStream()))) {
	                String inputLine;
	                while ((inputLine = in.readLine()) != null)
	                    input += inputLine;
	            }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            // Whitespace is stripped and the text is split on semicolons; for example, "a1; b2;\n"
            // becomes "a1;b2;" and then ["a1", "b2"], because split drops the trailing empty
            // piece.
            String[] guids = input.replaceAll("\\s","").replaceAll("\n", "").split(";");
            
            if (guids.length > 0 ) {
            	for (String guid : guids) {
            		//get the story if it is stored
            		Story s = dao.getStoryWithGuid(guid);
            
					if(s != null) {
						//delete the story files and the db entry
						try {
							// Files are removed before the row. An SQLException in this step is
							// logged and the loop moves on to the next guid.
							FileManagerUtility.deleteStoryFiles(s);
							if (dao != null){
								dao.delete(s);
							}
						} catch (SQLException e) {
							Log.e("PurgeKilledStoriesController","Error deleting story",e);
						}
					}
				}
            }
        }
	}	

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}
}
