/*
 * Builds the left sliding menu: a list of the blog layouts that choose to appear in it, split by
 * one divider row, under a header showing the current blog's avatar, title and address. Tapping a
 * layout asks the hosting TumblelogActivity to open it, and tapping the header opens a dialog to
 * switch blogs. Badge counts come from an authenticated user request run on a background thread.
 * That result is posted back to the view and stored in a map keyed by layout id, which the adapter
 * reads as it draws each row. The list is built once in onActivityCreated, and onOpenMenu
 * refreshes the header, rows and counts.
 */
package com.ixvara.tumblelog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.TumblelogActivity;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.commands.AuthTumblrCommand;
import com.ixvara.tumblelog.api.commands.AuthTumblrResult;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.dialogs.ChangeCurrentBlogDialog;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends Fragment {

    /**
     * These two values are the only view types the adapter reports, which is why getViewTypeCount
     * returns 2.
     */
    private static final int MENU_ITEM_TYPE_LAYOUT = 0;
    private static final int MENU_ITEM_TYPE_DIVIDER = 1;

    /**
     * Holds BlogLayoutBase entries in menu order plus one plain Object acting as the divider; rows
     * are told apart only by whether the item is a BlogLayoutBase.
     */
    private List<Object> _menuObjects = new ArrayList<Object>();

    /**
     * Badge counts keyed by layout id; a missing key, or a value of zero or less, hides the badge
     * for that row.
     */
    private Map<String, Integer> _countMap = new HashMap<String, Integer>();

    private BaseAdapter _layoutsAdapter = new BaseAdapter() {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return _menuObjects.get(position);
        }

        @Override
        public int getCount() {
            return _menuObjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any item that is not a BlogLayoutBase, such as the plain Object added in
            // createMenuObjects, is drawn as a divider.
            return getItem(position) instanceof BlogLayoutBase ? MENU_ITEM_TYPE_LAYOUT : MENU_ITEM_TYPE_DIVIDER;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the layout passed in as convertView is not
            // reused.
            View view = null;
            Context context = parent.getContext();
            int itemType = getItemViewType(position);
            if(itemType == MENU_ITEM_TYPE_DIVIDER){
                view = LayoutInflater.from(context).inflate(R.layout.sliding_menu_item_big_divider, parent, false);
            }
            else if(itemType == MENU_ITEM_TYPE_LAYOUT) {
                BlogLayoutBase layout = (BlogLayoutBase) getItem(position);
                view =  LayoutInflater.from(context).inflate(R.layout.sliding_menu_layout_item, parent, false);
                ((TextView) view.findViewById(R.id.title)).setText(layout.getTitle(context));
                String layoutId = layout.getLayoutId(context);
                // Ids are compared rather than objects, so the check mark follows whichever layout
                // the activity reports as current, even if it is a different instance.
                view.findViewById(R.id.select_mark).setVisibility(layoutId.equals(getCurrentBlogLayout().getLayoutId(context)) ? View.VISIBLE : View.GONE);
                ((ImageView)view.findViewById(R.id.icon)).setImageResource(layout.getSectionButtonImageId());
                TextView countTextView = (TextView) view.findViewById(R.id.count);
                Integer count = _countMap.get(layoutId);
                // For example, a stored count of 0 hides the badge just as a missing entry does,
                // while 7 shows "7".
                if(count != null && count > 0){
                    countTextView.setVisibility(View.VISIBLE);
                    countTextView.setText(String.valueOf(count));
                }
                else{
                    countTextView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling divider rows keeps them from reaching onItemClick, so the cast to
            // BlogLayoutBase there only sees layouts.
            return getItemViewType(position) == MENU_ITEM_TYPE_LAYOUT;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sliding_menu_fragment, container, false);
        ListView list = (ListView)v.findViewById(R.id.layouts_list);
        list.setAdapter(_layoutsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                BlogLayoutBase layout = (BlogLayoutBase) parent.getAdapter().getItem(position);
                getTumblelogActivity().openLayout(layout);
                // With a menu that stays on screen, the rows are redrawn so the check mark moves
                // to the layout just opened.
                if(getTumblelogActivity().isAlwaysVisibleMenu()) {
                    _layoutsAdapter.notifyDataSetChanged();
                }
            }
        });

        v.findViewById(R.id.current_blog_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrentBlog();
            }
        });
        return v;
    }

    public void changeCurrentBlog(){
        new ChangeCurrentBlogDialog(){
            @Override
            protected void onSelectBlog(UserTumblelog blog) {
                // The header is refreshed first, then onOpenMenu redraws the rows and fetches
                // counts for the new blog, and only then is the activity told of the change.
                optionSelectedBlog();
                onOpenMenu();
                getTumblelogActivity().onChangeCurrentBlog();
            }
        }.showDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu list must be filled before the adapter is notified, or the list would show no
        // rows.
        createMenuObjects();

        optionSelectedBlog();
        _layoutsAdapter.notifyDataSetChanged();
        // Counts are fetched here only when the menu is always visible; otherwise the first fetch
        // waits for onOpenMenu.
        if(getTumblelogActivity().isAlwaysVisibleMenu()) {
            obtainCountPosts();
        }
    }

    private void createMenuObjects() {
        _menuObjects.clear();
        // Layouts keep the order of the static BlogLayoutAdapter list, filtered by showInMenu.
        for (BlogLayoutBase l : BlogLayoutAdapter._blogLayouts) {
            if (l.showInMenu()) {
                _menuObjects.add(l);
            }
        }
        // divider after the fifth menu layout
        _menuObjects.add(5, new Object());
    }

    private BlogLayoutBase getCurrentBlogLayout() {
        return getTumblelogActivity().getCurrentBlogLayout();
    }

    private TumblelogActivity getTumblelogActivity() {
        return (TumblelogActivity)getActivity();
    }

    /**
     * Called each time the menu opens, so the header, check mark and counts reflect the current
     * blog and layout.
     */
    public void onOpenMenu(){
        optionSelectedBlog();
        _layoutsAdapter.notifyDataSetChanged();
        obtainCountPosts();
    }

    private void obtainCountPosts() {
       // Credentials are read on the calling thread, before the worker thread starts.
       final Credentials credentials = Settings.getTumblrCredentials(getActivity());
       new Thread(new Runnable() {
            @Override
           public void run() {
                try {
                    AuthTumblrResult result = new AuthTumblrCommand(credentials).execute();
                    // A null result, or a fragment that is no longer added, skips the update.
                    if(isAdded() && result != null){
                        // The result is handed to the view's thread, because the count map and
                        // adapter are touched only there.
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                optionCounts(result);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Failures are only printed, so the badges keep whatever counts they showed
                    // before.
                    e.printStackTrace();
                } catch (TumblrParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void optionCounts(AuthTumblrResult result){
        // Checked again because the fragment may be detached between posting and running.
        if(isAdded()) {
            // Clearing first drops counts that belonged to a previously selected blog.
            _countMap.clear();
            _countMap.put("following",  result.getUser().getFollowingCount());
            _countMap.put("f2", result.getUser().getLikesCount());
            UserTumblelog currentBlog = UserTumblelogManager.INSTANCE.getCurrentBlog(getActivity());
            // The per-blog entry is looked up by the current blog's name within the user's blogs.
            UserTumblelog blog = currentBlog == null ? null : result.getUser().getBlogByName(currentBlog.getName());
            // Per-blog keys append the blog name to a prefix, e.g. "followers_" plus the blog
            // name, so they match the layout ids built for the current blog. With no current blog,
            // or one the user's data lacks, only the two counts above are shown.
            if(blog != null) {
                _countMap.put("msg4_"+blog.getName(), blog.getMessages());
                _countMap.put("v2" + blog.getName(), blog.getPosts());
                _countMap.put("d2" + blog.getName(), blog.getDrafts());
                _countMap.put("q2" + blog.getName(), blog.getQueue());
                _countMap.put("followers_" + blog.getName(), blog.getFollowers());
            }
            // Redraws the rows so the new counts appear as badges.
            _layoutsAdapter.notifyDataSetChanged();
        }
    }

    private void optionSelectedBlog() {
        UserTumblelog blog = UserTumblelogManager.INSTANCE.getCurrentBlog(getActivity());
        // With no current blog the header keeps whatever it showed before.
        if(blog != null) {
            // The avatar address is built from the blog name and shown in blog_avatar.
            ImageLoaderHelper.display(getView(), R.id.blog_avatar, "http://api.tumblr.com/v2/blog/" + blog.getName() + ".tumblr.com/avatar/128", true);

            ((TextView)getView().findViewById(R.id.blog_title)).setText(blog.getTitle());
            ((TextView)getView().findViewById(R.id.blog_url)).setText(blog.getName() + ".tumblr.com");
        }
    }
}
