/*
 * ORMLite DAO for Category rows, keyed by the category title. It adds an insert that leaves
 * existing rows alone, and it turns the checked exception from initialize into a log entry.
 * SqliteHelper uses the connection-source constructor and then calls initialize and
 * setConnectionSource.
 */
package com.bradania.daoImpl;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.bradania.busObj.Category;
import com.bradania.dao.CategoryDao;

import java.sql.SQLException;

public class CategoryDaoImpl extends BaseDaoImpl<Category, String> implements CategoryDao {

	protected CategoryDaoImpl(Class<Category> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public CategoryDaoImpl(ConnectionSource connectionSource,
			Class<Category> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public CategoryDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<Category> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public CategoryDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Category.class);
	}

	
	public void insertIfNew(Category category) {
		 try
	        {
			 // The title is the primary key, so a known category is never rewritten here, even if
			 // its other fields changed.
			 Category retrievedCategory = queryForId(category.getTitle());
	            
	            if (retrievedCategory == null)
	            {
	            	int numRows = create(category);
	            	// create returns the number of rows written; only a count of 1 is logged as a
	            	// success.
	            	if (numRows == 1)
	            	{
	            		Log.i(getClass().toString() + "insertIfNew", "Successfully created category: " + category.getTitle());
	            	}
	            }
	        }
	        catch (SQLException sqle)
	        {
	            Log.e(getClass().toString() + " insertIfNew", "java.SQL Error inserting category", sqle);
	        }
	        catch (Exception ex)
	        {
	            Log.e(getClass().toString() + " insertIfNew", "Non - java.SQL Error inserting category", ex);
	        }
	}

	@Override
	public void initialize() {
		try {
			// A failed check is logged and swallowed, so SqliteHelper still caches and returns
			// this DAO.
			super.initialize();
		} catch (SQLException e) {
			Log.e("BradaNia", "error initializing CategoryDao", e);
		}
	}
	
	@Override
	public void setConnectionSource(ConnectionSource cs) {
		super.setConnectionSource(cs);
	}

}
