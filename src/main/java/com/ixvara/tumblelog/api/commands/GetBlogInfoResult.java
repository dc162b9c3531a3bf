/*
 * Mutable holder for a blog's title and description, built on TumblrResultBase; both fields stay
 * null until their setters are called.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.TumblrResultBase;

/**
 * Title and description (HTML) of one blog.
 */
public class GetBlogInfoResult extends TumblrResultBase {

    private String _title;
    private String _description;

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
