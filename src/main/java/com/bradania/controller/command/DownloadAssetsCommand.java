/*
 * Downloads a semicolon-separated list of asset URLs into the stories directory at most once a
 * day. execute reads the last update time from UserDefaults. If more than a day has passed and the
 * string contains the assets; marker, it stores the new time and starts one UrlToTextOperation per
 * URL, with this command as callback. Tablets request a variant by appending a scale query.
 */
package com.bradania.controller.command;

import android.text.format.DateUtils;

import com.bradania.constants.Constants;
import com.bradania.controller.DeviceDetector;
import com.bradania.download.UrlToFileOperation;
import com.bradania.download.UrlToTextOperation;
import com.bradania.download.UrlToTextOperationCallback;
import com.bradania.utilities.UserDefaults;

import java.util.Date;

public class DownloadAssetsCommand implements UrlToTextOperationCallback, NPCommand{

	/**
	 * Expected as the marker followed by URLs, e.g. assets;x/a.png;x/b.png.
	 */
	private String assetsString;
	
	public DownloadAssetsCommand(String assets)
	{
		this.assetsString = assets;
	}
	

	/**
	 * The completion hook is empty, so a finished download triggers nothing further.
	 */
	public void textDidFinishDownload(UrlToTextOperation urlToTextOperation){}

	public void execute() {
		String assetUrl;
		long lastAssetUpdate;
		Date currentDate;
		long timeDiff;
	
		UserDefaults defs = UserDefaults.getUserDefaults();
		// With the default of 0, a first run sees the whole epoch as elapsed and downloads.
		lastAssetUpdate = defs.getLong("lastAssetUpdate", 0);
		currentDate = new Date();
        timeDiff = currentDate.getTime() - (lastAssetUpdate );
        
        if(timeDiff > DateUtils.DAY_IN_MILLIS && this.assetsString.indexOf("assets;") > -1)
        {
        	// The time is stored before any download starts, so another run within a day skips
        	// even if these downloads fail.
        	defs.putLong("lastAssetUpdate", currentDate.getTime());

    		// assets;x/a.png;x/b.png gives [x/a.png, x/b.png]; split drops trailing empty strings,
    		// so a trailing semicolon adds no entry.
    		String[] assetsList = this.assetsString.replace("assets;", "").split(";");
    		for(int i = 0;i < assetsList.length;i++)
    		{
    			if(DeviceDetector.isTablet())
    			{
    				assetUrl = assetsList[i] + "?scale=800";
    			}
    			else
    			{
    				assetUrl = assetsList[i]; 
    			}
    			
    			// The leading slash is kept for joining to the directory: x/a.png?scale=800
    			// becomes /a.png?scale=800, then /a.png. A URL with no slash makes substring(-1)
    			// throw.
    			String curFileName = assetUrl.substring(assetUrl.lastIndexOf("/"));
    			curFileName = curFileName.replace("?scale=800", "");
    			
    			UrlToFileOperation op = new UrlToTextOperation(null, assetUrl, Constants.STORIES_DIRECTORY + curFileName, this);
    			op.execute();
    		}
        }
		

	}

}
