/*
 * Defines the post cache table and the SQL helpers PostCacheManager runs on it. Each row holds one
 * post's protobuf bytes, its type string and a sort number. Rows are keyed by post id and layout
 * id together, so one post can sit in several layouts. Writes go through replace and reads through
 * listPosts in number order. The count, min and max queries let the manager number new rows and
 * trim old ones.
 */
package com.ixvara.tumblelog.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class PostCacheTable {

    private static final String TABLE_NAME ="tbl_posts_cache2";
    private static final String COLUMN_NUMBER ="number";
    private static final String COLUMN_LAYOUT_ID ="layout_id";
    public static final String COLUMN_ID ="post_id";
    private static final String COLUMN_POST_BODY ="post_body";
    private static final String COLUMN_POST_TYPE = "post_type";

	/**
	 * The composite primary key makes replace overwrite the row for the same post and layout
	 * instead of adding a second one; number can be negative when posts are prepended.
	 */
	public static final String CREATE_TABLE_SQL ="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+COLUMN_ID+" INTEGER NOT NULL, "+
			COLUMN_LAYOUT_ID+" TEXT NOT NULL, "+
            COLUMN_POST_BODY + " BLOB," + COLUMN_NUMBER + " INTEGER,"+
            COLUMN_POST_TYPE + " TEXT NOT NULL, PRIMARY KEY ("+COLUMN_ID+","+COLUMN_LAYOUT_ID+"))";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

    // quoted SQL string literal with embedded quotes doubled
    private static String quote(String value) {
        // String.valueOf turns a null layout id into the text null before quoting; e.g. it's
        // becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public static int countPosts(SQLiteDatabase db, String layoutId) {
        // The layout id is quoted into the SQL text, since countBySQL here receives only a
        // complete statement.
        return DBUtils.countBySQL(db, "select count(*) from "+TABLE_NAME+" where "+COLUMN_LAYOUT_ID + "= "+quote(layoutId));
    }

    public static int getMaxNumber(SQLiteDatabase db, String layoutId) {
        // The same single-value helper reads max(number); addPosts builds the next number from it,
        // and getMinNumber below serves prepending.
        return DBUtils.countBySQL(db, "select max(number) from "+TABLE_NAME+" where "+COLUMN_LAYOUT_ID + "= "+quote(layoutId));
    }

    public static int getMinNumber(SQLiteDatabase db, String layoutId) {
        return DBUtils.countBySQL(db, "select min(number) from "+TABLE_NAME+" where "+COLUMN_LAYOUT_ID + "= "+quote(layoutId));
    }


    /**
     * Reads id, type and body of every row of the layout into PostCacheItem holders, ordered by
     * number ascending; the cursor is closed even if reading fails.
     */
    public static List<PostCacheItem> listPosts(SQLiteDatabase db, String layoutId, String order) {
        List<PostCacheItem> result =  new ArrayList<PostCacheItem>();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_POST_TYPE, COLUMN_POST_BODY},
                COLUMN_LAYOUT_ID + "=?", new String[] { layoutId }, null,
                null, "number asc");

        try {
            while(cursor.moveToNext()) {
                 PostCacheItem item = new PostCacheItem();
                 // Indexes follow the projection above: id, type, body.
                 item.id = cursor.getLong(0);
                 item.type = cursor.getString(1);
                 item.body = cursor.getBlob(2);
                 result.add(item);
            }
        }  finally {
            cursor.close();
        }

        return result;
    }

    public static void removeOldPosts(SQLiteDatabase db, String layoutId, int maxPosts) {
        // Fetches the row at position MAX_CACHE_POST (0-based) in number order, the first row
        // beyond the kept ones; the maxPosts argument is not used.
        Cursor cursor  = db.query(TABLE_NAME, new String[]{COLUMN_NUMBER},
                COLUMN_LAYOUT_ID + "=?", new String[] { layoutId },
                null, null, COLUMN_NUMBER+" asc",
                "" +PostCacheManager.MAX_CACHE_POST+", 1");  //offset, limit

        // With no row at that offset nothing is deleted.
        if (cursor.moveToNext()) {
            long columnNumber = cursor.getLong(0);
            cursor.close();
            // Deletes the fetched row and those numbered above it, so MAX_CACHE_POST remain; e.g.
            // 300 rows numbered 0 to 299 keep 0 to 249.
            int deletedCount = db.delete(TABLE_NAME, COLUMN_LAYOUT_ID+"=? and "+COLUMN_NUMBER+">= ?", new String[] { layoutId, String.valueOf(columnNumber) });
            MyLogger.d("deleted " +deletedCount  +" old cache posts");
        } else {
            cursor.close();
        }
    }

    public static void clearCache(SQLiteDatabase db) {
        // Empties the table for every layout; the schema upgrade also calls this.
        db.delete(TABLE_NAME, null, null);
    }

    public static void remove(SQLiteDatabase db, String layoutId) {
        int deletedCount = db.delete(TABLE_NAME, COLUMN_LAYOUT_ID+"=? ", new String[] { layoutId });
        MyLogger.d("deleted " +deletedCount  +" post from cache id: " + layoutId );
    }

    public static void removePost(SQLiteDatabase db, long postId, String layoutId) {
        // Deletes only this post's row in this layout; the overload below removes the post from
        // every layout.
        int deletedCount = db.delete(TABLE_NAME, COLUMN_ID+"=? AND "+COLUMN_LAYOUT_ID+"=? ", new String[] {String.valueOf(postId), String.valueOf(layoutId) });
        MyLogger.d("deleted " +deletedCount  +" post from cache id: " + layoutId );
    }

    public static void removePost(SQLiteDatabase db, long postId) {
        int deletedCount = db.delete(TABLE_NAME, COLUMN_ID+"=?", new String[] { String.valueOf(postId)});
        MyLogger.d("deleted " +deletedCount  +" post from cache ");
    }


	public static long replace(SQLiteDatabase db,
			String layoutId, Long postId, TumblrType postType, byte[] postBody, int number) {

		ContentValues v = new ContentValues();
		v.put(COLUMN_ID, postId);
		v.put(COLUMN_LAYOUT_ID, layoutId);
		v.put(COLUMN_POST_TYPE, postType.getValue());
		v.put(COLUMN_POST_BODY, postBody);
        v.put(COLUMN_NUMBER, number);
		// SQLiteDatabase.replace drops any row with the same post id and layout id and inserts
		// this one, returning the new row id or -1 on error.
		return db.replace(TABLE_NAME, null, v);
	}


    public static class PostCacheItem  {
        /**
         * Raw row holder; PostCacheManager turns type and body back into a post.
         */
        public long id;
        public String type;
        public byte[] body;
    }

}
