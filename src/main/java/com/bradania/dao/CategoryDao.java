/*
 * ORMLite DAO contract for Category rows with String ids, plus insert-if-new, setup and connection
 * hooks.
 */
package com.bradania.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.bradania.busObj.Category;

public interface CategoryDao extends Dao<Category, String> {
	void insertIfNew(Category category);
	void initialize();
	
	void setConnectionSource(ConnectionSource cs);
}
