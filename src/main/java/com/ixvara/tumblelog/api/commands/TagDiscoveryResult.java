/*
 * Holds one page of tag discovery: the total tag count and a list of items, each pairing a tag
 * name with its posts. Both lists start empty, not null, so parsers can add to them at once, and
 * the setters replace a list by reference.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.util.ArrayList;
import java.util.List;

public class TagDiscoveryResult extends TumblrResultBase {
    private List<TagDiscoveryItem> items = new ArrayList<>();
    private int totalTags;

    public List<TagDiscoveryItem> getItems() {
        return items;
    }

    public void setItems(List<TagDiscoveryItem> items) {
        this.items = items;
    }

    public int getTotalTags() {
        return totalTags;
    }

    public void setTotalTags(int totalTags) {
        this.totalTags = totalTags;
    }

    public static class TagDiscoveryItem {
        private String _tag;
        private List<TumblePost> _posts = new ArrayList<>();

        public String getTag() {
            return _tag;
        }

        public void setTag(String tag) {
            _tag = tag;
        }

        public List<TumblePost> getPosts() {
            return _posts;
        }

        public void setPosts(List<TumblePost> posts) {
            _posts = posts;
        }
    }
}
