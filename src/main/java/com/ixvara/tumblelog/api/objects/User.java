/*
 * Holds a user's blogs, following count and likes count, and finds one of those blogs by name.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class User
{
    private List<UserTumblelog> _userTumblelogs = new ArrayList<UserTumblelog>();
    private int _followingCount;
    private int _likesCount;

    public List<UserTumblelog> getUserTumblelogs()
    {
        return _userTumblelogs;
    }

    public void setUserTumblelogs(List<UserTumblelog> userTumblelogs)
    {
        this._userTumblelogs = userTumblelogs;
    }

    public int getFollowingCount() {
        return _followingCount;
    }

    public void setFollowingCount(int _followingCount) {
        this._followingCount = _followingCount;
    }

    public int getLikesCount() {
        return _likesCount;
    }

    public void setLikesCount(int _likesCount) {
        this._likesCount = _likesCount;
    }

    /**
     * Linear scan that returns the first blog whose name matches; TextUtils.equals lets a null
     * name match a blog with a null name, and null is returned when none match.
     */
    public UserTumblelog getBlogByName(String name){
        for (UserTumblelog blog : _userTumblelogs){
            if (TextUtils.equals(blog.getName(), name)){
                return blog;
            }
        }
        return null;
    }
}
