/*
 * Acts on posts in the main screen's lists as the demo account, through row buttons, photo buttons
 * and the long-press context menu. After each action it checks the server's API,
 * PostCacheManager's cache, the row's buttons or the intents started. page() starts the main
 * screen once per test and opens a layout by its index. row() waits for a post, scrolls it into
 * view and finds its row by the R.id.tag_post_id tag. Dialogs and menus are answered through
 * Robolectric's latest alert dialog, so every answer acts on the dialog opened just before. A few
 * tests run commands and tasks directly. These include GetNotesCommand fed a built HTML page, and
 * LoadingPhotoTask against a small local server that breaks off its first reply.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.commands.DeleteTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.Photo;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.bloglayouts.DraftBlogLayout;
import com.ixvara.tumblelog.bloglayouts.ViewBlogLayout;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;
import com.ixvara.tumblelog.media.AudioPlayer;
import com.ixvara.tumblelog.media.LoadingPhotoTask;
import com.ixvara.tumblelog.notes.GetNotesCommand;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import net.mellemex.tumblr.Tumblr2;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The actions on a post of the main screen's lists (its buttons, its photo's buttons and its
 * context menu) against the stand-in, as the demo account.
 */
public class PostActionsTest extends StandInTestBase {

    /**
     * Indexes into BlogLayoutAdapter._blogLayouts; they must match the order of the layouts there.
     */
    private static final int POSTS = 0, DRAFTS = 1, MESSAGES = 4, DASHBOARD = 5;
    /**
     * The demo blog's posts; suffixes such as /draft, /submission and /audio narrow it to one
     * kind.
     */
    private static final String BLOG = "/v2/blog/demo.tumblr.com/posts";

    /**
     * Null until the first call to page(), which starts the activity.
     */
    private TumblelogActivity _main;

    /** The main screen (started signed in on first use), showing its page at this position. */
    private BlogLayoutFragment page(int position) throws Exception {
        // Only the first call signs in and starts the activity; later calls reuse it and only
        // switch layout.
        if (_main == null) {
            signInDemo();
            _main = start(TumblelogActivity.class, null);
        }
        // The fragment is read back at the same position after idle has run the switch.
        _main.openLayout(BlogLayoutAdapter._blogLayouts.get(position));
        idle();
        return _main.getLayoutFragment(position);
    }

    /** The post's row in the list, scrolled into view once the list holds the post. */
    private static View row(BlogLayoutFragment page, long postId) {
        // Until the page has loaded, the position is -1, so the test polls.
        waitUntil("the list to show post " + postId, () -> page.getPostAdapter().getItemPositionById(postId) >= 0);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // Only rows in view exist as children, so the list is scrolled to the post and idle lets
        // the layout pass run before the search.
        list.setSelection(page.getPostAdapter().getItemPositionById(postId));
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The tag holds a Long; comparing through Long.valueOf avoids comparing a long with an
            // object.
            if (Long.valueOf(postId).equals(list.getChildAt(i).getTag(R.id.tag_post_id))) {
                return list.getChildAt(i);
            }
        }
        // Reached when the post is in the adapter but no child in view carries its id.
        throw new AssertionError("no row shows post " + postId);
    }

    private View row(int position, long postId) throws Exception {
        return row(page(position), postId);
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void press(View row, int id) {
        row.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test looks at the result.
        idle();
    }

    /** Presses a button of the dialog shown last. */
    private static void answer(int button) {
        // Acts on the most recent alert dialog, which must be the one the last action opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String dialogTitle() {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Long-presses the view, as the user opens the post's context menu: the item's place in it, or -1. */
    private static int openMenu(View view, int item) {
        // The long-click must be handled. The context menu then shows as an alert dialog whose
        // list items are MenuItems, searched by id.
        assertTrue(view.performLongClick());
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                return i;
            }
        }
        // -1 means the menu lacks the item; one test asserts exactly that.
        return -1;
    }

    /** Opens the post's context menu and picks this item. */
    private static void menu(View view, int item) {
        int at = openMenu(view, item);
        assertTrue("the menu offers " + item, at >= 0);
        // Clicks the list entry at the found place, as a tap on that menu row would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at);
        idle();
    }

    private Intent started() {
        // Takes the next started intent off the queue, failing if none was started.
        Intent intent = shadowOf(_main).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The intent offered by the chooser that the main screen started. */
    private Intent chosen() {
        // Waits with peek so the intent stays queued; started() then takes it. The offered intent
        // is the chooser's EXTRA_INTENT.
        waitUntil("a chooser", () -> shadowOf(_main).peekNextStartedActivity() != null);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private boolean standInHas(String path, long postId) {
        // Matches "id":104, only with the comma after it, so an id that merely starts with the
        // same digits, such as 1040, does not match.
        return api(path).contains("\"id\":" + postId + ",");
    }

    private boolean cached(BlogLayoutFragment page, long postId) {
        // Searches the cache kept for the page's layout id, not the adapter, so a post dropped
        // from the list but still cached is found.
        for (TumblePost post : PostCacheManager.INSTANCE.listPosts(context, page.getCurrentBlogLayout().getLayoutId(_main))) {
            if (post.getLongId() == postId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void likeThenUnlikeRedrawTheRowFromTheResult() throws Exception {
        BlogLayoutFragment page = page(DASHBOARD);
        press(row(page, 201), R.id.like_button);
        // The row is looked up again on every poll, since redrawing can show the post in another
        // view.
        waitUntil("the row to offer unlike", () -> shown(row(page, 201), R.id.unlike_button));
        assertTrue(standInHas("/v2/user/likes", 201));
        press(row(page, 201), R.id.unlike_button);
        waitUntil("the row to offer like", () -> shown(row(page, 201), R.id.like_button));
        assertFalse(standInHas("/v2/user/likes", 201));
    }

    @Test
    public void anOwnPostIsDeletedOnlyOnceConfirmed() throws Exception {
        BlogLayoutFragment page = page(POSTS);
        press(row(page, 104), R.id.delete_button);
        // Answering no must leave post 104 both on the server and in the cache.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(standInHas(BLOG, 104) && cached(page, 104));
        press(row(page, 104), R.id.delete_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The delete runs in the background; the list drops the post once it completes.
        waitUntil("the list to drop post 104", () -> page.getPostAdapter().getItemPositionById(104) < 0);
        assertFalse(standInHas(BLOG, 104) || cached(page, 104));
    }

    @Test
    public void aMessageIsDeletedFromTheInbox() throws Exception {
        BlogLayoutFragment page = page(MESSAGES);
        press(row(page, 116), R.id.delete_button);
        // The message, not the title, identifies the question the inbox shows before deleting.
        assertEquals(context.getString(R.string.delete_question_dialogue_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list to drop message 116", () -> page.getPostAdapter().getItemPositionById(116) < 0);
        // Messages are the blog's submissions, so the post is checked against that path.
        assertFalse(standInHas(BLOG + "/submission", 116));
    }

    @Test
    public void aPublishedDraftShowsOnThePostsPage() throws Exception {
        BlogLayoutFragment drafts = page(DRAFTS);
        press(row(drafts, 110), R.id.publish_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Publishing switches the main screen to the Posts layout, a ViewBlogLayout.
        waitUntil("the Posts page", () -> _main.getCurrentBlogLayout() instanceof ViewBlogLayout);
        // Fails unless the Posts page comes to list post 110 in a row.
        row(_main.getLayoutFragment(POSTS), 110);
        // Draft 110 must be gone from the drafts list, its cache and the server's drafts.
        assertEquals(-1, drafts.getPostAdapter().getItemPositionById(110));
        assertFalse(cached(drafts, 110));
        assertFalse(standInHas(BLOG + "/draft", 110));
    }

    @Test
    public void aDraftThatFailsToPublishStaysOnTheDraftsPage() throws Exception {
        BlogLayoutFragment drafts = page(DRAFTS);
        View row = row(drafts, 110);
        // The draft is deleted on the server directly while its row is still shown, so the later
        // publish has nothing to publish.
        new DeleteTumbleLogCommand(Settings.getTumblrCredentials(context), 110, "demo").execute();
        press(row, R.id.publish_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits until the most recent dialog is no longer showing.
        waitUntil("the publishing to end", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
        // After the failure the screen stays on the drafts layout and the row stays in the list.
        assertTrue(_main.getCurrentBlogLayout() instanceof DraftBlogLayout);
        assertTrue(drafts.getPostAdapter().getItemPositionById(110) >= 0);
    }

    @Test
    public void aLikeRefusedForWantOfSignInGivesTheButtonBack() throws Exception {
        BlogLayoutFragment page = page(DASHBOARD);
        // Setting the flag makes the like be refused for want of sign-in.
        Tumblr2.mNeedAuthFlag = true;
        press(row(page, 201), R.id.like_button);
        // The like button must come back and the row's progress indicator must hide once the
        // refusal arrives.
        waitUntil("the like button again", () -> shown(row(page, 201), R.id.like_button)
                && !shown(row(page, 201), R.id.fast_operation_progress));
    }

    @Test
    public void theNotesOfAPostArePaged() throws Exception {
        press(row(POSTS, 101), R.id.note_count);
        PostNotesActivity notes = start(PostNotesActivity.class, started());
        PostAdapter list = notes.getContentFragment().getPostAdapter();
        // Two pages of notes hold five in all; the list fills as each page arrives.
        waitUntil("the five notes of two pages", () -> list.getItemCount() == 5);
        // The notes' text is read through getBlogName; the names are joined and each phrase is
        // counted by splitting the joined text on it.
        StringBuilder text = new StringBuilder();
        for (TumblePost note : list.getData()) {
            text.append(note.getBlogName());
        }
        assertEquals(3, text.toString().split("likes this").length - 1);
        assertEquals(2, text.toString().split("reblogged this").length - 1);
    }

    @Test
    public void notesKeepDistinctIdsAcrossPages() throws Exception {
        // A set, so any id that repeats across the two pages is counted once.
        Set<String> ids = new HashSet<String>();
        for (TumblePost note : notesPage(0, 20)) {
            ids.add(note.getId());
        }
        for (TumblePost note : notesPage(20, 2)) {
            ids.add(note.getId());
        }
        // 20 + 2 = 22 distinct ids means no note of the second page, read with a counter of 20,
        // reuses an id from the first.
        assertEquals(22, ids.size());
    }

    /** A page of likes as the notes command reads it, the notes before it counted. */
    private List<TumblePost> notesPage(long counter, int likes) throws Exception {
        // One like entry per count, in the list markup the command reads.
        StringBuilder html = new StringBuilder("<ol class=\"notes\">");
        for (int i = 0; i < likes; i++) {
            html.append("<li class=\"note like\"><span class=\"action\">a like</span></li>");
        }
        final String page = html.append("</ol>").toString();
        // The counter is the number of notes before this page. executeRequest is overridden to
        // return the built page, so no request leaves the process.
        return new GetNotesCommand(server.baseUrl() + "/notes/101", context, counter, false) {
            @Override
            protected HttpResponse executeRequest(HttpClient client, HttpUriRequest method) throws java.io.IOException {
                HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                response.setEntity(new StringEntity(page));
                return response;
            }
        }.execute().getPosts();
    }

    @Test
    public void aTagOfAPostOpensThePostsTaggedWithIt() throws Exception {
        press(row(POSTS, 102), R.id.post_tags);
        // The tags button opens a list dialog; item 0 is taken as the tag whose posts are checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TagActivity tag = start(TagActivity.class, started());
        assertEquals("#cats", tag.getTitle());
        PostAdapter list = tag.getContentFragment().getPostAdapter();
        // Posts from both the demo blog and other blogs must appear under the tag.
        waitUntil("the posts tagged cats", () -> list.containsPostId(201L) && list.containsPostId(102L) && list.containsPostId(205L));
    }

    /** Taps the photo of the post, then this button of the buttons it shows. */
    private void photoButton(long postId, int button) throws Exception {
        // Tapping the image must reveal its action buttons before one of them is pressed.
        View row = row(POSTS, postId);
        press(row, R.id.webimage);
        assertTrue(shown(row, R.id.photo_action_buttons));
        press(row, button);
    }

    /** Taps this photo of the set of the post, then this button of the buttons it shows. */
    private void setPhotoButton(long postId, int photo, int button) throws Exception {
        // Each photo of a set has its own cell, with its own image and action buttons, inside
        // photo_set_layout.
        View cell = ((ViewGroup) row(POSTS, postId).findViewById(R.id.photo_set_layout)).getChildAt(photo);
        press(cell, R.id.webimage);
        assertTrue(shown(cell, R.id.photo_action_buttons));
        press(cell, button);
    }

    private static int pngWidth(File file) throws Exception {
        return javax.imageio.ImageIO.read(file).getWidth();
    }

    @Test
    public void thePhotosOfASetAreSharedAndSavedEachUnderItsOwnName() throws Exception {
        // Removes earlier files of post 103 so the check sees files made now; listFiles gives null
        // when the directory is missing.
        File[] old = new File(Settings.IMAGE_SHARED_DIR).listFiles((dir, name) -> name.startsWith("103"));
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        setPhotoButton(103, 0, R.id.photo_action_share);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri's path is used directly as a file path.
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // 500 wide identifies the first photo of the set.
        assertEquals(500, pngWidth(shared));

        setPhotoButton(103, 1, R.id.photo_action_save);
        // photo_saved formatted with an empty string gives the message's prefix; the rest of the
        // toast is then taken as the saved file's path.
        String prefix = context.getString(R.string.photo_saved, "");
        waitUntil("the saved photo's message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertTrue(saved.getParent(), saved.getParentFile().equals(new File(Settings.IMAGE_SHARED_DIR)));
        // 400 wide identifies the second photo, so each photo was saved under its own name.
        assertEquals("the second photo, 400x400", 400, pngWidth(saved));
    }

    @Test
    public void aPhotoOpensInTheAppThatViewsIt() throws Exception {
        photoButton(102, R.id.photo_action_fullscreen);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The address ends with the photo's own file name.
        assertTrue(view.getDataString(), view.getDataString().endsWith("/cc8844.png"));
    }

    /** A looping GIF of one pixel: red for half a second, then blue. */
    private static final byte[] GIF = bytes("GIF89a", 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff,
            0x21, 0xff, 11, "NETSCAPE2.0", 3, 1, 0, 0, 0,
            0x21, 0xf9, 4, 0, 50, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, 0xf9, 4, 0, 50, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0, 0x3b);

    /**
     * Strings are added as they are and each Integer as the char of that value. ISO-8859-1 then
     * maps each char from 0 to 255 to one byte. A part of any other type throws
     * ClassCastException.
     */
    private static byte[] bytes(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof String ? (String) part : String.valueOf((char) (int) (Integer) part));
        }
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int pixel(ImageView image) {
        // The colour of the top-left pixel, or 0 while the view holds no bitmap.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void aGifOfTheImageCachePlaysInTheGifPlayer() throws Exception {
        page(POSTS);
        Photo photo = new Photo();
        photo.setUrl(server.baseUrl() + "/media/9.gif");
        // The GIF is put into the image cache under the photo's address, so showing the photo
        // needs no download.
        ImageLoader.getInstance().getDiskCache().save(photo.getUrl(), new ByteArrayInputStream(GIF), null);
        BlogLayoutFragment.doShowFullPhoto(_main, 9, photo);
        // setup runs create, start and resume with the intent that doShowFullPhoto started.
        ActivityController<OldGifPlayerActivity> screen = Robolectric.buildActivity(OldGifPlayerActivity.class, started()).setup();
        OldGifPlayerActivity player = screen.get();
        ImageView image = (ImageView) player.findViewById(R.id.image);
        // Seeing red and then blue shows that the frames advance.
        waitUntil("the red frame", () -> pixel(image) == Color.RED);
        waitUntil("the blue frame", () -> pixel(image) == Color.BLUE);
        // A full pause, stop, restart and resume. The frame must then change again, so playback
        // resumes after a return to the player.
        screen.pause().stop().restart().resume();
        int shown = pixel(image);
        waitUntil("the next frame after a return to the player", () -> pixel(image) != shown);
        // A tap anywhere on the main layout finishes the player.
        press(player.getWindow().getDecorView(), R.id.main_layout);
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
    }

    /** Downloads the address as the photo of post 9, as sharing and saving do: the file's Uri, or null. */
    private Uri download(String url) throws Exception {
        // One-element arrays let the override pass results out. done is separate because null is
        // itself a possible result.
        Uri[] result = new Uri[1];
        boolean[] done = new boolean[1];
        new LoadingPhotoTask(_main, url, "9") {
            @Override
            protected void onPostExecute(Uri uri) {
                // The task's own post-execution work runs before the result is recorded.
                super.onPostExecute(uri);
                result[0] = uri;
                done[0] = true;
            }
        }.execute();
        waitUntil("the download", () -> done[0]);
        return result[0];
    }

    @Test
    public void aPhotoWhoseDownloadBrokeOffIsDownloadedAgain() throws Exception {
        page(POSTS);
        // Deletes any earlier file for post 9 so a copy left from before cannot satisfy the
        // download.
        new File(Settings.IMAGE_SHARED_DIR, "9.png").delete();
        // A real 30x20 PNG from the server, which the local server then serves.
        byte[] png = new URL(server.baseUrl() + "/img/30x20/ff0000.png").openStream().readAllBytes();
        // Port 0 lets the system pick a free port, read back below for the address.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] requests = new int[1];
        web.createContext("/", exchange -> {
            // A length of 0 means a body of unknown length, sent in chunks.
            exchange.sendResponseHeaders(200, 0);
            // The first request gets 10 bytes and then the exchange breaks off; every later
            // request gets the whole file.
            if (requests[0]++ == 0) {
                exchange.getResponseBody().write(png, 0, 10);
                exchange.getResponseBody().flush();
                throw new IOException("the connection broke off");
            }
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        web.start();
        String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/9.png";
        // The broken first download gives null; the second gives a file 30 wide, so the retry
        // fetches the file again.
        assertEquals(null, download(url));
        assertEquals(30, pngWidth(new File(download(url).getPath())));
        web.stop(0);
    }

    @Test
    public void aVideoOpensInTheAppOfItsHost() throws Exception {
        press(row(POSTS, 108), R.id.video_image);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The video's page address is offered unchanged to the chooser.
        assertEquals("http://www.youtube.com/watch?v=vid0demo108", view.getDataString());
    }

    @Test
    public void anAudioPostPlaysAndPauses() throws Exception {
        // The address of the first audio post, as the server lists it.
        String url = new JSONObject(api(BLOG + "/audio")).getJSONObject("response").getJSONArray("posts")
                .getJSONObject(0).getString("audio_url");
        // Registers the address with a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects the shadow of every player created, so the test can tell how many there are and
        // what state they are in.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BlogLayoutFragment page = page(POSTS);
        press(row(page, 107), R.id.play_button);
        // Exactly one player must exist, and it must be started.
        waitUntil("the audio to play", () -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(shown(row(page, 107), R.id.pause_button));
        press(row(page, 107), R.id.pause_button);
        // Pausing takes effect at once, so no wait is needed.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertTrue(shown(row(page, 107), R.id.play_button));
        // Stops the player that AudioPlayer keeps for post 107.
        AudioPlayer.INSTANCE.getCurrentPlayer(107).stop();
    }

    @Test
    public void theContextMenuOfAnotherBlogsPostActsAsItsButtons() throws Exception {
        BlogLayoutFragment page = page(DASHBOARD);
        menu(row(page, 201), R.id.context_post_like);
        // Liking through the menu hides the row's like button, as pressing the button does.
        assertFalse(shown(row(page, 201), R.id.like_button));
        menu(row(page, 202), R.id.context_post_unlike);
        assertFalse(shown(row(page, 202), R.id.unlike_button));
        menu(row(page, 201), R.id.context_post_share_text);
        // The shared text is the post's title, a blank line and its body.
        assertEquals("Cats\n\nCats are the best.", chosen().getStringExtra(Intent.EXTRA_TEXT).trim());
        menu(row(page, 201), R.id.context_post_show_notes);
        assertEquals(PostNotesActivity.class.getName(), started().getComponent().getClassName());
        menu(row(page, 201), R.id.open_blog);
        assertEquals("alice", started().getStringExtra(BlogActivity.BLOG_NAME));
        // A long press on the image opens the photo items of the menu, not only the post items.
        menu(row(page, 202).findViewById(R.id.webimage), R.id.context_post_show_photo);
        assertTrue(started().getDataString().endsWith("/dd9922.png"));
        menu(row(page, 202).findViewById(R.id.webimage), R.id.context_post_share_photo);
        assertEquals("image/*", chosen().getType());
        menu(row(page, 202).findViewById(R.id.webimage), R.id.context_post_save_photo_to_sd);
        // The saved file is named from the post id and the photo's index, here 202_0.png.
        waitUntil("the saved photo's message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("202_0.png"));
    }

    @Test
    public void theContextMenuOfOwnPostsDraftsAndMessagesOffersTheirActions() throws Exception {
        menu(row(POSTS, 101), R.id.context_post_delete);
        // Deleting from the menu opens the same confirmation as the button; answering no keeps the
        // post.
        assertEquals(context.getString(R.string.delete_post_dialogue_title), dialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        menu(row(DRAFTS, 110), R.id.context_post_publish);
        assertEquals(context.getString(R.string.publish_post_dialogue_title), dialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Both refusals leave the draft and the post on the server.
        assertTrue(standInHas(BLOG + "/draft", 110) && standInHas(BLOG, 101));
        menu(row(MESSAGES, 115), R.id.open_blog);
        assertEquals("alice", started().getStringExtra(BlogActivity.BLOG_NAME));
        // Message 116 offers no open-blog item, while message 115 does.
        assertEquals(-1, openMenu(row(MESSAGES, 116), R.id.open_blog));
    }
}
