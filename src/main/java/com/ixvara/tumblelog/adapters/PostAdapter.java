/*
 * Backs a paginated post list on top of droidfu's ListAdapterWithProgress, which supplies the data
 * list and a progress row. This adapter asks its listener for more posts, merges each received
 * batch, drops duplicate ids and picks a row layout per post type. refresh is the entry point for
 * new data: it can clear, prepend or append, decides whether more pages may exist, and reports
 * back through onFinishRefresh. Row headers get a Handler that sends messages back here to redraw
 * the list, report network errors, or remove a post after deletion or publishing.
 */
package com.ixvara.tumblelog.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.droidfu.adapters.ListAdapterWithProgress;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PostAdapter extends ListAdapterWithProgress<TumblePost> implements
        View.OnCreateContextMenuListener{

    /**
     * Message codes handled by _changeHandler. The delete and publish codes both expect the post's
     * Long id in msg.obj and remove that post from the list.
     */
    public static final int CH_MESSAGE_DATA_SET_CHANGED = 1;
    public static final int CH_MESSAGE_NETWORK_FAIL = 2;
    public static final int CH_MESSAGE_DELETE_POST = 3;
    public static final int CH_MESSAGE_PUBLISH_POST = 4;

    private BlogLayoutAdapter.IBlogLayoutAdapterListener _listener;
    /**
     * Passed to every view builder's prepareView.
     */
    private boolean _active = false;
    /**
     * When true, refresh calls setIsLoadingData(false) after every batch, after the listener has
     * been told.
     */
    private boolean _oneLoading = false;
    /**
     * isEnabled returns this for every position, so rows respond to clicks only after
     * setEnabledItems(true).
     */
    private boolean _enabledItems = false;
    private IPostItemHeaderBuilder _postHeaderBuilder;
    /**
     * Ids of the posts currently in the list. Rebuilt by removeEqualsItems on every refresh and
     * removal.
     */
    private Set<String> ids = new HashSet<String>();


    public PostAdapter(Context context, ListView listView, IPostItemHeaderBuilder postHeaderBuilder,
                       BlogLayoutAdapter.IBlogLayoutAdapterListener listener) {
        super(context, listView, R.layout.post_list_loading_drawable);
        _listener = listener;
        _postHeaderBuilder = postHeaderBuilder;
    }

    public void setActive(boolean val) {
        _active = val;
    }

    @Override
    public boolean isEnabled(int position) {
        return _enabledItems;
    }

    public void setEnabledItems(boolean enabledItems) {
        this._enabledItems = enabledItems;
    }

    public void setOneLoading(boolean oneLoading) {
        this._oneLoading = oneLoading;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionOfProgressElement(position)) {
            // -1 is Android's ignore value for view types, so the progress row is never recycled
            // into a post row.
            return -1;
        } else {
            TumblePost post = getItem(position);
            return post.getType().ordinal(); //view type is the post type ordinal
        }
    }

    @Override
    public int getViewTypeCount() {
        return TumblrType.values().length + 1;
    }

    /**
     * Keeps only the first `from` posts: for example, from=20 on 50 posts leaves indexes 0 to 19.
     * It then rebuilds the id set and redraws.
     */
    public void removePosts(int from) {
        MyLogger.d("remove post from index " + from);
        Iterator<TumblePost> iterator = getData().iterator();
        int postIdx = 0;
        while (iterator.hasNext()) {
            TumblePost post = iterator.next();
            if (postIdx >= from) {
                iterator.remove();
            }
            postIdx++;
        }
        removeEqualsItems(getData());
        notifyDataSetChanged();
    }

    public boolean containsPostId(Long postId){
        return ids.contains(String.valueOf(postId));
    }

    public void refresh(List<TumblePost> result, RefreshOption refreshOption, Long totalPost, int requestNum) {
        int curLen = 0;
        if (refreshOption.withClear) {
            getData().clear();
            //check if more posts can be loaded
            boolean havePost = refreshOption.fromCache
                    || (totalPost==null && result.size() >= requestNum)
                    || (totalPost!=null && result.size() < totalPost);
            // Data from cache always allows more loading. Without a total, a full page means more
            // may follow: requestNum 20 and 20 received gives true. With a total, more remain only
            // while fewer were received: total 20 and 20 received gives false.
            setIsLoadingData(havePost, false);
        }
        //check receive new data
        MyLogger.d("receive " + result.size() + " posts");
        ArrayList<TumblePost> dataList = getData();
        // Measured after any clear, so the check below sees whether the merge added anything new
        // once duplicates are dropped.
        curLen = dataList.size();
        if (refreshOption.appendToStart) {
            dataList.addAll(0, result);
        } else {
            dataList.addAll(result);
        }
        // Keeps the first copy of each id. When prepending, fresh posts replace older copies; when
        // appending, posts already listed are kept.
        removeEqualsItems(dataList);
        // For example, 40 posts plus a batch of 20 that are all duplicates still leaves 40, so
        // paging stops.
        if (!refreshOption.withClear && !refreshOption.appendToStart && curLen==dataList.size()) {
            setIsLoadingData(false, false);
            MyLogger.d("don't have new post in received list");
        }
        _listener.onFinishRefresh(this, refreshOption.fromCache);
        MyLogger.d("post list size: " + getItemCount());
        if (_oneLoading) {
            setIsLoadingData(false);
        }
    }

    /**
     * Replaces the id set with one built from the list while removing every later copy of an id.
     * This keeps containsPostId in step with the data.
     */
    private void removeEqualsItems(ArrayList<TumblePost> dataList) {
        ids = new HashSet<>();
        Iterator<TumblePost> iter = dataList.iterator();
        while (iter.hasNext()) {
            TumblePost post = iter.next();
            if (ids.contains(post.getId())) {
                iter.remove();
            } else {
                ids.add(post.getId());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The progress row has no post, so its position serves as its id.
        return isPositionOfProgressElement(position) ? position : getItem(position).getLongId();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    private View inflatePostView(ViewGroup parent, int viewId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
        // Tags the view with its layout resource id, so doGetView reuses a recycled view only if
        // it was inflated from the same layout.
        view.setTag(R.id.tag_post_type, new Integer(viewId));
        return view;
    }

    @Override
    protected View doGetView(int position, View convertView, ViewGroup parent) {
        TumblePost post = getItem(position);
        final PostItemViewBuilder<? extends  TumblePost> viewBuilder = post.getItemViewBuilder();
        int itemViewId = viewBuilder.getViewId();
        View resultView;

        if (convertView != null) {
            Integer oldId = (Integer) convertView.getTag(R.id.tag_post_type);
            // Post types share recycled views only when their builders use the same layout;
            // otherwise a fresh view is inflated.
            if (oldId==itemViewId){
                resultView = convertView;
            }
            else{
                resultView = inflatePostView(parent, itemViewId);
            }
        }
        else{
            resultView = inflatePostView(parent, itemViewId);
        }
        resultView.setTag(R.id.tag_post_id, post.getLongId());
        // Any Throwable from the builders is logged and the row is still returned, so one bad post
        // does not break the whole list.
        try {
            viewBuilder.prepareView(resultView, post, _active);
            // The header gets this adapter's handler so actions on the row can report back through
            // messages.
            _postHeaderBuilder.optionPostHeader(resultView, post, _changeHandler);
            resultView.setOnCreateContextMenuListener(this);
        }
        catch (Throwable exc){
            MyLogger.e("Can't prepare view for post", exc);
        }
        return resultView;
    }

    /**
     * Linear search by long id; returns -1 when the post is not listed.
     */
    public int getItemPositionById(long id) {
        final ArrayList<TumblePost> data = getData();
        for (int i = 0; i < getData().size(); i++) {
            if (data.get(i).getLongId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onNeedNewData(Context ctx, int offset) {
        _listener.onNeedLoading(offset, this);
    }


    public void replacePost(TumblePost tumblePost) {
        // Finds the post through TumblePost.equals and replaces it in place only when it is found.
        int postIndex = getData().indexOf(tumblePost);
        MyLogger.d("index:" + postIndex);
        if (postIndex >= 0) {
            getData().set(postIndex, tumblePost);
        }
    }

    public void deletePostById(long postId) {
        int index = getItemPositionById(postId);
        if (index>=0) {
            remove(index);
            // Rebuilding the id set keeps containsPostId from still reporting the removed post.
            removeEqualsItems(getData());
            notifyDataSetChanged();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * messages are handled on that thread.
     */
    private Handler _changeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MyLogger.d("receive change handler message: " + msg.what);
            switch (msg.what){
                case CH_MESSAGE_DATA_SET_CHANGED:
                    notifyDataSetChanged();
                    break;
                case CH_MESSAGE_NETWORK_FAIL:
                    _listener.onNetworkError((String)msg.obj);
                    notifyDataSetChanged();
                    break;
                case CH_MESSAGE_DELETE_POST:
                case CH_MESSAGE_PUBLISH_POST:
                    long postId = (Long)msg.obj;
                    deletePostById(postId);
                    break;
            }
        }
    };

    public Handler getChangeHandler() {
        return _changeHandler;
    }

    /**
     * withClear empties the list and recomputes whether more pages exist. fromCache marks cached
     * data, which always allows further loading. appendToStart puts the batch before the existing
     * posts instead of after them.
     */
    public static class RefreshOption{
        public boolean withClear;
        public boolean fromCache;
        public boolean appendToStart;

        public RefreshOption(boolean withClear, boolean fromCache, boolean appendToStart){
            this.withClear = withClear;
            this.fromCache = fromCache;
            this.appendToStart = appendToStart;
        }
    }
}
