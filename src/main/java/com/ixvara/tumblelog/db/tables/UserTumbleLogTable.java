/*
 * Stores the user's blogs in a local table, one row per blog, with an autoincrement local id,
 * profile fields and counters. insert writes a list of blogs and records each new row id back on
 * the blog object. getUserBlogs reads every row sorted by title and rebuilds the objects through
 * createBlogFromCursor. That reader depends on COLUMNS listing the columns in the order it reads
 * them.
 */
package com.ixvara.tumblelog.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvara.tumblelog.api.objects.UserTumblelog;

import java.util.ArrayList;
import java.util.List;

public class UserTumbleLogTable {

    private static final String TABLE_NAME ="tbl_blogs";
    private static final String COLUMN_ID ="local_id";
    private static final String COLUMN_NAME ="name";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_TYPE ="type";
    private static final String COLUMN_URL ="url";
    private static final String COLUMN_AVATAR_URL = "avatar_url";
    private static final String COLUMN_PRIVATE_ID ="private_id";
    private static final String COLUMN_FOLLOWERS ="followers";
    private static final String COLUMN_FACEBOOK ="facebook";
    private static final String COLUMN_TWEET ="tweet";
    private static final String COLUMN_MESSAGES ="messages";
    private static final String COLUMN_QUEUE ="queue";
    private static final String COLUMN_POSTS ="posts";
    private static final String COLUMN_DRAFTS ="drafts";
    private static final String COLUMN_PRIMARY ="primary_blog";

	/**
	 * SQLite assigns local_id; the primary flag is kept as INTEGER 1 or 0.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
                COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    COLUMN_TITLE+" TEXT,"+
                    COLUMN_NAME+" TEXT,"+
                    COLUMN_TYPE+" TEXT,"+
                    COLUMN_URL+" TEXT,"+
                    COLUMN_AVATAR_URL +" TEXT,"+
                    COLUMN_PRIVATE_ID +" TEXT,"+
            COLUMN_FOLLOWERS +" INTEGER,"+
            COLUMN_FACEBOOK +" TEXT,"+
            COLUMN_TWEET +" TEXT,"+
            COLUMN_MESSAGES +" INTEGER,"+
            COLUMN_QUEUE +" INTEGER,"+
            COLUMN_POSTS +" INTEGER,"+
            COLUMN_DRAFTS +" INTEGER,"+

                    COLUMN_PRIMARY +" INTEGER)";


    /**
     * Each name's position is the cursor index createBlogFromCursor reads. primary_blog sits at
     * index 7 here though it is last in the table, so reordering this array means changing the
     * reader too.
     */
    public static final String[] COLUMNS =  new String[]{COLUMN_ID, COLUMN_TITLE, COLUMN_NAME, COLUMN_TYPE, COLUMN_URL, COLUMN_AVATAR_URL, COLUMN_PRIVATE_ID, COLUMN_PRIMARY, COLUMN_FOLLOWERS, COLUMN_FACEBOOK, COLUMN_TWEET, COLUMN_MESSAGES, COLUMN_QUEUE, COLUMN_POSTS, COLUMN_DRAFTS};


	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

    public static void clearTable(SQLiteDatabase db) {
        // Deletes every blog row; with AUTOINCREMENT, later local ids keep counting up instead of
        // reusing old ones.
        db.delete(TABLE_NAME, null, null);
    }

    public static void insert(SQLiteDatabase db, List<UserTumblelog> blogs) {
        // One ContentValues is reused for all blogs; every column is set on each pass, so no value
        // carries over from the previous blog.
        ContentValues v = new ContentValues();
        for (UserTumblelog blog : blogs) {
            v.put(COLUMN_NAME, blog.getName());
            v.put(COLUMN_TITLE, blog.getTitle());
            v.put(COLUMN_TYPE, blog.getType());
            v.put(COLUMN_URL, blog.getUrl());
            v.put(COLUMN_AVATAR_URL, blog.getAvatarUrl());
            v.put(COLUMN_PRIVATE_ID, blog.getPrivateId());
            v.put(COLUMN_PRIMARY, blog.isPrimary() ? 1 : 0);
            v.put(COLUMN_FOLLOWERS, blog.getFollowers());
            v.put(COLUMN_FACEBOOK, blog.getFacebook());
            v.put(COLUMN_TWEET, blog.getTweet());
            v.put(COLUMN_MESSAGES, blog.getMessages());
            v.put(COLUMN_QUEUE, blog.getQueue());
            v.put(COLUMN_POSTS, blog.getPosts());
            v.put(COLUMN_DRAFTS, blog.getDrafts());

            // Each insert gets a fresh local id that is written back to the blog; db.insert
            // returns -1 on failure, and that value is then stored as the id.
            long id = db.insert(TABLE_NAME, null, v);
            blog.setLocalId(id);
        }
    }

    public static List<UserTumblelog> getUserBlogs(SQLiteDatabase db) {
        List<UserTumblelog> blogs = new ArrayList<UserTumblelog>();

        Cursor cursor = db.query(TABLE_NAME, COLUMNS,
                null, null, null,  null,  COLUMN_TITLE);
        try {
            while (cursor.moveToNext()) {
                blogs.add(createBlogFromCursor(cursor));
            }
        }   finally {
            cursor.close();
        }

        return blogs;
    }

    private static UserTumblelog createBlogFromCursor(Cursor cursor) {
        UserTumblelog blog = new UserTumblelog();
        // Indexes match COLUMNS: 0 is local id and 7 is primary, stored as 1 for true, so any
        // other value reads as false.
        blog.setLocalId(cursor.getLong(0));
        blog.setTitle(cursor.getString(1));
        blog.setName(cursor.getString(2));
        blog.setType(cursor.getString(3));
        blog.setUrl(cursor.getString(4));
        blog.setAvatarUrl(cursor.getString(5));
        blog.setPrivateId(cursor.getString(6));
        blog.setPrimary(cursor.getInt(7) == 1);
        blog.setFollowers(cursor.getInt(8));
        blog.setFacebook(cursor.getString(9));
        blog.setTweet(cursor.getString(10));
        blog.setMessages(cursor.getInt(11));
        blog.setQueue(cursor.getInt(12));
        blog.setPosts(cursor.getInt(13));
        blog.setDrafts(cursor.getInt(14));
        return blog;
    }

}
