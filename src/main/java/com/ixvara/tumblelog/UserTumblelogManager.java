/*
 * Keeps an in-memory cache of the user's blogs. The cache is loaded lazily from the local SQLite
 * table on first access, and setUserBlogs replaces the table and the cache together. The single
 * INSTANCE holds all shared state: the blog list, the chosen current blog and an account-changed
 * flag that logout raises. Lookups by title, by name and for the public subset all go through
 * getUserBlogs, so any of them can trigger the first database read.
 */
package com.ixvara.tumblelog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.db.TumbleSqliteOpenHelper;
import com.ixvara.tumblelog.db.tables.UserTumbleLogTable;

import java.util.Iterator;
import java.util.List;

/**
 * Class manage users tumblelog blogs
 */
public enum UserTumblelogManager {

    INSTANCE;

    /**
     * Null means not loaded yet. getUserBlogs reads the database whenever this is null, which is
     * the case at start and after logout.
     */
    private List<UserTumblelog> _blogs = null;
    private UserTumblelog _currentBlog = null;
    /**
     * Raised by logout and otherwise set only through setAccountChanged.
     */
    private boolean _accountChanged = false;

    public synchronized String[] getPublicUserBlogsTitles(Context context){
        List<UserTumblelog> blogs = getPublicUserBlogs(context);
        String[] result = new String[blogs.size()];
        for (int i=0; i<blogs.size(); i++){
            result[i] = blogs.get(i).getTitle();
        }
        return result;
    }

    /**
     * Drops blogs whose name is null or empty, using the iterator so removal during the walk does
     * not throw.
     */
    public synchronized List<UserTumblelog> getPublicUserBlogs(Context context){
        List<UserTumblelog> blogs = getUserBlogs(context);
        Iterator<UserTumblelog> iterator = blogs.iterator();
        while (iterator.hasNext()){
            UserTumblelog usrBlog = iterator.next();
            if (TextUtils.isEmpty(usrBlog.getName())){
                iterator.remove();
            }
        }
        return blogs;
    }

    public synchronized List<UserTumblelog> getUserBlogs(Context context){
        if (_blogs==null){
            loadUserBlogs(context);
        }
        return _blogs;
    }

    /**
     * Needs at least one blog, because getCurrentBlog returns null when the list is empty.
     */
    public String getCurrentBlogName(Context context){
        return getCurrentBlog(context).getName() + ".tumblr.com";
    }

    /**
     * Prefers the blog flagged primary and falls back to the first blog. The choice is cached
     * until setCurrentBlog or logout changes it. With no blogs it stays null, so the next call
     * tries again.
     */
    public UserTumblelog getCurrentBlog(Context context){
        if (_currentBlog==null){
            for (UserTumblelog tumblelog : getUserBlogs(context)){
                if (tumblelog.isPrimary()){
                    _currentBlog = tumblelog;
                    return _currentBlog;
                }
            }
            if (getUserBlogs(context).size()>0){
                _currentBlog = getUserBlogs(context).get(0);
            }
        }
        return _currentBlog;
    }

    public void setCurrentBlog(UserTumblelog currentBlog){
        _currentBlog = currentBlog;
    }

    public boolean haveUserBlogs(Context context){
        return getUserBlogs(context).size() > 0;
    }

    public UserTumblelog getBlogByName(Context context, String blogName){
        for (UserTumblelog tumblelog : getUserBlogs(context)){
            if (TextUtils.equals(blogName, tumblelog.getName())){
                return tumblelog;
            }
        }
        return null;
    }

    public synchronized void setUserBlogs(Context context, List<UserTumblelog> userTumblelogs){
        //clear old tumblelog
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            UserTumbleLogTable.clearTable(db);
            UserTumbleLogTable.insert(db, userTumblelogs);
            // The cache now holds the caller's list, so later changes to that list show up here.
            _blogs = userTumblelogs;
        }
    }

    private void loadUserBlogs(Context context) {
        synchronized (TumbleSqliteOpenHelper.class) {
            SQLiteDatabase db = TumbleSqliteOpenHelper.openWrite(context);
            _blogs = UserTumbleLogTable.getUserBlogs(db);
        }
    }

    public boolean isAccountChanged() {
        return _accountChanged;
    }

    public void setAccountChanged(boolean accountChanged) {
        this._accountChanged = accountChanged;
    }

    /**
     * Resets both caches so the next getUserBlogs reloads from the database.
     */
    public void logout() {
        _accountChanged = true;
        _blogs = null;
        _currentBlog = null;
    }
}
