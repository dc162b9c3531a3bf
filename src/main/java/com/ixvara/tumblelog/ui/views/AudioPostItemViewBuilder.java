/*
 * Fills an audio-post row with a caption, play and pause buttons, and an optional panel of track
 * metadata. A player controller is reused from the shared AudioPlayer when one already exists for
 * this post id; otherwise a new one is built from the stored credentials. Either way it becomes
 * the view tag of both buttons, and the static click listeners read it back to call play or pause.
 * The metadata panel is shown only when tags exist and report data; otherwise it is removed with
 * GONE.
 */
package com.ixvara.tumblelog.ui.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.widgets.WebImageView;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.objects.AudioPost;
import com.ixvara.tumblelog.api.objects.AudioPostContentTags;
import com.ixvara.tumblelog.media.AudioPlayer;
import com.ixvara.tumblelog.media.AudioPlayerController;

public class AudioPostItemViewBuilder extends PostItemViewBuilder<AudioPost> {
    @Override
    public int getViewId() {
        return R.layout.audio_post_view;
    }

    @Override
    public void intPrepareView(View postView, AudioPost post, boolean loadPermission) {
        setLinkedText(postView, R.id.caption, post.getCaption());

        // Credentials are read on every bind but are used only when a new controller has to be
        // created.
        Credentials cred = Settings.getTumblrCredentials(postView.getContext());
        AudioPlayerController playerController = AudioPlayer.INSTANCE.getCurrentPlayer(post.getLongId());
        // An existing controller is pointed at this newly bound row with setPostView rather than
        // replaced, so the same controller object keeps serving the post.
        if (null == playerController){
            playerController = new AudioPlayerController(post, postView, cred);
        }
        else{
            MyLogger.d("concat player: " + playerController.getPostId() + " post: " + post.getLongId());
            playerController.setPostView(postView);
        }

        ImageButton button = (ImageButton) postView.findViewById(R.id.play_button);
        // The tag is the only way the listeners find the controller, which keeps the listener
        // classes free of state.
        button.setTag(playerController);
        button.setOnClickListener(new PlayButtonClickController());

        button = (ImageButton) postView.findViewById(R.id.pause_button);
        button.setTag(playerController);
        button.setOnClickListener(new PauseButtonOnClickController());

        //отображение таг фреймов
        RelativeLayout tagsPlace = (RelativeLayout) postView.findViewById(R.id.audio_tags);
        AudioPostContentTags tags = post.getAudioTags();
        if (null != tags && tags.isHaveData()){
            tagsPlace.setVisibility(View.VISIBLE);
            WebImageView cover  = (WebImageView) tagsPlace.findViewById(R.id.audio_art);
            cover.loadAvatar(tags._albumArtURL);

            TextView trackName =  (TextView) tagsPlace.findViewById(R.id.track_name);
            trackName.setText(tags._trackName);

            setTextIsNotEmpty(tagsPlace, R.id.artist_name, tags._artist);

            // Album and year are joined directly. For example, an empty album with year 2005 gives
            // "2005", and an empty album with year 0 gives "", which hides the album line.
            String album = TextUtils.isEmpty(tags._album) ? "" : tags._album;
            String year  = tags._year > 0 ? String.valueOf(tags._year) : "";
            setTextIsNotEmpty(tagsPlace, R.id.album, album + year);
        }
        else{
            tagsPlace.setVisibility(View.GONE);
        }
    }


    /**
     * Puts the text in the child view, or sets it to GONE when the text is null or empty, so the
     * layout collapses instead of leaving a blank line.
     */
    private void setTextIsNotEmpty(View parent, int viewId, String text){
        TextView textView = (TextView) parent.findViewById(viewId);
        if (TextUtils.isEmpty(text)){
            textView.setVisibility(View.GONE);
        }
        else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private final static class PlayButtonClickController implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast sits inside the try, so a missing or wrong tag, like any failure while
            // starting playback, ends in a short toast and a log entry.
            try{
                AudioPlayerController p = (AudioPlayerController)view.getTag();
                p.play();
            }
            catch (Exception ex){
                Toast.makeText(view.getContext(), R.string.audio_play_init_error, Toast.LENGTH_SHORT).show();
                MyLogger.e("Can't play audio", ex);
            }
        }
    }

    private final static class PauseButtonOnClickController implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Unlike play, errors from pause are not caught here.
            AudioPlayerController p = (AudioPlayerController)view.getTag();
            p.pause();
        }
    }
}
