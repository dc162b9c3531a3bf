/*
 * Describes a feed of the posts for one tag: its title, layout id, header builder and the command
 * that loads posts. Each load asks for posts before _lastPostTimestamp. onSuccessRefreshCommand
 * then lowers that value to the oldest post received, so repeated refreshes page backwards through
 * time. Caching is turned off for this layout.
 */
package com.ixvara.tumblelog.tags;

import android.content.Context;

import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.ui.views.DashboardItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class TagLayout extends BlogLayoutBase {
    private static final long serialVersionUID = -3414521417168500429L;
    private String _tag;
    /**
     * 0 means that nothing has loaded yet, and GetPostByTagCommand gets it as the before value for
     * the first page.
     */
    private long _lastPostTimestamp = 0;


    public TagLayout(String tag) {
        _tag = tag;
    }

    @Override
    public String getTitle(Context context) {
        return "#"+_tag;
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int startPos, Credentials credentials, Context context, int num) {
        // startPos and num are ignored, so paging depends only on _lastPostTimestamp.
        return new GetPostByTagCommand(credentials, _tag, _lastPostTimestamp);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new DashboardItemHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context activity) {
        return "tags_"+_tag;
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public void onSuccessRefreshCommand(TumbleLogResult result, PostAdapter adapter) {
        super.onSuccessRefreshCommand(result, adapter);

        for(TumblePost post : result.getPosts()) {
            // Keeps the minimum timestamp, and the 0 check lets the first post set it. E.g. a
            // value of 500 with posts at 480 and 470 ends at 470, while a post at 600 is skipped.
            if (_lastPostTimestamp == 0 || _lastPostTimestamp > post.getUnixTimestamp()) {
                _lastPostTimestamp = post.getUnixTimestamp();
            }
        }
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }

    public long getLastPostTimestamp() {
        return _lastPostTimestamp;
    }

    /**
     * Setting 0 makes the next load ask for the same first page as a new layout would.
     */
    public void setLastPostTimestamp(long lastPostTimestamp) {
        _lastPostTimestamp = lastPostTimestamp;
    }
}
