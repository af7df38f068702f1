/*
 * Represents one news story as an ORMLite row in the Story table, keyed by a string guid and
 * linked to its parent Category by a foreign key. Dates are kept as epoch-millisecond longs, with
 * overloads that accept a Date or a numeric string. Identity rests on the guid alone: equals and
 * hashCode both use it, so CategoryManager's contains and indexOf and StoryManager's map treat two
 * objects with the same guid as one story.
 */
package com.bradania.busObj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="Story") 
public class Story {

	/* The unique ID of the story. */
	@DatabaseField(id=true                               , useGetSet=true)   private String guid;
	/**
	 * foreignAutoRefresh makes ORMLite load the full parent Category when a Story is read, not
	 * just its title key.
	 */
	@DatabaseField(canBeNull=true       , foreign=true   , useGetSet=true , foreignAutoRefresh=true)   private Category parentCategory;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private int position;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private String pathToThumbnail;
	/**
	 * Any value from zero up marks the story as promoted, so the -1 default means not promoted.
	 * isPromoted reads it that way.
	 */
	@DatabaseField(useGetSet=true)   private int promotedRank = -1;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private long mostRecentFeedPresence;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private long savedDate;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private long publishDate;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private long newPublishDate;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private String summary;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private String description;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private String title;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private String thumbnailLink;
	@DatabaseField(canBeNull=false                       , useGetSet=true)   private String link;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private String sourceLink;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private boolean filesNeedRefresh;
	@DatabaseField(canBeNull=true                        , useGetSet=true)   private boolean thumbnailNeedsRefresh;
	/**
	 * Kept in memory only, so every story loaded from the table starts with thumbnailLoading
	 * false.
	 */
	@DatabaseField(persisted = false)   private boolean thumbnailLoading;
	
	
	public long getMostRecentFeedPresence() {
		return mostRecentFeedPresence;
	}

	public void setMostRecentFeedPresence(long mostRecentFeedPresence) {
		this.mostRecentFeedPresence = mostRecentFeedPresence;
	}

	public void setParentCategory ( Category category){			this.parentCategory = category;		}
	public Category getParentCategory(){			return parentCategory;	}

	public String getSourceLink() {			return sourceLink;	}


	public void setSourceLink(String sourceLink) {			this.sourceLink = sourceLink;		}

	public String getDescription() {			return description;	} 

	public void setDescription(String description) {			this.description = description;	}

	public String getTitle() {			return title;	}

	public void setTitle(String title) {			this.title = title;	}

	public String getThumbnailLink() {			return thumbnailLink;	}

	public void setThumbnailLink(String thumbnailLink) {			this.thumbnailLink = thumbnailLink;		}

	public String getLink() {			return link;	}

	public void setLink(String link) {			this.link = link;	}

	public String getPathToThumbnail() {			return pathToThumbnail;		}

	public void setPathToThumbnail(String pathToThumbnail) {			this.pathToThumbnail = pathToThumbnail;			}

	public long getSavedDate() {			return savedDate;	}

	public void setSavedDate(long savedDate) {			this.savedDate = savedDate;	}
	/**
	 * Stores the Date as milliseconds since the epoch. A null Date throws a NullPointerException.
	 */
	public void setSavedDate(Date savedDate) {		this.savedDate = savedDate.getTime();	}

	public long getPublishDate() {			return publishDate;	}

	/**
	 * The string must hold a whole number of milliseconds, for example "1262340000000". Anything
	 * else makes Long.parseLong throw NumberFormatException.
	 */
	public void setPublishDate(String publishDateMilli) {			this.publishDate = Long.parseLong(publishDateMilli);	}

	public void setPublishDate(long publishDateMilli) {			this.publishDate = publishDateMilli;	}

	public String getGuid() {			return guid;	}

	/**
	 * A numeric guid is stored as its decimal text, so 42 and "42" give the same key.
	 */
	public void setGuid(int guid) {			this.guid = guid + ""; }

	public void setGuid(String guid) {			this.guid = guid; }
	
	/**
	 * The is-style and get-style getters return the same flag, so either naming convention finds
	 * it.
	 */
	public boolean isFilesNeedRefresh() {	return filesNeedRefresh;	}
	public boolean getFilesNeedRefresh() {	return filesNeedRefresh;	}

	public void setFilesNeedRefresh(boolean fileNeedsRefresh) {	this.filesNeedRefresh = fileNeedsRefresh;	}

	public boolean isThumbnailNeedsRefresh() {		return thumbnailNeedsRefresh;	}
	public boolean getThumbnailNeedsRefresh() {		return thumbnailNeedsRefresh;	}

	public void setThumbnailNeedsRefresh(boolean thumbnailNeedsRefresh) {		this.thumbnailNeedsRefresh = thumbnailNeedsRefresh;		}

	public int getPosition() {		return position;	}

	public void setPosition(int position) {			this.position = position;	}

	/**
	 * Decodes the file on each call and returns null when no path is set. The bitmap is not
	 * cached.
	 */
	public Bitmap getThumbnailImage() {  return (pathToThumbnail != null ? BitmapFactory.decodeFile(pathToThumbnail) : null);  }

	public boolean getThumbnailLoading() {		return thumbnailLoading;		}

	public void setThumbnailLoading(boolean thumbnailDownloading) {		this.thumbnailLoading = thumbnailDownloading;		}

	public long getNewPublishDate() {			return newPublishDate;	}

	public void setNewPublishDate(long newPublishDate) {			this.newPublishDate = newPublishDate;	}

	public String getSummary() {			return summary;	}

	public void setSummary(String summary) {			this.summary = summary;		}

	public void setPromotedRank(int promoted) {	this.promotedRank = promoted;	}
	public int getPromotedRank() {	return promotedRank;	}
	public boolean isPromoted() { return promotedRank >= 0; }



	/**
	 * Stories match by guid alone, so two objects with the same guid are equal even when their
	 * other fields differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Story)){
			return false;
		}
		
		Story that = (Story)obj;
		return guid.equals(that.guid);
	}

	/**
	 * Hashes the same guid that equals compares, so equal stories land in the same bucket of
	 * hash-based collections.
	 */
	@Override
	public int hashCode() {
		return guid.hashCode();
	}
	
	
	
	
	
}
