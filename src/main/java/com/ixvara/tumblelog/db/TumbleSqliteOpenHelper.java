/*
 * Opens the app's SQLite database, creates the blog and post cache tables on first use and updates
 * older schemas. It hands out one lazily built static helper through openWrite.
 */
package com.ixvara.tumblelog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvara.tumblelog.db.tables.PostCacheTable;
import com.ixvara.tumblelog.db.tables.UserTumbleLogTable;

public class TumbleSqliteOpenHelper extends SQLiteOpenHelper {
    private static TumbleSqliteOpenHelper instance;
	private static final int DATABASE_VERSION = 7;
	public static final String DATABASE_NAME = "tumblr_db";



	public TumbleSqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    /**
     * Synchronized on the class, the same lock PostCacheManager holds, so concurrent first calls
     * share one instance.
     */
    private static synchronized TumbleSqliteOpenHelper getHelper(Context context) {
         if (instance == null) {
             instance = new TumbleSqliteOpenHelper(context);
         }
        return instance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		UserTumbleLogTable.createTable(db);
		PostCacheTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases from version 6 or lower get the blog table created if absent and the post
		// cache emptied.
		if (oldVersion <= 6) {
            UserTumbleLogTable.createTable(db);
            PostCacheTable.clearCache(db);
		}
	}




    public static SQLiteDatabase openWrite(Context context) {
        TumbleSqliteOpenHelper dbhelper = getHelper(context);
        return dbhelper.getWritableDatabase();
    }

}
