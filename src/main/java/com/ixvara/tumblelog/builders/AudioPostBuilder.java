package com.ixvara.tumblelog.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.AudioPost;
import com.ixvara.tumblelog.api.objects.TumblePost;

public class AudioPostBuilder extends MediaFilePostBuilderBase {
    @Override
    protected String getCaptionRequestAttrName() {
        return "caption";
    }

    @Override
    protected String getMediaURLRequestAttrName() {
        // The media URL is sent under "external_url", not under the caption's attribute name.
        return "external_url";
    }

    @Override
    protected Intent createCaptureMediaIntent(Context context, View postFieldLayout) {
        return null;  //audio capturing is not supported
    }

    @Override
    protected String getMediaProjectionData() {
        // The MediaStore column holding the file path of the chosen audio item.
        return MediaStore.Audio.Media.DATA;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_audio_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_audio_post_title;
    }

    @Override
    protected Uri getBaseUri() {
        // Queries look up audio items on shared external storage.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected int getMediaSourceTitle(int fromRequest) {
        // fromRequest is ignored, so the same title is shown for every request kind.
        return R.string.audio_file;
    }

    @Override
    protected void optionGetMediaButtons(Activity activity, View postFieldLayout) {
        // Only the select button is wired, because there is no capture intent to launch.
        optionSelectMediaButton(activity, (Button)postFieldLayout.findViewById(R.id.select_audio_button));
    }

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_audio;
    }

    @Override
    protected String getMediaChooserType() {
        // This MIME filter limits the chooser to audio content of any subtype.
        return "audio/*";
    }

    @Override
    protected int getURLDialogTitleId() {
        return R.string.enter_audio_url_dialog_title;
    }

    @Override
    protected int getURLDialogTextHintId() {
        return R.string.enter_audio_url_dialog_hint;
    }

    @Override
    public boolean canCreatePost(String type, Uri streamUri, String text) {
        // text is ignored. For example, a type of "audio/mpeg" with a non-null URI gives true,
        // while "video/mp4" gives false. A null type gives false, because isEmpty is checked
        // before startsWith.
        return (streamUri != null) && !TextUtils.isEmpty(type) && type.startsWith("audio");
    }

    @Override
    protected CharSequence getPostCaption(TumblePost post) {
        // The post must be an AudioPost; any other type throws ClassCastException.
        return ((AudioPost) post).getCaption();
    }

    @Override
    protected int getMediaViewId() {
        // Uses the layout for playable media files, which carries the play button that the base
        // class wires up.
        return R.layout.edit_post_playable_media_file;
    }

    @Override
    protected int getMediaFromURLCaptionId() {
        return R.string.audio_from_url;
    }

    @Override
    protected int getMediaCaptionId() {
        return R.string.post_audio;
    }
}
