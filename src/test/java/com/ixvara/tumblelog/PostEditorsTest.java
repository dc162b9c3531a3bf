/*
 * Drives the app's post editors under Robolectric and checks what each one published by reading
 * the blog's posts back from the server. The main-screen tests call startMain first, because
 * openPage, newPost, row and the result hand-back in send all use _main. After a launching tap,
 * started records the intent in _started, and send later delivers that intent back to the main
 * screen with the editor's result. Tests that need no main screen build the launch intent
 * themselves, through editor or a share intent, and send then skips the hand-back. post finds
 * published JSON by a piece of text, so each test types text it can search for.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.bloglayouts.DraftBlogLayout;
import com.ixvara.tumblelog.bloglayouts.MessagesLayout;
import com.ixvara.tumblelog.bloglayouts.QueueBlogLayout;
import com.ixvara.tumblelog.bloglayouts.ViewBlogLayout;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * The post editors, opened as the main screen opens them: its new-post grid, a post's edit and
 * reblog buttons, a message's answer button; and the editor that shared content opens.
 */
public class PostEditorsTest extends StandInTestBase {

    /**
     * Base path of the demo blog's posts; tests append a suffix such as /quote, /photo, /draft or
     * /queue to search a narrower list.
     */
    private static final String POSTS = "/v2/blog/demo.tumblr.com/posts";

    /**
     * Set only by startMain; it stays null in tests that open an editor directly, which is how
     * send knows to skip handing the result back.
     */
    private TumblelogActivity _main;
    /** The editor started last, as the main screen started it. */
    private IntentForResult _started;

    private void startMain() throws Exception {
        // The sign-in comes before start, so the main screen is created already signed in.
        signInDemo();
        _main = start(TumblelogActivity.class, null);
    }

    /** Shows the main screen's page at this position, as its menu does. */
    private void openPage(int position) {
        // The layout is looked up by position in the adapter's static _blogLayouts list, so the
        // positions the tests use follow that list's order: 1 is drafts, 2 the queue, 4 messages.
        // idle then runs the pending main-looper work so the page is showing before the next step.
        _main.openLayout(BlogLayoutAdapter._blogLayouts.get(position));
        idle();
    }

    /** Taps "new post" on the main screen's current page, then this item of the post type grid. */
    private CreatePostActivity newPost(int gridItem) {
        shadowOf(_main).clickMenuItem(R.id.menu_new_post);
        // The menu item opens a dialog whose view is the post type grid; getLatestDialog picks it
        // up because it is the newest dialog.
        GridView grid = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // The item view comes from the grid's own adapter and position and id are both the item
        // index. For example, 0 opens the text editor, and 2, 3 and 4 open the quote, link and
        // chat editors in the tests below.
        grid.performItemClick(grid.getAdapter().getView(gridItem, null, grid), gridItem, gridItem);
        return started(CreatePostActivity.class);
    }

    private <T extends Activity> T started(Class<T> type) {
        // Takes the next activity the main screen started for a result and keeps it for send. The
        // class check fails at once if the tap opened a different screen, and the editor is then
        // started with that same intent, so it gets the extras the main screen passed.
        _started = shadowOf(_main).getNextStartedActivityForResult();
        assertEquals(type.getName(), _started.intent.getComponent().getClassName());
        return start(type, _started.intent);
    }

    /** The row of a post on a page of the main screen, once the page has loaded it. */
    private View row(int position, long postId) {
        openPage(position);
        BlogLayoutFragment page = _main.getLayoutFragment(position);
        // The page fills its adapter after it opens, so the helper polls until the post id is
        // there before asking for its row.
        waitUntil("page " + position + " lists post " + postId, () -> page.getPostAdapter().containsPostId(postId));
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // getView with no recycled view builds a fresh row at the post's adapter position; the
        // tests then click the buttons on that row.
        return page.getPostAdapter().getView(page.getPostAdapter().getItemPositionById(postId), null, list);
    }

    /** The editor that the new-post grid opens for this type on the main screen's first page. */
    private CreatePostActivity editor(String postType) {
        // Builds the launch intent directly, so a test can open an editor without the main screen;
        // the extras name the post type and the blog, and set post_state to 0.
        Intent intent = new Intent(context, CreatePostActivity.class).putExtra("post_type", postType)
                .putExtra("blog", "demo").putExtra("post_state", 0);
        return start(CreatePostActivity.class, intent);
    }

    /** Taps the editor's send button; once the editor closes, the main screen gets its result. */
    private void send(Activity editor) {
        editor.findViewById(R.id.createButton).performClick();
        // The editor finishes only after the send completes, so the helper waits on isFinishing
        // rather than idling once.
        waitUntil("the editor to close", editor::isFinishing);
        // The latest toast text is the assertion message, so when the result code is not
        // RESULT_OK, the failure shows what the editor told the user, such as the server's
        // refusal.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Only a started main screen has a pending request to answer; the result goes back with
        // the original request intent, and assertPageShows then checks which page the main screen
        // switched to.
        if (_main != null) {
            shadowOf(_main).receiveResult(_started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
            idle();
        }
    }

    /** The main screen shows the page of this layout, and the page lists the post. */
    private void assertPageShows(Class<?> layout, long postId) {
        // Both the layout class and the activity title must match, so switching pages must update
        // the title as well as the layout.
        assertEquals(layout, _main.getCurrentBlogLayout().getClass());
        assertEquals(_main.getCurrentBlogLayout().getTitle(_main), _main.getTitle());
        // The fragment is taken from the pager's current item, so the post must be listed on the
        // page actually in view, not just on the current layout.
        BlogLayoutFragment page = _main.getLayoutFragment(((ViewPager) _main.findViewById(R.id.pager)).getCurrentItem());
        waitUntil("the page to list post " + postId, () -> page.getPostAdapter().containsPostId(postId));
    }

    /** The post of the stand-in's list whose JSON holds this text. */
    private JSONObject post(String path, String text) throws Exception {
        JSONArray posts = new JSONObject(api(path)).getJSONObject("response").getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            // Matches against the whole JSON text of each post, so the text may sit in any field;
            // the first match wins, so tests type text that no earlier post holds.
            if (posts.getJSONObject(i).toString().contains(text)) {
                return posts.getJSONObject(i);
            }
        }
        throw new AssertionError(text + " is not in " + path);
    }

    private static void type(Activity editor, int field, String text) {
        ((EditText) editor.findViewById(field)).setText(text);
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Written into the app's external cache directory, so a picker result can point at it with
        // a file URI.
        File file = new File(context.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A picture of 40 x 30 pixels in a PNG file. */
    private File png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 40 by 30 ARGB bitmap compressed to PNG at full quality; tests read these sizes
        // back from the published photo's original_size, width 40 and height 30.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return file("picture.png", bytes.toByteArray());
    }

    /** Picks the file in the chooser that this button of the editor opens. */
    private static void pick(Activity editor, int button, File file) {
        editor.findViewById(button).performClick();
        // The button must start a GET_CONTENT request for a result; the test answers it at once
        // with RESULT_OK and the file's URI in place of a real chooser.
        IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void textQuoteLinkAndChatPostsFromTheNewPostGridArePublished() throws Exception {
        startMain();
        // Item 0 of the grid must open the text editor, which the title check confirms.
        CreatePostActivity editor = newPost(0);
        assertEquals(context.getString(R.string.create_regular_post_title), editor.getTitle());
        type(editor, R.id.subject, "Grid title");
        type(editor, R.id.text, "Grid body");
        // The tags and slug fields sit under the advanced options, which the header tap opens
        // before typing into them.
        editor.findViewById(R.id.post_adv_option_header).performClick();
        type(editor, R.id.tags, "one, two");
        type(editor, R.id.url, "grid-slug");
        send(editor);
        JSONObject text = post(POSTS, "Grid title");
        assertTrue(text.getString("body").contains("Grid body"));
        // The comma-separated tags field is published as a JSON array without the spaces: "one,
        // two" becomes ["one","two"].
        assertEquals("[\"one\",\"two\"]", text.getJSONArray("tags").toString());
        assertEquals("grid-slug", text.getString("slug"));
        assertPageShows(ViewBlogLayout.class, text.getLong("id"));

        editor = newPost(2);
        type(editor, R.id.quote, "Grid quote");
        type(editor, R.id.source, "Grid source");
        send(editor);
        assertTrue(post(POSTS + "/quote", "Grid quote").getString("source").contains("Grid source"));

        editor = newPost(3);
        type(editor, R.id.url_edit, "http://example.com/grid");
        type(editor, R.id.subject, "Grid link");
        send(editor);
        assertEquals("http://example.com/grid", post(POSTS + "/link", "Grid link").getString("url"));

        editor = newPost(4);
        type(editor, R.id.subject, "Grid chat");
        type(editor, R.id.text, "A: hi\nB: hello");
        send(editor);
        assertTrue(post(POSTS + "/chat", "Grid chat").getString("body").contains("B: hello"));
    }

    @Test
    public void postStatesPutTheNewPostInDraftsQueueOrPrivateAndShowItsPage() throws Exception {
        startMain();
        // The page in view decides the new post's state: from the drafts page the plain text post
        // lands in /draft, and from the queue page in /queue.
        openPage(1);
        CreatePostActivity editor = newPost(0);
        type(editor, R.id.subject, "A draft");
        send(editor);
        assertPageShows(DraftBlogLayout.class, post(POSTS + "/draft", "A draft").getLong("id"));

        openPage(2);
        editor = newPost(0);
        type(editor, R.id.subject, "Queued");
        send(editor);
        assertPageShows(QueueBlogLayout.class, post(POSTS + "/queue", "Queued").getLong("id"));

        openPage(0);
        editor = newPost(0);
        type(editor, R.id.subject, "Queued at a time");
        // Opens the advanced options; choosing spinner item 2 then pops a date dialog, the test
        // sets tomorrow and confirms, and the editor keeps the chosen Date as the tag of its time
        // button.
        editor.findViewById(R.id.post_adv_option_header).performClick();
        ((Spinner) editor.findViewById(R.id.post_state_spinner)).setSelection(2);
        idle();
        AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) timeDialog.findViewById(R.id.date)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Date time = (Date) editor.findViewById(R.id.time_button).getTag();
        send(editor);
        JSONObject queued = post(POSTS + "/queue", "Queued at a time");
        // The server gives scheduled_publish_time in seconds while Date gives milliseconds, so the
        // tag's time is divided by 1000 before comparing.
        assertEquals(time.getTime() / 1000, queued.getLong("scheduled_publish_time"));
        // A scheduled post ends up on the queue page even though the editor was opened from the
        // blog's first page.
        assertPageShows(QueueBlogLayout.class, queued.getLong("id"));

        openPage(0);
        editor = newPost(0);
        type(editor, R.id.subject, "Only mine");
        // Spinner item 4 posts privately: the post stays in the main list with state "private",
        // and the blog page is shown.
        editor.findViewById(R.id.post_adv_option_header).performClick();
        ((Spinner) editor.findViewById(R.id.post_state_spinner)).setSelection(4);
        send(editor);
        JSONObject mine = post(POSTS, "Only mine");
        assertEquals("private", mine.getString("state"));
        assertPageShows(ViewBlogLayout.class, mine.getLong("id"));
    }

    @Test
    public void mediaPostsUploadAPickedFileOrTakeAnAddress() throws Exception {
        // These editors open without a main screen, so send checks only their result code.
        signInDemo();
        CreatePostActivity editor = editor("photo");
        pick(editor, R.id.from_gallery_button, png());
        type(editor, R.id.caption, "Picked photo");
        send(editor);
        // Upload progress shows in a ProgressDialog, which reads 100 after a successful photo
        // send.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        JSONObject photo = post(POSTS + "/photo", "Picked photo").getJSONArray("photos").getJSONObject(0);
        // Width 40 matches the picked PNG, so the file's own bytes reached the server.
        assertEquals(40, photo.getJSONObject("original_size").getInt("width"));

        editor = editor("photo");
        editor.findViewById(R.id.from_url_button).performClick();
        AlertDialog urlDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An image address on the test server; a photo posted by address must publish that same
        // URL as its original_size url.
        String address = server.baseUrl() + "/img/20x20/ff0000.png";
        ((EditText) urlDialog.findViewById(R.id.value)).setText(address);
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(editor, R.id.caption, "Photo by address");
        send(editor);
        photo = post(POSTS + "/photo", "Photo by address").getJSONArray("photos").getJSONObject(0);
        assertEquals(address, photo.getJSONObject("original_size").getString("url"));

        editor = editor("audio");
        // Audio and video files are zero-filled bytes of fixed length; only the published
        // audio_url or video_url path under /media/ is checked, not the content.
        pick(editor, R.id.select_audio_button, file("song.mp3", new byte[2000]));
        type(editor, R.id.caption, "Picked song");
        send(editor);
        assertTrue(post(POSTS + "/audio", "Picked song").getString("audio_url").contains("/media/"));

        editor = editor("video");
        pick(editor, R.id.from_gallery_button, file("clip.mp4", new byte[3000]));
        type(editor, R.id.caption, "Picked clip");
        send(editor);
        assertTrue(post(POSTS + "/video", "Picked clip").getString("video_url").contains("/media/"));
    }

    @Test
    public void photoPostWithoutPhotoIsRefused() throws Exception {
        signInDemo();
        // The post count before the attempt lets the test show that a refused send reaches the
        // server with nothing.
        int before = new JSONObject(api(POSTS)).getJSONObject("response").getInt("total_posts");
        CreatePostActivity editor = editor("photo");
        type(editor, R.id.caption, "No photo");
        // Clicked directly rather than through send, because send expects the editor to close with
        // RESULT_OK.
        editor.findViewById(R.id.createButton).performClick();
        idle();
        // Without a photo, the editor stops at validation: it shows the validate_select_photo
        // toast and stays open.
        assertEquals(context.getString(R.string.validate_select_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(before, new JSONObject(api(POSTS)).getJSONObject("response").getInt("total_posts"));
    }

    @Test
    public void sharedTextOrPictureBecomesAPost() throws Exception {
        signInDemo();
        // An ACTION_SEND text/plain intent of the kind other apps share with; it must open the
        // text editor with the shared text already in the body field.
        Intent share = new Intent(context, CreatePostActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Words shared from another app");
        CreatePostActivity editor = start(CreatePostActivity.class, share);
        assertEquals(context.getString(R.string.create_regular_post_title), editor.getTitle());
        assertEquals("Words shared from another app", ((EditText) editor.findViewById(R.id.text)).getText().toString());
        send(editor);
        assertEquals("text", post(POSTS, "Words shared from another app").getString("type"));

        // An image share carries the file URI in EXTRA_STREAM and must open the photo editor; the
        // published height of 30 matches the PNG.
        share = new Intent(context, CreatePostActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png()));
        editor = start(CreatePostActivity.class, share);
        assertEquals(context.getString(R.string.create_photo_post_title), editor.getTitle());
        type(editor, R.id.caption, "Shared picture");
        send(editor);
        assertEquals(30, post(POSTS + "/photo", "Shared picture").getJSONArray("photos").getJSONObject(0)
                .getJSONObject("original_size").getInt("height"));
    }

    @Test
    public void aFileAttachedAfterTheMediaWasClearedShowsAndIsDeletedAlone() throws Exception {
        signInDemo();
        CreatePostActivity editor = editor("audio");
        pick(editor, R.id.select_audio_button, file("first.mp3", new byte[1000]));
        // Calls doClearContent on the editor's post builder by reflection, passing its edit field
        // layout, to clear the first attachment before the second is picked.
        ReflectionHelpers.callInstanceMethod(editor._postBuilder, "doClearContent", ClassParameter.from(View.class, editor.getEditFieldLayout()));
        pick(editor, R.id.select_audio_button, file("second.mp3", new byte[2000]));
        String shown = MainScreenTest.text(editor.findViewById(R.id.media_layout));
        // Only the second file's size may show, 2000 bytes read as 2.0Kb, and "Size" must occur
        // exactly once, so the cleared file leaves no entry in the media view.
        assertTrue(shown, shown.contains("Size: 2.0Kb") && shown.indexOf("Size") == shown.lastIndexOf("Size"));
        ViewGroup items = (ViewGroup) editor.findViewById(R.id.media_items_layout);
        // Deleting the last media row must leave the list empty, so no row of the cleared first
        // file remains.
        items.getChildAt(items.getChildCount() - 1).findViewById(R.id.delete_button).performClick();
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void editAnOwnPostFromItsEditButton() throws Exception {
        startMain();
        // The timestamp is read before editing, so the edited post can be compared against it.
        long date = post(POSTS, "Hello from the stand-in").getLong("timestamp");
        // Post 101 is on the blog's first page, and its edit button must start EditPostActivity
        // with the post's title already in the subject field.
        row(0, 101).findViewById(R.id.edit_button).performClick();
        EditPostActivity editor = started(EditPostActivity.class);
        assertEquals("Hello from the stand-in", ((EditText) editor.findViewById(R.id.subject)).getText().toString());
        type(editor, R.id.text, "Edited body");
        send(editor);
        JSONObject edited = post(POSTS, "Hello from the stand-in");
        // The edit keeps id 101 rather than creating a new post.
        assertEquals(101, edited.getLong("id"));
        assertEquals("the post keeps its date", date, edited.getLong("timestamp"));
        assertTrue(edited.getString("body").contains("Edited body"));
        assertPageShows(ViewBlogLayout.class, 101);
    }

    @Test
    public void reblogWithACommentFromTheDashboard() throws Exception {
        startMain();
        // Post 201 is listed on page 5, and its reblog button opens ReblogPostActivity; the
        // published reblog must carry both the typed comment and the original post's body text.
        row(5, 201).findViewById(R.id.reblog_button).performClick();
        ReblogPostActivity editor = started(ReblogPostActivity.class);
        type(editor, R.id.reblog_comment, "My comment");
        send(editor);
        JSONObject reblog = post(POSTS, "My comment");
        assertTrue(reblog.getString("body").contains("Cats are the best."));
    }

    @Test
    public void answerQuestionsPubliclyAndPrivatelyFromMessages() throws Exception {
        startMain();
        // Post 115 is listed on page 4, and its answer button opens AnswerPostActivity showing the
        // question's text.
        row(4, 115).findViewById(R.id.answer_button).performClick();
        AnswerPostActivity editor = started(AnswerPostActivity.class);
        assertEquals("Do you like cats?", ((TextView) editor.findViewById(R.id.question)).getText().toString());
        type(editor, R.id.text, "Very much");
        send(editor);
        // The result carries the answered question's id, 115 here, under created_post_id, and the
        // blog page is then checked for that id.
        assertEquals(115L, shadowOf(editor).getResultIntent().getSerializableExtra("created_post_id"));
        assertEquals("published", post(POSTS, "Very much").getString("state"));
        assertPageShows(ViewBlogLayout.class, 115);

        row(4, 116).findViewById(R.id.answer_button).performClick();
        editor = started(AnswerPostActivity.class);
        // Choosing a private answer hides the advanced options header.
        editor.findViewById(R.id.private_answer_type).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.post_adv_option_header).getVisibility());
        // Builds the send command directly with the credentials, edit fields, selected blog, state
        // 0, no date and question id 116, so its URL can be inspected before anything is sent.
        Object reply = editor._postBuilder.createPostCommand(Settings.getTumblrCredentials(context), editor.getEditFieldLayout(),
                editor.getSelectedBlog(), 0, null, 116L);
        assertTrue("a reply goes over https", ReflectionHelpers.callInstanceMethod(reply, "getURL").toString().startsWith("https://"));
        type(editor, R.id.text, "Green, privately");
        send(editor);
        assertEquals("private", post(POSTS, "Green, privately").getString("state"));
    }

    @Test
    public void replyToFanMailFromMessages() throws Exception {
        startMain();
        row(4, 117).findViewById(R.id.answer_button).performClick();
        FanmailActivity editor = started(FanmailActivity.class);
        // An empty reply is refused by the server: the editor stays open and tells why.
        editor.findViewById(R.id.createButton).performClick();
        // The refusal arrives after the click returns, so the helper polls for the toast text
        // rather than idling once.
        waitUntil("the refusal", () -> "Bad Request".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        type(editor, R.id.text, "Thanks, Bob!");
        send(editor);
        // After a fan mail reply, the main screen stays on the messages page.
        assertEquals(MessagesLayout.class, _main.getCurrentBlogLayout().getClass());
        // Reads bob's submissions with bob's own account: the reply must arrive there with demo as
        // the asking name.
        String bobsInbox = server.api("bob@example.com", "/v2/blog/bob.tumblr.com/posts/submission");
        assertTrue(bobsInbox, bobsInbox.contains("Thanks, Bob!") && bobsInbox.contains("\"asking_name\":\"demo\""));
    }
}
