/*
 * Shows a blog layout's posts in a ListView through a PostAdapter, fetching them a page at a time
 * when the adapter calls onNeedLoading with an offset. For offset 0 on a cacheable layout that has
 * a cache, the list is filled from PostCacheManager, and onFinishRefresh then fetches the newest
 * page to put on top. Otherwise load runs the layout's refresh command through
 * AsyncCommandExecutor. The flags _loading and _needMoreData let only one command run at a time.
 * _requestNumber, raised by onCreateView, refresh and each load, lets answers that come late be
 * ignored. Pages that arrive go into the adapter and, for cacheable layouts, into the cache; the
 * context menu hands actions to the post's own buttons or to the static photo helpers.
 */
package com.ixvara.tumblelog.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvara.tumblelog.BlogActivity;
import com.ixvara.tumblelog.BlogActivityBase;
import com.ixvara.tumblelog.OldGifPlayerActivity;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.SingleLayoutActivityBase;
import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.ISharedTextOwner;
import com.ixvara.tumblelog.api.objects.Photo;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.api2.AsyncCommandExecutor;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.media.LoadingPhotoTask;
import com.ixvara.tumblelog.ui.fastpostbtn.OpenNoteButtonListener;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.PhotoSetItemViewBuilder;

import java.io.IOException;
import java.util.List;

/**
 * The list of posts of one blog layout. Posts are loaded a page at a time as the list's progress
 * row comes into view; a layout that supports the cache first shows the cached posts, then puts
 * the newest ones from Tumblr above them.
 */
public class BlogLayoutFragment extends Fragment implements BlogLayoutAdapter.IBlogLayoutAdapterListener {

    /**
     * Keys of the argument Bundle built in newInstance; the layout is stored with putSerializable,
     * so it must be Serializable.
     */
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_POSITION = "position";
    /**
     * True where the list is always on screen; pages of the main pager load images only while
     * they are the page shown.
     */
    private static final String ARG_ACTIVE = "active";

    /**
     * Set in onCreateView and null before it runs, which is why setUserVisibleHint checks
     * _postAdapter.
     */
    private ListView _listView;
    private PostAdapter _postAdapter;
    private IPostItemHeaderBuilder _postHeaderBuilder;
    /**
     * True while a command started by load runs; onLoaded (status 200) and onLoadFailed set it
     * back to false.
     */
    private boolean _loading;
    /**
     * A page was asked for while a request ran; it is asked for again when the request ends.
     */
    private boolean _needMoreData;
    /**
     * Number of the newest request: answers to older ones (before a refresh) are dropped.
     */
    private int _requestNumber;

    /**
     * Builds a plain BlogLayoutFragment; the overload below lets subclasses such as
     * SpotlightCategoriesFragment share the same argument setup.
     */
    public static BlogLayoutFragment newInstance(BlogLayoutBase layout, int position, boolean active) {
        return newInstance(layout, position, active, BlogLayoutFragment.class);
    }

    public static BlogLayoutFragment newInstance(BlogLayoutBase layout, int position, boolean active,
                                                 Class<? extends BlogLayoutFragment> fragmentClass) {
        BlogLayoutFragment fragment;
        try {
            // The class is created by reflection, so it needs a public no-argument constructor;
            // any failure is rethrown as IllegalArgumentException.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // Fragment arguments survive recreation, so layout, position and active flag are read back
        // from them rather than kept in fields.
        Bundle args = new Bundle();
        args.putSerializable(ARG_LAYOUT, layout);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_ACTIVE, active);
        fragment.setArguments(args);
        return fragment;
    }

    public BlogLayoutBase getCurrentBlogLayout() {
        return (BlogLayoutBase) getArguments().getSerializable(ARG_LAYOUT);
    }

    public PostAdapter getPostAdapter() {
        return _postAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BlogLayoutBase layout = getCurrentBlogLayout();
        View view = inflater.inflate(layout.getLayoutId(), container, false);
        _listView = (ListView) view.findViewById(android.R.id.list);
        _postHeaderBuilder = layout.createPostItemHeaderBuilder();
        _postAdapter = new PostAdapter(getActivity(), _listView, _postHeaderBuilder, this);
        // Images load when the arguments mark the page active or when it is the pager page
        // currently visible to the user.
        _postAdapter.setActive(getArguments().getBoolean(ARG_ACTIVE) || getUserVisibleHint());
        _listView.setAdapter(_postAdapter);
        registerForContextMenu(_listView);
        // A new view starts with no request running, and raising _requestNumber makes any answer
        // still pending for the old view be dropped.
        _loading = false;
        _needMoreData = false;
        _requestNumber++;
        // The progress row asks for the first page.
        _postAdapter.setIsLoadingData(true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before onCreateView, when there is no adapter yet;
        // notifyDataSetChanged redraws the rows with the new active state.
        if (_postAdapter != null) {
            _postAdapter.setActive(isVisibleToUser);
            _postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the layout again from its first page; a page without a view loads when it is shown.
     */
    public void refresh() {
        // Without a view there is nothing to clear; onCreateView starts loading from the first
        // page anyway.
        if (getView() != null) {
            _loading = false;
            _needMoreData = false;
            _requestNumber++;
            // Clearing the adapter and showing the progress row again makes it ask for offset 0,
            // which goes through onNeedLoading like a first load.
            _postAdapter.clear();
            _postAdapter.setIsLoadingData(true);
        }
    }

    @Override
    public void onNeedLoading(int offset, PostAdapter adapter) {
        // A request that comes while a page is loading is only remembered; onLoaded asks again
        // once the current page is in.
        if (_loading) {
            _needMoreData = true;
            return;
        }
        BlogLayoutBase layout = getCurrentBlogLayout();
        String layoutId = layout.getLayoutId(getActivity());
        // Only the first page comes from the cache; every later offset goes to Tumblr.
        if (offset == 0 && layout.isSupportCache(layoutId)
                && PostCacheManager.INSTANCE.existsCacheForLayoutId(getActivity(), layoutId)) {
            // onFinishRefresh then asks Tumblr for the newest posts.
            adapter.refresh(PostCacheManager.INSTANCE.listPosts(getActivity(), layoutId),
                    new PostAdapter.RefreshOption(true, true, false), null, layout.getLoadingNumPosts());
        } else {
            // A first page from Tumblr replaces whatever the list holds (withClear); later pages
            // are appended.
            load(offset, offset == 0, false);
        }
    }

    @Override
    public void onFinishRefresh(PostAdapter adapter, boolean fromCache) {
        adapter.notifyDataSetChanged();
        if (fromCache) {
            // After cached posts are shown, page 0 is fetched without clearing and put above them
            // (appendToStart).
            load(0, false, true);
        }
    }

    @Override
    public void onNetworkError(String msg) {
        // isAdded drops a message whose answer arrives after the fragment left its activity, when
        // getActivity would return null.
        if (isAdded()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the layout's command for the page that starts at offset (the commands take the start
     * first and the page size last).
     */
    private void load(int offset, final boolean withClear, final boolean appendToStart) {
        // The command asks for offset as start and the layout's page size as count, using the
        // stored Tumblr credentials.
        final BlogLayoutBase layout = getCurrentBlogLayout();
        final ITumblrCommand<? extends TumbleLogResult> command = layout.createRefreshCommand(offset,
                Settings.getTumblrCredentials(getActivity()), getActivity(), layout.getLoadingNumPosts());
        // The number is captured here and compared when the answer arrives; a refresh or another
        // load in between makes this one stale.
        final int requestNumber = ++_requestNumber;
        _loading = true;
        // The wrapping command lets the layout customize and sort the posts as part of execute, so
        // onSuccess gets them ready for the adapter.
        new AsyncCommandExecutor<TumbleLogResult, BlogLayoutFragment>(new ITumblrCommand<TumbleLogResult>() {
            @Override
            public TumbleLogResult execute() throws IOException, TumblrParseException {
                TumbleLogResult result = command.execute();
                layout.customizeCommandResult(result);
                layout.sortPost(result.getPosts());
                return result;
            }
        }, this) {
            @Override
            protected void onSuccess(TumbleLogResult result) {
                // A stale answer leaves _loading alone, because the newer request that raised the
                // number now owns it.
                if (requestNumber == _requestNumber) {
                    onLoaded(result, withClear, appendToStart);
                }
            }

            @Override
            protected void onError(Exception e) {
                if (requestNumber == _requestNumber) {
                    // A parse failure shows a localized message and other errors their own
                    // message; the activity is then cast to BlogActivityBase, so this fragment
                    // must sit in one.
                    onLoadFailed(e instanceof TumblrParseException ? getString(R.string.parse_error) : e.getMessage());
                    ((BlogActivityBase) getActivity()).openAccountIfNeedAuth();
                }
            }
        }.execute();
    }

    private void onLoaded(TumbleLogResult result, boolean withClear, boolean appendToStart) {
        // A reply whose status code is not 200 is treated as a failure, with the result's text as
        // the message.
        if (result.getResponseStatus().getStatusCode() != 200) {
            onLoadFailed(result.toString());
            return;
        }
        _loading = false;
        BlogLayoutBase layout = getCurrentBlogLayout();
        List<TumblePost> posts = result.getPosts();
        int numPosts = layout.getLoadingNumPosts();
        // A whole page of posts that are all new may not join the cached ones, which are dropped.
        if (appendToStart && layout.isAgainCheckUpdate(_postAdapter, posts, numPosts)) {
            // The page then replaces both the list and the cache rather than being put on top of
            // the cached posts.
            withClear = true;
            appendToStart = false;
        }
        // The adapter gets the page, how to merge it, the total that Tumblr reports for the log
        // and the page size.
        _postAdapter.refresh(posts, new PostAdapter.RefreshOption(withClear, false, appendToStart),
                result.getTumbleLog().getTotal(), numPosts);
        layout.onSuccessRefreshCommand(result, _postAdapter);

        String layoutId = layout.getLayoutId(getActivity());
        if (layout.isSupportCache(layoutId)) {
            // Once the list is cleared the cache is emptied too, so it matches the list; new posts
            // go to its start or end as they did in the adapter, then removeOld trims it.
            if (withClear) {
                PostCacheManager.INSTANCE.remove(getActivity(), layoutId);
            }
            PostCacheManager.INSTANCE.addPosts(getActivity(), posts, layoutId, appendToStart);
            PostCacheManager.INSTANCE.removeOld(getActivity(), layoutId);
        }
        if (getActivity() instanceof SingleLayoutActivityBase) {
            ((SingleLayoutActivityBase) getActivity()).onSuccessLoad(result);
        }
        // The remembered request is run now, but only if the progress row still follows the last
        // post, so a list that has come to its end asks for nothing more.
        if (_needMoreData) {
            _needMoreData = false;
            if (_postAdapter.isPositionOfProgressElement(_postAdapter.getItemCount())) {
                onNeedLoading(_postAdapter.getItemCount(), _postAdapter);
            }
        }
    }

    /**
     * Both flags are reset and the progress row is hidden before the message is shown.
     */
    private void onLoadFailed(String message) {
        _loading = false;
        _needMoreData = false;
        _postAdapter.setIsLoadingData(false);
        onNetworkError(message);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The progress row has no menu; the header builder adapts the inflated items to the post.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (!_postAdapter.isPositionOfProgressElement(position)) {
            getActivity().getMenuInflater().inflate(R.menu.post_context, menu);
            _postHeaderBuilder.customizePostContextMenu(getActivity(), menu, _postAdapter.getItem(position));
        }
    }

    /**
     * The items act as the post's buttons do; the photo items use the photo pressed last in a
     * photo set (tag R.id.tag_photo_set_index of the post view).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every page of the pager is asked; the menu belongs to the one whose list holds the post.
        if (info == null || info.targetView.getParent() != _listView) {
            // Returning false lets the fragment that owns the list handle the item.
            return false;
        }
        View postView = info.targetView;
        TumblePost post = _postAdapter.getItem(info.position);
        // The post actions click the matching button in the post's view, so that button's listener
        // does the work.
        switch (item.getItemId()) {
            case R.id.context_post_like:
                return clickPostButton(postView, R.id.like_button);
            case R.id.context_post_unlike:
                return clickPostButton(postView, R.id.unlike_button);
            case R.id.context_post_reblog:
                return clickPostButton(postView, R.id.reblog_button);
            case R.id.context_post_edit:
                return clickPostButton(postView, R.id.edit_button);
            case R.id.context_post_delete:
                return clickPostButton(postView, R.id.delete_button);
            case R.id.context_post_publish:
                return clickPostButton(postView, R.id.publish_button);
            case R.id.context_post_answer:
                return clickPostButton(postView, R.id.answer_button);
            case R.id.context_post_show_notes:
                OpenNoteButtonListener.openShowNoteActivity(getActivity(), post);
                return true;
            case R.id.open_blog:
                Intent blogIntent = new Intent(getActivity(), BlogActivity.class);
                // The layout decides which blog name a post opens.
                blogIntent.putExtra(BlogActivity.BLOG_NAME, getCurrentBlogLayout().getPostBlogName(post));
                startActivity(blogIntent);
                return true;
            case R.id.context_post_share_text:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The cast to ISharedTextOwner fails for a post that does not implement it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, ((ISharedTextOwner) post).getSharedText().toString());
                startActivity(Intent.createChooser(shareIntent, item.getTitle()));
                return true;
            case R.id.context_post_share_photo:
                // The three photo items cast the post to PhotoPost and use the photo chosen by
                // getPressedPhoto.
                doSharePhoto(getActivity(), post.getLongId(), getPressedPhoto(postView, (PhotoPost) post));
                return true;
            case R.id.context_post_save_photo_to_sd:
                doSavePhoto(getActivity(), post.getLongId(), getPressedPhoto(postView, (PhotoPost) post));
                return true;
            case R.id.context_post_show_photo:
                doShowFullPhoto(getActivity(), post.getLongId(), getPressedPhoto(postView, (PhotoPost) post));
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * findViewById finds nothing if the post view has no button with that id; true marks the menu
     * item as handled.
     */
    private boolean clickPostButton(View postView, int buttonId) {
        postView.findViewById(buttonId).performClick();
        return true;
    }

    /**
     * The largest size of the photo.
     */
    private Photo getPressedPhoto(View postView, PhotoPost post) {
        // When no index is stored the first entry of the set is used; get(0) takes the first Photo
        // of that entry.
        Integer setIndex = (Integer) postView.getTag(R.id.tag_photo_set_index);
        return PhotoSetItemViewBuilder.extractPhotoSetByIndex(setIndex == null ? 0 : setIndex, post).get(0);
    }

    /**
     * Downloads the photo to Settings.IMAGE_SHARED_DIR and offers it to the apps that take an
     * image. The context must be an Activity.
     */
    public static void doSharePhoto(final Context context, long postId, Photo photo) {
        new LoadingPhotoTask(context, photo.getUrl(), photoName(postId, photo)) {
            @Override
            protected void onPostExecute(Uri result) {
                // The task's own onPostExecute runs first; nothing is shared when the Uri is null.
                super.onPostExecute(result);
                if (result != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, result);
                    // startActivity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, which this intent lacks.
                    context.startActivity(Intent.createChooser(intent, null));
                }
            }
        }.execute();
    }

    /**
     * Each photo of a set is saved under a name of its own.
     */
    private static String photoName(long postId, Photo photo) {
        // Example: post 123 and a photo with set index 2 give the name 123_2.
        return postId + "_" + photo.getSetIndex();
    }

    /**
     * Downloads the photo to Settings.IMAGE_SHARED_DIR and tells where it is.
     */
    public static void doSavePhoto(final Context context, long postId, Photo photo) {
        new LoadingPhotoTask(context, photo.getUrl(), photoName(postId, photo)) {
            @Override
            protected void onPostExecute(Uri result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The toast shows the path taken from the returned Uri.
                    Toast.makeText(context, context.getString(R.string.photo_saved, result.getPath()), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * A GIF plays in OldGifPlayerActivity (from the image cache, where the list put it); other
     * photos open in the app that views their address.
     */
    public static void doShowFullPhoto(Context context, long postId, Photo photo) {
        Intent intent;
        // Only a URL ending exactly in .gif goes to the GIF player.
        if (photo.getUrl().endsWith(".gif")) {
            intent = new Intent(context, OldGifPlayerActivity.class);
            intent.putExtra(OldGifPlayerActivity.GIF_URL, photo.getUrl());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(photo.getUrl()));
        }
        context.startActivity(intent);
    }
}
