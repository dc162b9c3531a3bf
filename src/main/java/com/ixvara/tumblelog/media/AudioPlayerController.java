package com.ixvara.tumblelog.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.objects.AudioPost;

/**
 * Plays the audio file of one post with a MediaPlayer and shows the play or the pause button of
 * the post's view.
 */
public class AudioPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private AudioPost _post;
    private View _postView;
    private MediaPlayer _mediaPlayer;
    private boolean _playing = false;

    public AudioPlayerController(AudioPost post, View postView, Credentials credentials) {
        _post = post;
        // _post is set first because updateButtons compares the post id with the view's tag.
        setPostView(postView);
    }

    public long getPostId() {
        return _post.getLongId();
    }

    public void setPostView(View postView) {
        _postView = postView;
        updateButtons();
    }

    /**
     * The first call streams the post's audio URL; the player starts once it is prepared.
     */
    public void play() throws Exception {
        // Registered first, so another post's player stops before this one prepares or starts.
        AudioPlayer.INSTANCE.setCurrentPlayer(this);
        // There is no MediaPlayer before the first play or after stop(); in that case a new one is
        // prepared from the download URL.
        if (_mediaPlayer == null) {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _mediaPlayer.setOnPreparedListener(this);
            _mediaPlayer.setOnCompletionListener(this);
            _mediaPlayer.setDataSource(_post.getDownloadURL());
            _mediaPlayer.prepareAsync();
        } else {
            _mediaPlayer.start();
        }
        // This may be set while preparation still runs; onPrepared starts playback only if it is
        // still true.
        _playing = true;
        updateButtons();
    }

    public void pause() {
        // A player that is still preparing is not paused here; clearing _playing keeps onPrepared
        // from starting it.
        if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
        }
        _playing = false;
        updateButtons();
    }

    public void stop() {
        if (_mediaPlayer != null) {
            // Released and dropped, so the next play() streams from the start.
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        _playing = false;
        updateButtons();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A pause pressed while preparing keeps it paused.
        if (_playing) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

    private void updateButtons() {
        // A list row may show another post by now; its buttons are left alone.
        if (!Long.valueOf(getPostId()).equals(_postView.getTag(R.id.tag_post_id))) {
            return;
        }
        _postView.findViewById(R.id.play_button).setVisibility(_playing ? View.GONE : View.VISIBLE);
        _postView.findViewById(R.id.pause_button).setVisibility(_playing ? View.VISIBLE : View.GONE);
    }
}
