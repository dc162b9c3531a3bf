/*
 * Holds the id of a created post as a string, with a numeric view of it.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrResultBase;

public class CreatePostResult extends TumblrResultBase{

    private String _postId;

    public String getPostId(){
        return _postId;
    }

    /**
     * Returns 0 when the id is null or not numeric, e.g. "abc" is logged and gives 0L, while
     * "12345" gives 12345L.
     */
    public Long getPostLongId(){
        try {
            return Long.parseLong(_postId);
        } catch (NumberFormatException e){
            MyLogger.e("can't get result id: " + _postId, e);
            return 0L;
        }
    }

    public void setPostId(String postId){
        _postId = postId;
    }
}
