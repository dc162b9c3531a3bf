/*
 * Single enum instance that stores, lists and trims cached posts in the SQLite post cache table,
 * grouped by layout id. Each method takes the class lock of TumbleSqliteOpenHelper before opening
 * the writable database, so these calls run one at a time across threads. Each post is stored as
 * protobuf bytes with a per-layout sequence number. addPosts picks numbers that put new posts
 * before or after the existing ones, removeOld trims a layout to MAX_CACHE_POST rows by that
 * number, and listPosts rebuilds post objects in number order.
 */
package com.ixvara.tumblelog.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.db.TumbleSqliteOpenHelper;
import com.ixvara.tumblelog.db.tables.PostCacheTable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public enum  PostCacheManager {
    INSTANCE;

    /**
     * Rows kept per layout; removeOld trims to it, and PostCacheTable.removeOldPosts uses it as
     * its query offset.
     */
    public static final int MAX_CACHE_POST = 250;


    public void clear(Context context) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            PostCacheTable.clearCache(db);
        }
    }

    public void removeOld(Context context, String layoutId) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);

            // Trimming runs only when the layout holds more than MAX_CACHE_POST rows; e.g. 260
            // rows give removeCount 10, while 250 give 0 and nothing happens.
            int count = PostCacheTable.countPosts(db, layoutId);
            int removeCount = count - MAX_CACHE_POST;
            if (removeCount > 0) {
                PostCacheTable.removeOldPosts(db, layoutId, MAX_CACHE_POST);
            }
        }
    }

    public void removePost(Context context, long postId, String layoutId) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            PostCacheTable.removePost(db, postId, layoutId);
        }
    }

    public void removePost(Context context, long postId) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            PostCacheTable.removePost(db, postId);
        }
    }

    public void remove(Context context, String layoutId) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            PostCacheTable.remove(db, layoutId);
        }
    }

    public void addPosts(Context context, List<TumblePost> posts, String layoutId, boolean appendToStart) {
        long start = System.currentTimeMillis();

        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);

            int startNumber;
            if (appendToStart) {
                // Prepending counts back from the current minimum so the new posts sort before the
                // old ones; e.g. minimum 10 and 3 posts start at 6, giving 6, 7, 8. Appending
                // starts right after the maximum.
                startNumber = PostCacheTable.getMinNumber(db, layoutId) - posts.size() - 1;
            } else {
                startNumber = PostCacheTable.getMaxNumber(db, layoutId) + 1;
            }

            MyLogger.d("start adding to cache from number: " + startNumber + " layout: " + layoutId);

            for (TumblePost post : posts) {
                MessageLite protoMessage = post.createProtoBufferObject();
                // Posts with no protobuf form are skipped and use no number. A post already cached
                // for this layout is replaced, because id and layout id form the primary key, so
                // it takes the new number.
                if (protoMessage != null) {
                    PostCacheTable.replace(db, layoutId, post.getLongId(), post.getType(), protoMessage.toByteArray(), startNumber);
                    startNumber++;
               }
            }
        }
        MyLogger.d("sucessfull put post to cache, for " + (System.currentTimeMillis() - start) + " ms");
    }


    public boolean existsCacheForLayoutId(Context context, String layoutId) {

        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            return PostCacheTable.countPosts(db, layoutId) > 0;
         }
    }


    public void listPostsDB(Context context, String layoutId, List<TumblePost> result) {

        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);

            // Rows come back in ascending number order.
            List<PostCacheTable.PostCacheItem> postsItems = PostCacheTable.listPosts(db, layoutId, PostCacheTable.COLUMN_ID);

            for (PostCacheTable.PostCacheItem item : postsItems) {
                // Rows whose type string matches no TumblrType are dropped without logging; rows
                // that fail to instantiate or parse are logged and skipped, so one bad row doesn't
                // stop the rest.
                TumblrType type = TumblrType.fromString(item.type);
                if (type != null) {
                    try {
                        TumblePost post = type.getImplementer().newInstance();
                        post.setType(type);
                        post.parseFromMessage(new ByteArrayInputStream(item.body));
                        result.add(post);
                    } catch (Exception e) {
                        MyLogger.w("Can't get cached post from db", e);
                    }
                }
            }
        }
    }

    public List<TumblePost> listPosts(Context context, String layoutId) {
        long start = System.currentTimeMillis();
        List<TumblePost> result = new ArrayList<TumblePost>();

        // listPostsDB appends to the list it is given, here a fresh one.
        listPostsDB(context, layoutId, result);

        MyLogger.d("sucessfull get " + result.size() + " posts from cache, for " + (System.currentTimeMillis() - start) + " ms");
        return result;
    }
}
