/*
 * Shared base for post builders: it inflates a per-type edit layout, fills that layout when an
 * existing post is edited, and turns it into a Tumblr post command. createPostCommand returns an
 * anonymous PostTumbleLogCommand whose parameters, URL, success code, OAuth consumer and request
 * body each pass through hooks. The hooks here return null, false or true, or do nothing, so a
 * subclass overrides only what differs. The post type set through setPostType is sent by every
 * command built here. One static date format is shared by all builders.
 */
package com.ixvara.tumblelog.builders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.api.commands.PostTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.media.CountingMultipartRequestEntity;
import com.ixvara.tumblelog.ui.WPEditText;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.mellemex.tumblr.Tumblr2;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public abstract class TumblrPostBuilderBase {

    /**
     * This stays null until setPostType is called. It is read only when the command builds its
     * parameters, so it must be set before the command runs.
     */
    private String _postType;

    /**
     * No time zone is set, so scheduled times are formatted in the device's default zone without
     * an offset. For example, 9:05 in the morning ends in "T09:05:00".
     */
    private static final SimpleDateFormat _publishDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public final void createEditPostLayout(LinearLayout editLayoutContainer, Object lastConfigInstance){
        Context context = editLayoutContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout is inflated with attachToRoot false so the container's layout params apply.
        // It is then customized and added at index 0, ahead of any views already in the container.
        View postFieldLayout = inflater.inflate(getEditPostLayoutId(), editLayoutContainer, false);
        customizeEditPostLayout(postFieldLayout, lastConfigInstance);
        editLayoutContainer.addView(postFieldLayout, 0);
    }

    /**
     * @return editPostLayoutId for activity
     **/
    protected abstract int getEditPostLayoutId();

    public abstract int getCreateTitleId();

    public abstract int getEditTitleId();

    /**
     * Обработать позднегую аинцилизацию экрана
     **/
    protected void customizeEditPostLayout(View postFieldLayout, Object lastConfigInstance){

    }

    public boolean canCreatePost(String actionMimeType, Uri sharedImageUrl, String sharedText) {
        return false;
    }

    public void customizeSendFromIntentPost(View postLayout, String actionMimeType, Uri sharedImageUrl, String sharedText) {

    }

    public WPEditText getRichEditText(LinearLayout editFieldLayout){
        return null;
    }

    public void onActivityResult(int requestCode, Intent data, LinearLayout editFieldLayout) {

    }

    public void onDestroy() {

    }

    public Object onRetainNonConfigurationInstance(LinearLayout editFieldLayout) {
        return null;
    }

    public void fillEditedPost(View postFieldLayout, TumblePost post) {
        TextView tagsView = (TextView) postFieldLayout.findViewById(R.id.tags);
        StringBuilder tags = new StringBuilder();

        // Tags are joined with ", ", so ["cats", "art"] shows as "cats, art". A post with no tags
        // leaves the field empty.
        for (String t : post.getTags()){
            if (tags.length() > 0){
                tags.append(", ");
            }
            tags.append(t);
        }
        tagsView.setText(tags.toString());
        // When editing, the Twitter option and the slug field are hidden and the blog spinner is
        // disabled, so these values can't be changed on an existing post.
        postFieldLayout.findViewById(R.id.send_to_twitter).setVisibility(View.GONE);
        postFieldLayout.findViewById(R.id.url).setVisibility(View.GONE);

        postFieldLayout.findViewById(R.id.post_to_spinner).setEnabled(false);
    }

    public ITumblrCommand<CreatePostResult> createPostCommand(Credentials credentials, final View postLayout, final UserTumblelog blog, final int postState,
                                                              final CountingMultipartRequestEntity.IProgressListener progressListener, final Long postId) {
        return new PostTumbleLogCommand(credentials, blog.getName() + ".tumblr.com"){
            @Override
            protected void customizeParameters(List<NameValuePair> parameters) {
                // Parameters are added in this order: the command's own parameters, the id when
                // editing, the type, the date on creation, then state, tags and slug, and last the
                // subclass's fields.
                super.customizeParameters(parameters);
                if (postId != null){
                    addParam(parameters, "id", postId.toString());
                }
                addParam(parameters, "type", _postType);
                // "now" is sent as the date of a new post only, so an edit keeps the post's date.
                if (postId == null){
                    addParam(parameters, "date", "now");
                }
                setAdvOptionsParameters(postLayout, blog, postState, parameters);
                customizePostParameters(parameters, postLayout, postId != null ? postId.toString() : null);
            }

            @Override
            protected String getURL() {
                // A subclass URL wins. Otherwise creation uses the command's URL, and editing
                // appends "/edit" to it.
                String customURL = getCustomPostCommandURL(blog, postLayout);
                if (customURL == null){
                    customURL = (postId == null ? super.getURL() : super.getURL() + "/edit");
                }

                return customURL;
            }

            @Override
            protected int getOkResultCode() {
                // Edits expect HTTP 200, while new posts use the command's own expected code.
                return postId == null ? super.getOkResultCode() : HttpStatus.SC_OK;
            }

            @Override
            protected OAuthConsumer getOAuthConsumer(Tumblr2 tumblr2) {
                return getOAuthConsumerForPost(tumblr2, postLayout);
            }

            @Override
            protected HttpEntity createEntity(List<NameValuePair> parameters) throws UnsupportedEncodingException {
                // When createRequestEntity returns null, the command's default body built from the
                // parameters is used.
                HttpEntity entity = createRequestEntity(parameters, postLayout, progressListener);
                if (entity == null){
                    entity = super.createEntity(parameters);
                }

                return entity;
            }
        };
    }

    /**
     * Subclasses can return a body here that reports upload progress to progressListener; null
     * selects the default body.
     */
    protected HttpEntity createRequestEntity(final List<NameValuePair> parameters, final View postLayout,
                                             final CountingMultipartRequestEntity.IProgressListener progressListener) throws UnsupportedEncodingException {
        return null;
    }

    protected OAuthConsumer getOAuthConsumerForPost(Tumblr2 tumblr2, View postLayout){
        return null;
    }

    protected String getCustomPostCommandURL(UserTumblelog blog, View postLayout){
        return null;
    }

    protected abstract void customizePostParameters(List<NameValuePair> parameters, View postLayout, final String postId);

    /**
     * Accepts every layout by default; subclasses override this to check their fields.
     */
    public boolean validate(View postLayout) {
        return true;
    }

    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        this._postType = postType;
    }

    private static void setPostStateParam(int postState, List<NameValuePair> parameters, View postLayout){
        // State mapping: 0 is published, 1 and 2 are queue, 3 is draft and 4 is private. Any other
        // value adds no state parameter.
        if (postState == 3){//save as draft
            TumblrCommandBase.addParam(parameters, "state", "draft");
        } else if (postState == 1
                        || postState == 2) {
            TumblrCommandBase.addParam(parameters, "state", "queue");
        } else if (postState == 4){
            TumblrCommandBase.addParam(parameters, "state", "private");
        } else if (postState == 0){//save as published
            TumblrCommandBase.addParam(parameters, "state", "published");
        }
        // For state 2 the time button's tag is cast to Date and formatted as publish-on, so it
        // must hold a Date.
        if (postState == 2){
            //auto post time
            TumblrCommandBase.addParam(parameters, "publish-on", _publishDateTimeFormat.format((Date) postLayout.findViewById(R.id.time_button).getTag()));
        }
    }

    public static void setAdvOptionsParameters(View postLayout, UserTumblelog blog, int postState, List<NameValuePair> parameters) {
        setPostStateParam(postState, parameters, postLayout);

        // Tags are sent exactly as typed, as one comma-separated string. Empty tags and an empty
        // slug are both omitted.
        final String tagStr = ((TextView) postLayout.findViewById(R.id.tags)).getText().toString();
        if (!TextUtils.isEmpty(tagStr)){
            TumblrCommandBase.addParam(parameters, "tags", tagStr);
        }

        final String slugStr = ((TextView) postLayout.findViewById(R.id.url)).getText().toString();
        if (!TextUtils.isEmpty(slugStr)){
            TumblrCommandBase.addParam(parameters, "slug", slugStr);
        }
    }

    /**
     * Builds parameters from a post object instead of a layout. The default adds nothing.
     */
    public void customizePostParameters(List<NameValuePair> parameters, TumblePost post) {
    }
}
