/*
 * Opens the app's SQLite database through ORMLite's open helper and hands out one lazily built DAO
 * per table. onCreate creates the Category and Story tables, and onUpgrade adds extra Category
 * columns. Each getter builds its DAO on the first call if a connection source exists, initializes
 * it and caches it. close clears both caches, so the next call builds fresh DAOs. Callers must
 * cope with a null DAO when no connection source is available.
 */
package com.bradania.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bradania.busObj.Category;
import com.bradania.busObj.Story;
import com.bradania.daoImpl.CategoryDaoImpl;
import com.bradania.daoImpl.StoryDaoImpl;

import java.sql.SQLException;

public class SqliteHelper extends OrmLiteSqliteOpenHelper {
	
	private CategoryDao categoryDao;
	private StoryDao storyDao;
	
	public SqliteHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
	
	public SqliteHelper(Context context) {
		// The version here is 2; opening a file with an older version runs onUpgrade.
		super(context, "NpReader.db", null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(SqliteHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Story.class);
		} catch (SQLException e) {
			Log.e(SqliteHelper.class.getName(), "Can't create table", e);
			// A SQLException aborts table creation as a runtime error; any other exception is only
			// logged and onCreate returns normally.
			throw new RuntimeException(e);
		} catch (Exception ex) {
			Log.e(SqliteHelper.class.getName(), "Sneaky error, but still can't create table", ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The same column additions run for every upgrade; oldVersion and newVersion are not
			// read. The database opens for the upgrade before any getter may have built the DAO.
			CategoryDao categoryDao = getCategoryDao();
			// Each statement runs whether or not the column already exists. SQLite rejects a
			// duplicate column with an error, and the catch below then skips the remaining
			// statements.
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN adUnit2 STRING;");
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN adUnit3 STRING;");
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN ck STRING;");
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN sck STRING;");
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN imp STRING;");
			categoryDao.executeRaw("ALTER TABLE `Category` ADD COLUMN cnt STRING;");
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public CategoryDao getCategoryDao() throws SQLException {
		if (categoryDao == null) {
			ConnectionSource cs = getConnectionSource();
			if (cs != null) {
				categoryDao = new CategoryDaoImpl(getConnectionSource());
				categoryDao.initialize();
				categoryDao.setConnectionSource(getConnectionSource());		
			} else {
				// With no connection source, null is returned and the next call tries again.
				categoryDao = null;
			}
		}
		return categoryDao;
	}
	
	public StoryDao getStoryDao() throws SQLException {
		if (storyDao == null) {
			ConnectionSource cs = getConnectionSource();
			if (cs != null) {
				storyDao = new StoryDaoImpl(getConnectionSource());
				storyDao.initialize();
				storyDao.setConnectionSource(getConnectionSource());		
			}
			else {
				storyDao = null;
			}
		}
		return storyDao;
	}
	
	@Override
	public void close() {
		// not sure why it is currently possible for this to throw a null pointer exception
		try {
			super.close();
		}
		catch (NullPointerException e) {
			Log.e("BradaNia", "forced to catch null pointer exception");
		}
		
		// Dropping the cached DAOs keeps them from being reused on the closed connection.
		categoryDao = null;
		storyDao = null;
	}

}
