/*
 * Loads the tracked tags once and hands them to callbacks, reusing the stored list until reset
 * clears it. load either answers at once from _trackTags or starts a LoadTrackTagsTask. That
 * task's onResult stores the list, and the anonymous subclass in load then passes it to the
 * callback.
 */
package com.ixvara.tumblelog.tags;

import android.content.Context;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.commands.AsyncDlgCommandTask;
import com.ixvara.tumblelog.api.commands.GetTrackTagsCommand;
import com.ixvara.tumblelog.api.commands.TrackTagsResult;
import com.ixvara.tumblelog.api.commands.TrackTagsResult.TrackTagItem;

import java.util.List;

public enum  TrackTagLoader {
    INSTANCE;

    public interface TrackTagLoaderCallback {
        public void onTagTrackLoad(List<TrackTagItem> trackTags);
    }

    private List<TrackTagItem> _trackTags;


    public void load(Context context, final TrackTagLoaderCallback callback, boolean silentLoad) {
        // A stored list, even an empty one, skips the request, and the callback then runs
        // synchronously inside load.
        if (_trackTags != null) {
            callback.onTagTrackLoad(_trackTags);
        }
        else {
            new LoadTrackTagsTask(context, Settings.getTumblrCredentials(context), silentLoad) {
                @Override
                protected void onResult(TrackTagsResult result) {
                    // super.onResult runs first so that _trackTags is stored before the callback.
                    // A load started from inside the callback then finds the list.
                    super.onResult(result);
                    callback.onTagTrackLoad(result.getTags());
                }
            }.execute();
        }
    }

    private class LoadTrackTagsTask extends AsyncDlgCommandTask<Void, TrackTagsResult> {
        private Credentials _credentials;

        public LoadTrackTagsTask(Context context, Credentials credentials, boolean silentLoad) {
            // In silent mode, 0 is passed instead of the please-wait string id as the message.
            super(context, silentLoad ? 0 : R.string.please_wait);
            _credentials = credentials;
        }

        @Override
        protected void onResult(TrackTagsResult result) {
            _trackTags = result.getTags();
        }

        @Override
        protected ITumblrCommand<TrackTagsResult> createCommand(Void... params) {
            return new GetTrackTagsCommand(_credentials);
        }
    }

    /**
     * After this, the next load asks the server again.
     */
    public void reset() {
        _trackTags = null;
    }
}
