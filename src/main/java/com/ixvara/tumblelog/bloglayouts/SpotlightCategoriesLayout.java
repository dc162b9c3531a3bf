/*
 * Shows spotlight content for one category string through GetSpotlightCommand. The category can be
 * changed after construction with setCategory. The key "spotlight_categories" is fixed and does
 * not include the category. Caching is off, and the layout is unrelated to the current blog. After
 * each successful refresh it clears the adapter's loading flag itself.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.following.FollowingPostHeaderBuilder;
import com.ixvara.tumblelog.spotlight.GetSpotlightCommand;
import com.ixvara.tumblelog.ui.views.IPostItemHeaderBuilder;

public class SpotlightCategoriesLayout extends BlogLayoutBase {
    private static final long serialVersionUID = 7669193393546969695L;
    /**
     * Read each time createRefreshCommand runs, so a setCategory call takes effect on the next
     * refresh, not on data already loaded.
     */
    private String _category;

    public SpotlightCategoriesLayout(String category) {
        _category = category;
    }

    public void setCategory(String category){
        _category = category;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.spotlight_tab);
    }

    @Override
    public ITumblrCommand<? extends TumbleLogResult> createRefreshCommand(int offset,
                                                                          Credentials credentials,
                                                                          Context calledContext, int num) {
        // Offset, num and credentials are ignored, so every refresh asks for the same category
        // content.
        return new GetSpotlightCommand(calledContext, _category);
    }

    @Override
    public IPostItemHeaderBuilder createPostItemHeaderBuilder() {
        return new FollowingPostHeaderBuilder();
    }

    @Override
    public String getLayoutId(Context context) {
        // The same key is used for every category, so two instances with different categories
        // share one identifier.
        return "spotlight_categories";
    }

    @Override
    public boolean isSupportCache(String layoutId) {
        return false;
    }

    @Override
    public boolean isRelatedWithCurrentBlog() {
        return false;
    }

    @Override
    public void onSuccessRefreshCommand(TumbleLogResult result, PostAdapter postAdapter) {
        super.onSuccessRefreshCommand(result, postAdapter);
        // The base hook does nothing, so clearing the loading flag is the only work done after a
        // successful load.
        postAdapter.setIsLoadingData(false);
    }
}
