/*
 * Fills the view of each local media file with a caption from a subclass, the file's name and
 * size, and a play button. Pressing play connects to the media scanner, scans the file, and then
 * opens the content URI it returns with ACTION_VIEW, but only if the reported path matches the
 * file. The connection is held in a one-element array, so the scan client, which exists before the
 * connection, can disconnect it once the scan is done.
 */
package com.ixvara.tumblelog.builders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.utils.UIUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public abstract class MediaFilePostBuilderBase extends MediaPostBuilderBase {

    /**
     * String resource id that subclasses supply as the caption of each media view.
     */
    protected abstract int getMediaCaptionId();

    @Override
    protected void customizeMediaView(final Uri mediaUri, final View mediaView, int index) {
        //show the media-specific caption
        TextView textView = (TextView)mediaView.findViewById(R.id.content_caption);
        textView.setText(getMediaCaptionId());
        TextView title = (TextView)mediaView.findViewById(R.id.file_title);
        TextView size = (TextView)mediaView.findViewById(R.id.file_size);
        try {
            // mediaUri must be a file: URI, since File(URI) accepts only that scheme.
            File f = new File(new URI(mediaUri.toString()));
            title.setText(f.getName());
            // File.length returns 0 for a missing file, so a missing file shows its size as zero.
            // A "b" suffix is appended to the formatted number before it is inserted into the
            // file_size string.
            size.setText(mediaView.getContext().getString(R.string.file_size, UIUtils.humanReadableInt(f.length()) + "b"));

            //open player
            ImageButton playButton = (ImageButton)mediaView.findViewById(R.id.play_button);
            // The listener captures the final mediaUri and mediaView, so each view plays its own
            // file.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanAndPlayAudioFile(mediaView.getContext(), mediaUri);
                }
            });

        } catch (URISyntaxException e) {
            // For a malformed URI, a fixed message replaces the name, the size is cleared, and the
            // play button gets no listener.
            title.setText("Can't open file");
            size.setText("");
        }
    }

    private void scanAndPlayAudioFile( final Context context, final Uri fileUri ) {
        // Holds the connection for the client, which disconnects it once the scan has completed.
        final MediaScannerConnection[] conn = new MediaScannerConnection[1];
        MediaScannerConnection.MediaScannerConnectionClient mscc =
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    // Left empty, because the scan is started from the onServiceConnected override
                    // below instead.
                    public void onMediaScannerConnected() {}

                    public void onScanCompleted (  String path, Uri uri ) {
                        // The connection is released for every completed scan, before the path
                        // check.
                        conn[0].disconnect();
                        // Only a scan of this file's own path opens a viewer; other reported paths
                        // are ignored.
                        if ( path.equals( fileUri.getPath() ) ) {
                            Intent i = new Intent( Intent.ACTION_VIEW, uri );
                            context.startActivity( i );
                        }
                    }
                };
        // The slot is filled before connect, so conn[0] is already set when onScanCompleted reads
        // it.
        conn[0] =
                new MediaScannerConnection( context, mscc) {
                    public void onServiceConnected ( ComponentName className, IBinder service ) {
                        // The base class handles the binding first; scanFile is called only after
                        // that.
                        super.onServiceConnected( className, service );
                        // The connection stays open until onScanCompleted, which disconnects it.
                        scanFile ( fileUri.getPath(), null );
                    }
                };
        // connect binds asynchronously and returns at once; the scan and the viewer launch happen
        // later in the callbacks.
        conn[0].connect();
    }
}
