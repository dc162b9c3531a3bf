/*
 * Keeps, for the whole process, a map from post id to the blog name of the person who asked the
 * question in that post. A later add for the same id overwrites the old name. A post with no entry
 * reads as "Anonymous".
 */
package com.ixvara.tumblelog.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum  QuestionAuthorCache {
    INSTANCE;

    private Map<String, String> _items;

    private QuestionAuthorCache() {
        _items = new HashMap<String, String>();
    }

    public void add(String postId, String questAuthorBlogName) {
        _items.put(postId, questAuthorBlogName);
    }

    /**
     * True as soon as one id has no entry. An empty set gives false.
     */
    public boolean isHaveUnknownPostId(Set<String> postIds) {
        for (String id : postIds) {
            if (!_items.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHaveNameForPost(String postId) {
        return _items.containsKey(postId);
    }

    public String getBlogNameByPostAuthor(String postId) {
        return _items.containsKey(postId) ? _items.get(postId) : "Anonymous";
    }
}
