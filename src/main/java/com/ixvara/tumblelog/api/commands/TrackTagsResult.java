/*
 * Holds the account's tracked tags in a list that starts empty and, having no setter, is filled in
 * place through getTags. Each item keeps the id, the tag name and the unread count, all as
 * strings.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.TumblrResultBase;

import java.util.ArrayList;
import java.util.List;

public class TrackTagsResult extends TumblrResultBase {
    private List<TrackTagItem> _tags = new ArrayList<>();

    public List<TrackTagItem> getTags() {
        return _tags;
    }

    public static class TrackTagItem {
        private String _id;
        private String _tag;
        private String _unreadCount;

        public String getTag() {
            return _tag;
        }

        public void setTag(String tag) {
            _tag = tag;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            _id = id;
        }

        public String getUnreadCount() {
            return _unreadCount;
        }

        public void setUnreadCount(String unreadCount) {
            _unreadCount = unreadCount;
        }
    }
}
