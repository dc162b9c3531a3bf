/*
 * Blog layout that lists a post's notes, paging through them with GetNotesCommand. Between
 * refreshes it keeps the next-page link and the number of notes loaded so far, both read from each
 * successful result. No cache is used and the layout is not tied to the current blog.
 */
package com.ixvara.tumblelog.notes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class NotesLayout extends BlogLayoutBase {

    /**
     * Total notes loaded so far, passed to each command as its counter.
     */
    private long _notesLoadingCount;

    private String _moreNotesLink;
    private String _firstNotesLink;

    private static final long serialVersionUID = -5186568877280241636L;

    public NotesLayout(String firstNotesLink){
        _firstNotesLink = firstNotesLink;
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notes_layout);
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int startIndex, Credentials account, Context context, int pageSize) {
        // Until a next-page link is known, the first link is used and the command is told to
        // resolve the real notes link first.
        String notesLink = TextUtils.isEmpty(_moreNotesLink) ? _firstNotesLink : _moreNotesLink;
        MyLogger.d("get motes from: " + notesLink);
        return new GetNotesCommand(notesLink, context, _notesLoadingCount, TextUtils.isEmpty(_moreNotesLink));
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new NotesFakePostHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context context) {
        return "notes";
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public void onSuccessRefreshCommand(TumbleLogResult result, PostAdapter postAdapter) {
        super.onSuccessRefreshCommand(result, postAdapter);

        //check more posts link
        _moreNotesLink = result.getTumbleLog().getDescription();
        // The total already includes earlier pages, so it becomes the next command's counter.
        _notesLoadingCount = result.getTumbleLog().getTotal();
        // A null link ends paging by stopping the adapter's loading state; a link keeps it on,
        // since the total is only the count loaded so far.
        if(_moreNotesLink == null){
            postAdapter.setIsLoadingData(false);
        } else {
            postAdapter.setIsLoadingData(true);
            Uri uri = Uri.parse(_firstNotesLink);
            _moreNotesLink = "http://" + uri.getHost() + _moreNotesLink;
        }
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }

}
