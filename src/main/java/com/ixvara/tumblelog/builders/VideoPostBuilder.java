/*
 * Configures the shared media-file builder for video posts. It supplies the video layouts, titles
 * and MediaStore columns, the request field names ("embed" for a link, "caption" for the caption),
 * and wires the gallery and camera buttons. Links that start with the YouTube prefix are rewritten
 * through YouTubeVideo before the base class stores them. Shared content is accepted when it is a
 * video file or such a link.
 */
package com.ixvara.tumblelog.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.VideoPost;
import com.ixvara.tumblelog.utils.FileUtils;
import com.ixvara.tumblelog.video.YouTubeVideo;

import java.io.File;

public class VideoPostBuilder extends MediaFilePostBuilderBase {

    @Override
    protected Intent createCaptureMediaIntent(final Context context, final View postFieldLayout) {
        // When FileUtils.checkCDCard fails, no capture intent is returned, so the caller has to
        // handle null.
        if (!FileUtils.checkCDCard(context)){
            return null;
        }

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//low quality
        return intent;
    }

    @Override
    protected int getMediaSourceTitle(int source) {
        // Source 2 picks the camera title, and every other value picks the gallery title.
        return 2 == source ? R.string.video_from_camera : R.string.video_from_gallery;
    }

    @Override
    protected Uri getCapturedUri(Intent intent, LinearLayout editLayout) {
        // The capture result's URI is resolved to a file path through getRealPathFromURI and then
        // wrapped as a file Uri. The intent must therefore carry data.
        return Uri.fromFile(new File(getRealPathFromURI(editLayout.getContext(), intent.getData())));
    }

    @Override
    protected String getMediaProjectionData() {
        return MediaStore.Video.Media.DATA;
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getCaptionRequestAttrName() {
        return "caption";
    }

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_video;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_video_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_video_post_title;
    }

    @Override
    protected String getMediaChooserType() {
        return "video/*";
    }

    @Override
    protected String getMediaURLRequestAttrName() {
        return "embed";
    }

    @Override
    protected int getURLDialogTitleId() {
        return R.string.enter_video_url_dialog_title;
    }

    @Override
    protected int getURLDialogTextHintId() {
        return R.string.enter_video_url_dialog_hint;
    }

    @Override
    protected void optionGetMediaButtons(Activity activity, View postFieldLayout) {
        optionSelectMediaButton(activity, ((Button) postFieldLayout.findViewById(R.id.from_gallery_button)));
        optionCaptureMediaButton(postFieldLayout, activity, ((Button) postFieldLayout.findViewById(R.id.from_camera_button)));
    }

    @Override
    public boolean canCreatePost(String actionMimeType, Uri sharedImageUrl, String sharedText) {
        if (sharedImageUrl != null){
            return !TextUtils.isEmpty(actionMimeType) && actionMimeType.startsWith("video");
        } else {
            return !TextUtils.isEmpty(sharedText) && sharedText.startsWith("http://www.youtube.com");
        }
    }

    @Override
    protected void setMediaWebUrl(String url, View editFieldLayout) {
        // Only URLs with the YouTube prefix are rewritten. Other URLs, and null or empty ones,
        // reach the base class unchanged.
        url = !TextUtils.isEmpty(url) && url.startsWith("http://www.youtube.com")
                    ? new YouTubeVideo().extractWebPlayVideoLink(url, null)
                    : url;
        super.setMediaWebUrl(url, editFieldLayout);
    }

    @Override
    protected CharSequence getPostCaption(TumblePost post) {
        // When editing, the caption comes from the VideoPost title, so the post must be a
        // VideoPost or the cast throws.
        return ((VideoPost)post).getTitle();
    }

    @Override
    protected int getMediaViewId() {
        return R.layout.edit_post_playable_media_file;
    }

    @Override
    protected int getMediaFromURLCaptionId() {
        return R.string.video_from_url;
    }

    @Override
    protected int getMediaCaptionId() {
        return R.string.post_video;
    }
}
