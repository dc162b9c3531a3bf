/*
 * Robolectric tests of the post list and its loaders. They cover links and inline images in a text
 * post, audio posts that play one at a time, a background load that finishes after its fragment
 * lost its view, and photo loads when a row is rebound or a load failed. Most tests sign in, open
 * a layout page through startOnPage and read rows straight from that page's PostAdapter.
 * Background work is awaited with waitUntil and idle, since image and command loads finish off the
 * main thread.
 */
package com.ixvara.tumblelog;

import static com.ixvara.tumblelog.MainScreenTest.list;
import static com.ixvara.tumblelog.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.commands.PostTumbleLogCommand;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.AudioPost;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api2.AsyncCommandExecutor;
import com.ixvara.tumblelog.media.AudioPlayerController;
import com.ixvara.tumblelog.ui.RemoteImageSpan;
import com.ixvara.tumblelog.ui.TumbleURLSpan;
import com.ixvara.tumblelog.ui.WebPhotoLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

public class PostListTest extends StandInTestBase {

    /**
     * Signs in, starts the main screen and opens the layout at index page of
     * BlogLayoutAdapter._blogLayouts. The list that rows(activity, page) returns is discarded: it
     * is called only for its effect on the page before the caller reads the adapter.
     */
    private TumblelogActivity startOnPage(int page) throws Exception {
        signInDemo();
        TumblelogActivity activity = start(TumblelogActivity.class, null);
        activity.openLayout(BlogLayoutAdapter._blogLayouts.get(page));
        rows(activity, page);
        return activity;
    }

    @Test
    public void linksToABlogOpenItInTheAppAndImagesAreLoadedFromTheirAddress() throws Exception {
        signInDemo();
        // The post is created before the screen starts and the test then binds row 0, so the new
        // post is expected first on page 0. Its body holds two anchors, one to a blog host and one
        // to the site root, plus an img whose src is on the server's own base URL.
        new PostTumbleLogCommand(Settings.getTumblrCredentials(context), "demo.tumblr.com") {
            @Override
            protected void customizeParameters(List<NameValuePair> parameters) {
                addParam(parameters, "type", "text");
                addParam(parameters, "body", "<p>Ask <a href=\"http://alice.tumblr.com/\">alice</a> or <a href=\"http://www.tumblr.com/\">Tumblr</a>"
                        + " <img src=\"" + server.baseUrl() + "/img/20x20/ff0000.png\"></p>");
            }
        }.execute();
        TumblelogActivity activity = startOnPage(0);
        View row = activity.getLayoutFragment(0).getPostAdapter().getView(0, null, list(activity.getLayoutFragment(0)));
        TextView body = (TextView) row.findViewById(R.id.text);
        Spanned text = (Spanned) body.getText();
        // Both anchors yield a URLSpan, but only the blog-host link, alice, also gets a
        // TumbleURLSpan.
        assertEquals(2, text.getSpans(0, text.length(), URLSpan.class).length);
        TumbleURLSpan[] blogLinks = text.getSpans(0, text.length(), TumbleURLSpan.class);
        assertEquals(1, blogLinks.length);
        assertEquals("alice", text.subSequence(text.getSpanStart(blogLinks[0]), text.getSpanEnd(blogLinks[0])).toString());
        RemoteImageSpan[] images = text.getSpans(0, text.length(), RemoteImageSpan.class);
        assertEquals(1, images.length);
        int start = text.getSpanStart(images[0]), end = text.getSpanEnd(images[0]);
        // Until the image arrives, the span reports a width of 1 from getSize. Once it arrives,
        // the width becomes 20 and the drawable's height becomes 20.
        assertEquals("the placeholder's width", 1, images[0].getSize(body.getPaint(), body.getText(), start, end, null));
        // Polled because the image is fetched off the main thread; both the reported width and the
        // drawable bounds must have changed.
        waitUntil("the image at its size", () -> images[0].getSize(body.getPaint(), body.getText(), start, end, null) == 20
                && images[0].getDrawable().getBounds().height() == 20);
        // Clicking the blog link must start BlogActivity inside the app, with the blog's name
        // "alice" as BLOG_NAME.
        blogLinks[0].onClick(body);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra(BlogActivity.BLOG_NAME));
    }

    @Test
    public void startingAnotherAudioPostStopsTheOneThatPlays() throws Exception {
        // rows has two slots, so page 5 must hold exactly two audio posts. With fewer, the clicks
        // below have no row; with more, found runs past the array.
        TumblelogActivity activity = startOnPage(5);
        PostAdapter adapter = activity.getLayoutFragment(5).getPostAdapter();
        View[] rows = new View[2];
        for (int i = 0, found = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof AudioPost) {
                String url = ((AudioPost) adapter.getItem(i)).getDownloadURL();
                // Registers a duration of 1000 ms and no preparation delay for each download URL,
                // so that ShadowMediaPlayer can prepare that data source when the row plays it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
                rows[found++] = adapter.getView(i, null, list(activity.getLayoutFragment(5)));
            }
        }
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener is registered after the rows are built and before any click, so players are
        // added in creation order and players.get(0) belongs to the first click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        rows[0].findViewById(R.id.play_button).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Starting the second post must end the first player and show its play button again, while
        // the second plays and shows its pause button.
        rows[1].findViewById(R.id.play_button).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.play_button).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.pause_button).getVisibility());
        ((AudioPlayerController) rows[1].findViewById(R.id.pause_button).getTag()).stop();
    }

    @Test
    public void aLoadThatEndsWhileItsFragmentHasNoViewIsDropped() throws Exception {
        // A plain FragmentActivity with a Fragment added by commitNow, so the fragment is attached
        // while getView() is null.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment withoutView = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(withoutView, "no view").commitNow();
        AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        Thread[] worker = new Thread[1];
        // The command runs on the executor's worker thread. It records that thread and installs a
        // handler there before returning, so an exception the executor throws afterwards on that
        // thread lands in crash. onSuccess is empty, so no exception can come from it.
        new AsyncCommandExecutor<TumbleLogResult, Fragment>(() -> {
            worker[0] = Thread.currentThread();
            worker[0].setUncaughtExceptionHandler((thread, e) -> crash.set(e));
            return new TumbleLogResult();
        }, withoutView) {
            @Override
            protected void onSuccess(TumbleLogResult result) {
            }
        }.execute();
        // First waits until the worker has started, then joins it, so that everything it ran after
        // the command has ended before crash is read.
        waitUntil("the command", () -> worker[0] != null);
        worker[0].join();
        assertNull(crash.get());
    }

    @Test
    public void aPhotoRowReboundWhileImagesWaitShowsNoEarlierPhoto() throws Exception {
        TumblelogActivity activity = startOnPage(0);
        PostAdapter adapter = activity.getLayoutFragment(0).getPostAdapter();
        // Looks up the photo post by its id rather than by its row, then clears the memory cache
        // so that its photo cannot be shown from memory at once.
        int position = adapter.getItemPositionById(102);
        ImageLoader.getInstance().clearMemoryCache();
        // The row is first bound while the adapter is active, then rebound for the same position
        // while inactive. The rebinding must hide the progress view.
        adapter.setActive(true);
        View row = adapter.getView(position, null, list(activity.getLayoutFragment(0)));
        adapter.setActive(false);
        adapter.getView(position, row, list(activity.getLayoutFragment(0)));
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
        ImageView other = new ImageView(activity);
        // Loading the same URL into an unrelated view shows when the photo has been fetched. The
        // 200 ms sleep and idle then give any callback left from the first binding time to reach
        // the row.
        ImageLoader.getInstance().displayImage(((PhotoPost) adapter.getItem(position)).getPhotoList().get(0).getUrl(), other);
        waitUntil("the photo loaded for another view", () -> other.getDrawable() != null);
        Thread.sleep(200);
        idle();
        ImageView image = (ImageView) row.findViewById(R.id.webimage);
        // The row must still show R.drawable.empty, not a photo delivered for the binding it
        // replaced.
        assertEquals(R.drawable.empty, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPhotoThatFailedToLoadIsLoadedWhenShownAgain() throws Exception {
        Activity screen = start(Activity.class, null);
        // The file is deleted so that the first load of its uri fails.
        File file = new File(context.getCacheDir(), "photo.bin");
        file.delete();
        Uri uri = Uri.fromFile(file);
        ImageView image = new ImageView(screen);
        image.setTag(uri);
        WebPhotoLoader loader = new WebPhotoLoader(screen);
        loader.displayImage(uri, image);
        // The loader's worker thread is read by reflection. Its WAITING state is taken as the sign
        // that it has finished the failed attempt and is idle.
        Thread thread = ReflectionHelpers.getField(loader, "photoLoaderThread");
        waitUntil("the failed load", () -> thread.getState() == Thread.State.WAITING);
        // Writes a 20×10 PNG to the path and asks for the same uri again. The photo must now
        // appear with width 20, so the earlier failure must not stop the retry.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        loader.displayImage(uri, image);
        waitUntil("the photo", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 20);
        // Ends the loader's worker thread so that it does not outlive the test.
        loader.stopThread();
    }
}
