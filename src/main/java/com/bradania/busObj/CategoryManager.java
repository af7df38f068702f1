package com.bradania.busObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared list of categories plus the separate "Featured" category of promoted stories.
 */
public class CategoryManager {
	private static CategoryManager instance;
	
	private Category currentCategory;
	private Category promotedStories;
	
	private List<Category> categories;
	
	private CategoryManager() {
		promotedStories = new Category("Featured");
		categories            = new ArrayList<Category>();
	}

	/**
	 * @return the instance of CategoryManager
	 */
	public static CategoryManager getInstance() {
		if (instance == null) {
			instance = new CategoryManager();
		}
		return instance;
	}


	/**
	 * Returns the known category whose display name matches the one specified, ignoring case.
	 * @param catName the display name to look up
	 * @return the matching category
	 * @throws IllegalArgumentException if no category matches
	 */
	public Category createCategory(String catName) {
		Category result = null;

		if (catName.equalsIgnoreCase(promotedStories.getDisplayTitle())){
			result = promotedStories;
		} else {
			// When several categories match, the last one in the list wins.
			for (Category c : categories) {
				if ( c.getDisplayTitle().equalsIgnoreCase(catName) ){
					result = c;
				}
			}
		}
		
		if (result == null) {
			throw new IllegalArgumentException("Invalid argument to createCategory:  " + catName);
		}
		
		return result;
	}

	/**
	 * If no equivalent category ( based on friendly name ) is already in the list, adds it 
	 *     Otherwise if the equivalent category already in the list has no stories, replaces it with the new one.
	 * @param c the category to add
	 */
	public void addCategory(Category c) {

		if (! categories.contains(c)){
			categories.add(c);
		} else if ( categories.get(categories.indexOf(c)).getStories().isEmpty()  ){
			categories.set(categories.indexOf(c), c);
		}
			
	}
	
	public void setCategories(List<Category> cats){
		// Null is ignored, so the current list stays in place. Any other list is stored as given,
		// not copied.
		if (cats != null){
			this.categories = cats;
		}
	}

	public List<Category> getCategories() {
		return categories;
	}
	
	/**
	 * @return an int representing the position of the story relative to other stories in its parent category.
	 *   Returns -1 if the story is not in its parent category's list
	 */
	public int getStoryIndex(Story s){
		Category cat = s.getParentCategory();
		return cat.getStories().indexOf(s);
	}

	public Category getCurrentCategory() {
		return currentCategory;
	}

	public void setCurrentCategory(Category currentCategory) {
		this.currentCategory = currentCategory;
	}

	/**
	 * Removes all categories and promoted stories
	 */
	public void removeAllData() {
		categories             = new ArrayList<Category>();
		promotedStories = new Category("Featured");
	}

	/**
	 * Adds a story to "Featured" once; the feed, the stored stories and the downloads all add
	 * the same promoted stories.
	 */
	public void addPromotedStory(Story s) {
		if (!promotedStories.getStories().contains(s))
			promotedStories.addStory(s);
	}

	public Category getPromotedStories() {
		return promotedStories;
	}

	
	
	
	
	
	
}
