/*
 * Supplies a FragmentPagerAdapter with one page per blog layout, taken from a static list whose
 * order fixes each page's position. getItem asks the layout at a position to create its fragment.
 * getPositionByLayout maps a layout back to its index by comparing layout ids, and
 * getLayoutByPostState finds the first layout that accepts a given post state. The nested listener
 * interface is how a PostAdapter asks its host for more posts, reports network errors and
 * announces finished refreshes.
 */
package com.ixvara.tumblelog.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.bloglayouts.DashboardBlogLayout;
import com.ixvara.tumblelog.bloglayouts.DraftBlogLayout;
import com.ixvara.tumblelog.bloglayouts.FavouriteBlogLayout;
import com.ixvara.tumblelog.bloglayouts.FollowersBlogLayout;
import com.ixvara.tumblelog.bloglayouts.MessagesLayout;
import com.ixvara.tumblelog.bloglayouts.MyFollowingLayout;
import com.ixvara.tumblelog.bloglayouts.QueueBlogLayout;
import com.ixvara.tumblelog.bloglayouts.ViewBlogLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlogLayoutAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every adapter instance shares these same layout objects. List order is page
     * order, and it also decides which layout wins in getLayoutByPostState when several accept the
     * same state.
     */
    public static List<BlogLayoutBase> _blogLayouts = new ArrayList<>();

    static {
        _blogLayouts.add(new ViewBlogLayout());
        _blogLayouts.add(new DraftBlogLayout());
        _blogLayouts.add(new QueueBlogLayout());
        _blogLayouts.add(new FollowersBlogLayout());
        _blogLayouts.add(new MessagesLayout());
        _blogLayouts.add(new DashboardBlogLayout());
        _blogLayouts.add(new FavouriteBlogLayout());
        _blogLayouts.add(new MyFollowingLayout());
    }

    public BlogLayoutAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return _blogLayouts.size();
    }

    @Override
    public Fragment getItem(int position) {
        BlogLayoutBase layout = _blogLayouts.get(position);
        MyLogger.d("create blog layout for " + layout.getClass().getName());
        // Passing the position lets the layout build a fragment that knows its own page index.
        return layout.createFragment(position);
    }

    public int getPositionByLayout(Context context, BlogLayoutBase layout) {
        for (int i = 0; i < _blogLayouts.size(); i++) {
            // Matches on layout id rather than object identity, so a different instance of the
            // same layout still finds its page. Returns -1 when no id matches.
            if (_blogLayouts.get(i).getLayoutId(context).equals(layout.getLayoutId(context))) {
                return i;
            }
        }
        return -1;
    }

    public BlogLayoutBase getLayoutByPostState(int postState) {
        for (BlogLayoutBase blogLayoutBase : _blogLayouts) {
            if (blogLayoutBase.isCanShowPostWithState(postState)) {
                return blogLayoutBase;
            }
        }
        return null;
    }

    /**
     * PostAdapter calls onNeedLoading from onNeedNewData with the offset to load from. It calls
     * onFinishRefresh at the end of every refresh, and onNetworkError when its change handler gets
     * a network-fail message.
     */
    public interface IBlogLayoutAdapterListener {
        public void onNeedLoading(int offset, PostAdapter adapter);

        public void onNetworkError(String msg);

        public void onFinishRefresh(PostAdapter adapter, boolean fromCache);
    }

}
