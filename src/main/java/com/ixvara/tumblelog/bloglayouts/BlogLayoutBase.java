/*
 * Describes one list section of posts as a serializable object. Each subclass supplies the command
 * that fetches a page, a header builder for the items, a title and a string key. The base class
 * gives defaults for the menu icon, layout resource, page size, caching, state filtering and
 * whether new posts may be added. createFragment passes the layout object itself to
 * BlogLayoutFragment.newInstance, so a fragment is always built around one of these objects.
 * Subclasses tied to the current blog read it from UserTumblelogManager on each call rather than
 * storing it.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public abstract class BlogLayoutBase implements Serializable {
    private static final long serialVersionUID = 6285567215772674954L;

    public int getSectionButtonImageId(){
        return R.drawable.dashboard_button;
    }

    /**
     * Returns an Android layout resource; the string key is the separate getLayoutId(Context)
     * overload below.
     */
    public int getLayoutId(){
        return R.layout.blog_layout;
    }

    public BlogLayoutFragment createFragment(int pos) {
        return BlogLayoutFragment.newInstance(this, pos, false);
    }

    /**
     * Every subclass shown here except SpotlightCategoriesLayout passes offset and num straight to
     * its command. Blog-bound subclasses use the Context to look up the current blog.
     */
    public abstract ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset, Credentials credentials, Context context, int num);

    public abstract IPostItemHeaderBuilder createPostItemHeaderBuilder();

    public void customizeRestoredFromConfigLayout(String layoutId, FrameLayout layoutView, BlogLayoutAdapter.IBlogLayoutAdapterListener layoutAdapterListener) {

    }

    public abstract String getTitle(Context context);

    /**
     * Blog-bound subclasses append the current blog name to a fixed prefix, giving each blog its
     * own key. Sections that do not depend on a blog return the prefix alone.
     */
    public abstract String getLayoutId(Context context);

    public abstract boolean isRelatedWithCurrentBlog();

    /**
     * Returns true only when the page came back full and none of its posts is already in the
     * adapter. Example: numPosts 20, 20 posts returned, no known ids gives true. 19 posts
     * returned, or a single id already present, gives false.
     */
    public boolean isAgainCheckUpdate(PostAdapter postAdapter, List<TumblePost> result, int numPosts){
        boolean onTop = (result.size() == numPosts);
        if(onTop){
            for (TumblePost post : result) {
                if(postAdapter.containsPostId(post.getLongId())){
                    onTop = false;
                    break;
                }
            }
        }
        return onTop;
    }

    /**
     * The base class ignores layoutId and allows caching. Several subclasses return false instead.
     */
    public boolean isSupportCache(String layoutId){
         return true;
    }

    public void sortPost(List<TumblePost> tumblePosts) {
    }

    public void onSuccessRefreshCommand(TumbleLogResult result, PostAdapter postAdapter){
    }

    public void customizeCommandResult(TumbleLogResult result) throws IOException {}

    /**
     * The value changes when the user switches blogs, so results built from it are read fresh on
     * each call.
     */
    protected UserTumblelog getCurrentBlog(Context context){
        return UserTumblelogManager.INSTANCE.getCurrentBlog(context);
    }

    public int getCountItems(Context context) {
        return 0;
    }

    /**
     * The base class accepts no state at all. Layouts that filter posts by state override this
     * together with getDefaultStateForNewPost.
     */
    public boolean isCanShowPostWithState(int state){
        return false;
    }

    public int getDefaultStateForNewPost(){
        return 0;
    }

    /**
     * Default page size. MessagesLayout lowers it to 10.
     */
    public int getLoadingNumPosts() {
        return 20;
    }

    public boolean showInMenu() {
        return true;
    }

    public String getPostBlogName(TumblePost post){
        return post.getBlogName();
    }

    public boolean isCanAddPost(){
        return false;
    }


}
