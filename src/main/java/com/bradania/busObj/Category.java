/*
 * Maps one feed category to a Category table row through ORMLite, keyed by its raw title, and
 * keeps its stories and a readable display title in memory only. Setting the title derives the
 * display title, and both equality and ordering use that display title. The build date moves
 * between text and Date through one shared US-locale formatter.
 */
package com.bradania.busObj;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bradania.utilities.StringUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@DatabaseTable(tableName="Category") 
public class Category {

	/**
	 * The pattern's Z zone expects a numeric offset such as "+0000", so the date string must end
	 * in one to parse. Feed dates name their days and months in English, whatever the device's
	 * language.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	
	/**
	 * The raw title is the primary key. Because useGetSet makes ORMLite load it through setTitle,
	 * loaded rows also get their displayTitle filled.
	 */
	@DatabaseField(id=true                              , useGetSet=true)   private String title;
	@DatabaseField(canBeNull=false                      , useGetSet=true)   private String description;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String adUnit2;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String adUnit3;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String ck;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String sck;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String imp;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String cnt;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String catImage;
	@DatabaseField(canBeNull=true                       , useGetSet=true)   private String bgColor;
	@DatabaseField(canBeNull=false                      , useGetSet=true)   private String link;
	@DatabaseField(canBeNull=false, dataType=DataType.DATE, useGetSet=true)   private Date lastBuildDate;
	
	
	/**
	 * Neither field is stored in the table, so stories starts empty after each load until addStory
	 * or setStories fills it.
	 */
	@DatabaseField(persisted = false)   private List<Story> stories = new ArrayList<Story>();
	@DatabaseField(persisted = false)   private String displayTitle;
	
	/**
	 * ORMLite builds rows through this constructor. It swaps the default list for a Vector, and
	 * title and displayTitle stay null until setTitle runs.
	 */
	public Category(){
		stories = new Vector<Story>();
	}
	
	/**
	 * Sets only the display name, as CategoryManager does for its Featured group. Title stays null
	 * and stories keeps the empty ArrayList.
	 */
	public Category(String displayTitle){
		this.displayTitle = displayTitle;
	}

	public void addStory(Story story) {
		stories.add(story);
	}

	public List<Story> getStories() {
		return stories;
	}

	public void setStories(List<Story> stories) {
		this.stories = stories;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
		// Underscores are replaced with spaces before capitalizeFirstLettersTokenizer runs on the
		// result.
		displayTitle = StringUtility.capitalizeFirstLettersTokenizer(StringUtility.replaceUnderscoresWithChar(title, ' '));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCatImage() {
		return catImage;
	}

	public void setCatImage(String catImage) {
		this.catImage = catImage;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}


	public String getAdUnit2() {
		return adUnit2;
	}


	public void setAdUnit2(String adUnit2) {
		this.adUnit2 = adUnit2;
	}


	public String getAdUnit3() {
		return adUnit3;
	}


	public void setAdUnit3(String adUnit3) {
		this.adUnit3 = adUnit3;
	}


	public String getCk() {
		return ck;
	}


	public void setCk(String ck) {
		this.ck = ck;
	}


	public String getSck() {
		return sck;
	}


	public void setSck(String sck) {
		this.sck = sck;
	}


	public String getImp() {
		return imp;
	}


	public void setImp(String imp) {
		this.imp = imp;
	}


	public String getCnt() {
		return cnt;
	}


	public void setCnt(String cnt) {
		this.cnt = cnt;
	}
	
	public Date getLastBuildDate() {
		return lastBuildDate;
	}
	
	public String getLastBuildDateString() {
		return FORMATTER.format(lastBuildDate);
	}
	
	public void setLastBuildDate(String date){
		// pad the string with zeros until it ends in "00"
		while(! date.endsWith("00")){
			date += "0";
		}
		// A string that still fails to parse surfaces as a RuntimeException wrapping the
		// ParseException, and lastBuildDate keeps its old value.
		try {
			this.lastBuildDate = FORMATTER.parse(date.trim());
		} catch (ParseException e){
			throw new RuntimeException(e);
		}
	}
	
	public void setLastBuildDate(Date date){	  this.lastBuildDate =  date;	}

	/**
	 * Two categories are equal when their display titles match exactly.
	 * CategoryManager.addCategory relies on this through contains and indexOf.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Category)){
			return false;
		}
		
		Category otherCat = (Category) o;
		return displayTitle.equals(otherCat.getDisplayTitle());
	}
	
	/**
	 * Orders categories alphabetically by display title. Any other object is ordered by comparing
	 * the two class names as strings.
	 */
	public int compareTo(Object o){
		if (!(o instanceof Category)){
			return getClass().toString().compareTo(o.getClass().toString());
		}
		
		Category that = (Category)o;
		return getDisplayTitle().compareTo(that.getDisplayTitle());
	}

	
	
}
