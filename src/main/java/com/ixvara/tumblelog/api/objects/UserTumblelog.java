/*
 * Serializable holder for one blog's settings and counters, read and written through plain
 * accessors that do no validation. The only derived value is isPrivateBlog, which is computed from
 * the stored type string. A new instance starts with null strings, zero counters, isPrimary false
 * and the my-blog flag true.
 */
package com.ixvara.tumblelog.api.objects;

import java.io.Serializable;

public class UserTumblelog implements Serializable {
    
	/**
	 * Serialized instances can only be read back while this value stays the same, so changing it
	 * makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = -7805336010864853026L;

    private String _title;
    
    private String _name;
    
    private String _type;
    
    /**
     * A fresh instance counts as the user's own blog until setMyBlog(false) is called.
     */
    private boolean _myBlog = true;
    
    public String getTitle() {
        return _title;
    }
    
    public void setTitle(String title) {
        _title = title;
    }
	
    
    public String getType() {
        return _type;
    }

    /**
     * The comparison is exact and case-sensitive, so "Private" or an unset type gives false.
     * Calling equals on the literal keeps a null type from throwing.
     */
    public boolean isPrivateBlog() {
        return "private".equals(_type);
    }

    
    public boolean isMyBlog() {
		return _myBlog;
	}

	public void setMyBlog(boolean myBlog) {
		_myBlog = myBlog;
	}

    
    public void setType(String type) {
        _type = type;
    }
    
    
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
	
    private String _url;
    
    public String getUrl() {
        return _url;
    }
    
    public void setUrl(String url) {
        _url = url;
    }
    
	private String _avatarUrl;

	public String getAvatarUrl() {
		return _avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		_avatarUrl = avatarUrl;
	}
    

	private String _privateId;

	public String getPrivateId() {
		return _privateId;
	}

	public void setPrivateId(String privateId) {
		_privateId = privateId;
	}

	private boolean _isPrimary;
	public boolean isPrimary() {
		return _isPrimary;
	}
	public void setPrimary(boolean isPrimary) {
		_isPrimary = isPrimary;
	}
	
	/**
	 * This is held apart from the name and private id fields. Every setter stores its argument as
	 * given, with no range or null checks.
	 */
	private long _localId;
	
	public long getLocalId() {
		return _localId;
	}

	public void setLocalId(long localId) {
		_localId = localId;
	}

	private int _followers;
	public int getFollowers() {
		return _followers;
	}
	public void setFollowers(int followers) {
		_followers = followers;
	}

	private String _facebook;
	public String getFacebook() {
		return _facebook;
	}
	public void setFacebook(String facebook) {
		_facebook = facebook;
	}
	
	private String _tweet;
	public String getTweet() {
		return _tweet;
	}
	public void setTweet(String tweet) {
		_tweet = tweet;
	}
	
	private int _messages;
	public int getMessages() {
		return _messages;
	}

	public void setMessages(int messages) {
		_messages = messages;
	}

	private int _queue;
	public int getQueue() {
		return _queue;
	}

	public void setQueue(int queue) {
		_queue = queue;
	}
	
	private int _posts;
	public int getPosts() {
		return _posts;
	}

	public void setPosts(int posts) {
		_posts = posts;
	}

	private int _drafts;
	public int getDrafts() {
		return _drafts;
	}

	public void setDrafts(int drafts) {
		_drafts = drafts;
	}
	
}
