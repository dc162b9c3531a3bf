/*
 * Backs a grid of post types. Each PostTypeItem holds a label string resource, an icon drawable
 * resource and a TumblrType, and getView shows the item as one TextView with the icon above its
 * text. PostTypeItem.open launches CreatePostActivity for a result, passing the type, the current
 * blog's name and that blog's default state for new posts, then records a tracking event.
 */
package com.ixvara.tumblelog.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixvara.tumblelog.CreatePostActivity;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.TumblelogActivity;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.TumblrType;

import java.util.List;

public class PostTypeGridAdapter extends BaseAdapter {
    private List<PostTypeItem> _postTypes;

    public PostTypeGridAdapter(List<PostTypeItem> postTypes) {
        this._postTypes = postTypes;
    }

    @Override
    public int getCount() {
        return _postTypes.size();
    }

    @Override
    public Object getItem(int idx) {
        return _postTypes.get(idx);
    }

    @Override
    public long getItemId(int idx) {
        // The position doubles as the id; the list has no other stable key.
        return idx;
    }

    @Override
    public View getView(int idx, View view, ViewGroup parent) {
        // A recycled view is reused as is; the inflated layout's root must be a TextView, since
        // both paths cast it.
        TextView text = (TextView) view;

        Context context = parent.getContext();
        if(view == null) {
            text = (TextView)LayoutInflater.from(context).inflate(R.layout.select_post_type_item, parent, false);
        }

        PostTypeItem pti = _postTypes.get(idx);
        text.setText(pti.textId);

        // The icon bitmap is decoded from resources again on every getView call, including for
        // recycled views.
        BitmapDrawable icon = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), pti.iconId));
        // Putting the drawable in the top slot places the icon above the label.
        text.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        return text;
    }

    public static class PostTypeItem {
        int textId;
        int iconId;
        TumblrType postType;

        public PostTypeItem(int textId, int iconId, TumblrType postType) {
            this.textId = textId;
            this.iconId = iconId;
            this.postType = postType;
        }

        public void open(TumblelogActivity activity, int resultRequest) {
            Intent intent = new Intent(activity, CreatePostActivity.class);
            intent.putExtra("post_type", postType.getValue());
            intent.putExtra("blog", UserTumblelogManager.INSTANCE.getCurrentBlog(activity).getName());
            intent.putExtra("post_state", activity.getCurrentBlogLayout().getDefaultStateForNewPost());
            // resultRequest is passed through so the calling activity can match the returned
            // result in onActivityResult.
            activity.startActivityForResult(intent, resultRequest);

            // The event uses the type value as its label and 1 as its value.
            EasyTracker.getTracker().trackEvent("Click", "create new post", postType.getValue(), 1L);
        }

    }

}
