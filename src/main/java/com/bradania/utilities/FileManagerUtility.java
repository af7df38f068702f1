package com.bradania.utilities;

import com.bradania.busObj.Story;
import com.bradania.constants.Constants;

import java.io.File;

/**
 * Paths of the stored story files: one folder per guid under STORIES_DIRECTORY, beside the
 * splashInfo and categoryImages folders and the shared asset files.
 */
public class FileManagerUtility {

	/**
	 * Returns the story's folder, creating it, since the download operations write into it
	 * directly.
	 */
	public static String createPathFromGuid(String guid) {
		return createFolder(guid);
	}

	public static String createPathForSponsorImage(String folder) {
		return createFolder(folder);
	}

	public static String createPathForCatLogoImages(String folder) {
		return createFolder(folder);
	}

	private static String createFolder(String name) {
		File dir = new File(Constants.STORIES_DIRECTORY, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static boolean fileExistsAtPath(String path) {
		return new File(path).exists();
	}

	public static void deleteStoryFiles(Story story) {
		deleteStoryFiles(story.getGuid());
	}

	public static void deleteStoryFiles(String guid) {
		delete(new File(Constants.STORIES_DIRECTORY, guid));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Names of the folders under STORIES_DIRECTORY (asset files are left out), or null if it
	 * cannot be read.
	 */
	public static String[] getGuids() {
		File[] dirs = new File(Constants.STORIES_DIRECTORY).listFiles();
		if (dirs == null)
			return null;
		int n = 0;
		String[] names = new String[dirs.length];
		for (File dir : dirs) {
			if (dir.isDirectory())
				names[n++] = dir.getName();
		}
		String[] guids = new String[n];
		System.arraycopy(names, 0, guids, 0, n);
		return guids;
	}
}
