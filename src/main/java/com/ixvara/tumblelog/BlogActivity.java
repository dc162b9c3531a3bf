/*
 * Shows another user's blog, named by the BLOG_NAME extra, with menu actions to follow, unfollow,
 * ask, or open the blog in a browser. The visibility of the follow and ask items depends on
 * _following and _canAsk, which stay null until onSuccessLoad fills them from the loaded blog.
 * Each load, and each successful follow or unfollow, updates these fields and calls
 * invalidateOptionsMenu so that onPrepareOptionsMenu runs again.
 */
package com.ixvara.tumblelog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AsyncDlgCommandTask;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.bloglayouts.AllienViewBlogLayout;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.dialogs.AskDialog;
import com.ixvara.tumblelog.following.FollowCommand;

public class BlogActivity extends SingleLayoutActivityBase
{
    public static final String BLOG_NAME = "blog_name";
    private boolean _firstRefreshing = false;

    /**
     * Null means the blog has not loaded yet, which is a different state from false.
     */
    private Boolean _following;
    private Boolean _canAsk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getFullBlogName());
    }

    private String getBlogName() {
        final String blogName = getIntent().getStringExtra(BLOG_NAME);
        return blogName.startsWith("www.") ?  blogName.substring(4) : blogName;
    }

    @Override
    protected BlogLayoutBase createBlogLayout() {
        // The layout is built for a blog marked as not the user's own.
        return new AllienViewBlogLayout(createViewedUserBlog(getBlogName()));
    }

    private String getFullBlogName() {
        return getBlogName() + ".tumblr.com";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private UserTumblelog createViewedUserBlog(String currentBlogName)
    {
        UserTumblelog viewedBlog = new UserTumblelog();
        viewedBlog.setMyBlog(false);
        viewedBlog.setName(currentBlogName);
        return viewedBlog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blog, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem followItem = menu.findItem(R.id.follow);
        final MenuItem unfollowItem = menu.findItem(R.id.unfollow);

        // Before loading, the follow state is unknown, so both items stay hidden.
        if( _following == null ) {
            followItem.setVisible(false);
            unfollowItem.setVisible(false);
        }else {
            followItem.setVisible(!_following);
            unfollowItem.setVisible(_following);
        }

        MenuItem askItem = menu.findItem(R.id.ask);
        // The ask item is shown only when _canAsk is TRUE; both null and false hide it.
        askItem.setVisible(!(_canAsk == null || !_canAsk)); //ask is hidden by default

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.follow:
                new FollowBlogTask().execute();
                break;
            case R.id.unfollow:
                new UnfollowBlogTask().execute();
                break;
            case R.id.ask:
                AskDialog.show(this, getBlogName());
                break;
            case R.id.open_in_web:
                openBlogInBrowser();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void openBlogInBrowser()
    {
        Uri uri = Uri.parse("http://" + getBlogName() + ".tumblr.com");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // EXTRA_APPLICATION_ID lets the browser reuse its window for intents from this app, so
        // opening several blogs does not keep adding new tabs.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        startActivity(intent);
    }

    private class FollowBlogTask extends AsyncDlgCommandTask<Void, TumblrResultBase>
    {
        private FollowBlogTask()
        {
            super(BlogActivity.this, R.string.wait_dialog_message);
        }

        @Override
        protected void onResult(TumblrResultBase result)
        {
            // Only status 200 counts as success; any other status shows a toast with the status,
            // and _following is left unchanged.
            if( result.getResponseStatus().getStatusCode() == 200) {
                Toast.makeText(BlogActivity.this, getString(R.string.follow_ok, getFullBlogName()), Toast.LENGTH_SHORT).show();
                _following = true;
                invalidateOptionsMenu();
            }else{
                Toast.makeText(BlogActivity.this, "Following error: "+result.getResponseStatus().toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected ITumblrCommand<TumblrResultBase> createCommand(Void... voids) {
            // The same command is used for follow and unfollow: true here means follow, and
            // UnfollowBlogTask passes false.
            return new FollowCommand(Settings.getTumblrCredentials(getContext()), true, getBlogName()+".tumblr.com");
        }
    }

    private class UnfollowBlogTask extends AsyncDlgCommandTask<Void, TumblrResultBase>
    {
        private UnfollowBlogTask()
        {
            super(BlogActivity.this, R.string.wait_dialog_message);
        }

        @Override
        protected void onResult(TumblrResultBase result)
        {
            if( result.getResponseStatus().getStatusCode() == 200) {
                Toast.makeText(BlogActivity.this, R.string.unfollow_ok, Toast.LENGTH_SHORT).show();
                _following = false;
                invalidateOptionsMenu();
            }else{
                Toast.makeText(BlogActivity.this, "Unfollowing error: "+result.getResponseStatus().toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected ITumblrCommand<TumblrResultBase> createCommand(Void... voids) {
            return new FollowCommand(Settings.getTumblrCredentials(getContext()), false, getBlogName()+".tumblr.com");
        }
    }

    @Override
    public void onSuccessLoad(TumbleLogResult result) {
        super.onSuccessLoad(result);

        // The menu is rebuilt from the loaded blog's follow and ask flags.
        _following = result.getTumbleLog().isFollowed();
        _canAsk = result.getTumbleLog().isAsk();
        invalidateOptionsMenu();
    }
}
