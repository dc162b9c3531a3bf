/*
 * Drives screens under Robolectric as the demo account: opening another person's blog, following
 * and unfollowing it, asking it a question, recommending it, and the main screen's ad box. Several
 * tests take the same path: the main screen's row or menu queues an intent, startedBlog takes that
 * intent, checks it and starts the activity, and the test waits for its posts. The checks then
 * compare what the screen shows with what the server's API returns through api(). Helpers find a
 * blog's row on the Following page by opening that layout and waiting until its adapter lists the
 * blog.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.objects.LinkPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.bloglayouts.MyFollowingLayout;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Another person's blog (BlogActivity) as the main screen opens it, its menu, and the Following
 * page's rows; recommending a blog; the main screen's ad box.
 */
public class OtherBlogTest extends StandInTestBase {

    /**
     * Set by startMain and null until then; tests that start BlogActivity directly never set it.
     */
    private TumblelogActivity _main;

    /**
     * Signs in before the activity starts, so the main screen starts as the demo account.
     */
    private void startMain() throws Exception {
        signInDemo();
        _main = start(TumblelogActivity.class, null);
    }

    /** The row of the blog on the main screen's Following page, once the page lists it. */
    private View followingRow(String blogName) {
        // Opening the layout posts work to the main looper; idle runs it before the fragment is
        // looked up.
        _main.openLayout(new MyFollowingLayout());
        idle();
        // The page is taken at the last index of _blogLayouts, on the assumption that openLayout
        // has just put MyFollowingLayout there.
        BlogLayoutFragment page = _main.getLayoutFragment(BlogLayoutAdapter._blogLayouts.size() - 1);
        // The list loads asynchronously, so the test polls until the adapter holds the blog.
        waitUntil("the Following page to list " + blogName, () -> position(page.getPostAdapter(), blogName) >= 0);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // Builds a fresh row through the list's adapter with no view to reuse, rather than a row
        // already on screen; the position is looked up again after the wait.
        return list.getAdapter().getView(position(page.getPostAdapter(), blogName), null, list);
    }

    /**
     * Linear search returning the first matching index, or -1. Calling equals on blogName keeps an
     * item with a null blog name from throwing.
     */
    private static int position(PostAdapter adapter, String blogName) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (blogName.equals(adapter.getItem(i).getBlogName())) {
                return i;
            }
        }
        return -1;
    }

    /** Starts the BlogActivity that was asked for last, and waits for its first page of posts. */
    private BlogActivity startedBlog(String blogName) {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // one. An activity must have been started, or the intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(blogName, intent.getStringExtra(BlogActivity.BLOG_NAME));
        BlogActivity blog = start(BlogActivity.class, intent);
        // A blog's first page loads after start, so an empty adapter means it is not ready yet.
        waitUntil("the blog's posts", () -> blog.getContentFragment().getPostAdapter().getItemCount() > 0);
        return blog;
    }

    /**
     * Ids in the server's order, for comparison with the adapter's ids.
     */
    private List<Long> ids(String path) throws Exception {
        JSONArray posts = new JSONObject(api(path)).getJSONObject("response").getJSONArray("posts");
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < posts.length(); i++) {
            ids.add(posts.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    /**
     * Same order as the adapter's data, so comparing the two lists checks the count and the order
     * of the posts.
     */
    private static List<Long> ids(PostAdapter adapter) {
        List<Long> ids = new ArrayList<Long>();
        for (TumblePost post : adapter.getData()) {
            ids.add(post.getLongId());
        }
        return ids;
    }

    /**
     * A plain substring test on the raw JSON: it matches only "name":"bob" written with no space
     * after the colon.
     */
    private boolean follows(String blogName) {
        return api("/v2/user/following").contains("\"name\":\"" + blogName + "\"");
    }

    @Test
    public void aBlogOpenedFromTheFollowingListShowsItsPosts() throws Exception {
        startMain();
        // A click on the row's blog info area is what asks for BlogActivity.
        followingRow("alice").findViewById(R.id.blog_info_layout).performClick();
        BlogActivity blog = startedBlog("alice");
        // The title is the full host name, not the short name passed in the intent.
        assertEquals("alice.tumblr.com", blog.getTitle());
        PostAdapter posts = blog.getContentFragment().getPostAdapter();
        assertEquals(ids("/v2/blog/alice.tumblr.com/posts"), ids(posts));
        // A link post without a title shows its address in its place.
        LinkPost link = (LinkPost) posts.getData().get(posts.getItemPositionById(204));
        assertEquals("http://museum.example/", link.getTitle().toString());
    }

    @Test
    public void aBlogIsUnfollowedFromItsFollowingRowThenFollowedAndUnfollowedFromItsMenu() throws Exception {
        startMain();
        View row = followingRow("bob");
        // The button's parent box is kept as a reference because the box, not the button, is what
        // hides after the unfollow.
        View unfollowBox = (View) row.findViewById(R.id.unfollowing_button).getParent();
        row.findViewById(R.id.unfollowing_button).performClick();
        // The unfollow runs in the background, so the test waits until the box is GONE.
        waitUntil("the row's unfollow button to go", () -> unfollowBox.getVisibility() == View.GONE);
        // Only bob is dropped on the server; alice is still followed.
        assertFalse(follows("bob"));
        assertTrue(follows("alice"));

        row.findViewById(R.id.blog_info_layout).performClick();
        BlogActivity blog = startedBlog("bob");
        // Now that bob is unfollowed, the menu offers only follow.
        assertTrue(menu(blog).findItem(R.id.follow).isVisible());
        assertFalse(menu(blog).findItem(R.id.unfollow).isVisible());
        shadowOf(blog).clickMenuItem(R.id.follow);
        waitUntil("the menu to offer unfollow", () -> menu(blog).findItem(R.id.unfollow).isVisible());
        // The toast text is follow_ok formatted with the full host name.
        assertEquals(blog.getString(R.string.follow_ok, "bob.tumblr.com"), ShadowToast.getTextOfLatestToast());
        assertFalse(menu(blog).findItem(R.id.follow).isVisible());
        assertTrue(follows("bob"));

        shadowOf(blog).clickMenuItem(R.id.unfollow);
        waitUntil("the menu to offer follow", () -> menu(blog).findItem(R.id.follow).isVisible());
        assertEquals(blog.getString(R.string.unfollow_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(follows("bob"));
    }

    @Test
    public void aQuestionIsAskedOnlyOfABlogThatTakesAsks() throws Exception {
        signInDemo();
        // Started directly with the name extra, without going through the main screen.
        BlogActivity bob = start(BlogActivity.class, new Intent(context, BlogActivity.class).putExtra(BlogActivity.BLOG_NAME, "bob"));
        // The menu shows follow or unfollow only once the blog's info has loaded, so until then
        // the ask item's visibility says nothing.
        waitUntil("bob's menu", () -> menu(bob).findItem(R.id.follow).isVisible() || menu(bob).findItem(R.id.unfollow).isVisible());
        assertFalse(menu(bob).findItem(R.id.ask).isVisible());

        BlogActivity alice = start(BlogActivity.class, new Intent(context, BlogActivity.class).putExtra(BlogActivity.BLOG_NAME, "alice"));
        waitUntil("alice's ask item", () -> menu(alice).findItem(R.id.ask).isVisible());
        shadowOf(alice).clickMenuItem(R.id.ask);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ask_text)).setText("Which cat is yours?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the ask to be sent", () -> alice.getString(R.string.ask_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the blog's submissions through the server as that blog's owner account, since the
        // asked question is sent to that blog.
        assertTrue(server.api("alice@example.com", "/v2/blog/alice.tumblr.com/posts/submission").contains("Which cat is yours?"));
    }

    @Test
    public void aBlogIsOpenedByNameFromTheMainScreensDialog() throws Exception {
        startMain();
        shadowOf(_main).clickMenuItem(R.id.menu_open_blog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText("carol");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posted, so that the intent is queued before startedBlog
        // takes it.
        idle();
        BlogActivity blog = startedBlog("carol");
        assertEquals(ids("/v2/blog/carol.tumblr.com/posts"), ids(blog.getContentFragment().getPostAdapter()));
    }

    @Test
    public void theMainScreenShowsTheAdBox() throws Exception {
        startMain();
        View box = _main.findViewById(R.id.ad_container2);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The box's first child must be a TextView, or the cast throws.
        assertEquals("Ad", ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString());
    }

    @Test
    public void recommendingABlogShowsItsInfoAndStaysWhenFacebookRefusesSignIn() throws Exception {
        signInDemo();
        // open is given a plain Activity to start from; the screen itself is started from the
        // intent it queued.
        RecomendBlogActivity.open(start(Activity.class, null), "alice");
        RecomendBlogActivity screen = start(RecomendBlogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View button = screen.findViewById(R.id.createButton);
        // The create button is enabled only once the blog's info has arrived, so it serves as the
        // ready signal.
        waitUntil("the blog's info", button::isEnabled);
        assertEquals("Alice in pictures", ((TextView) screen.findViewById(R.id.blog_title)).getText().toString());
        assertEquals("Cats, art and links.", ((TextView) screen.findViewById(R.id.blog_description)).getText().toString().trim());
        assertEquals("alice.tumblr.com", ((TextView) screen.findViewById(R.id.blog_url)).getText().toString());
        // The progress area hides once the info is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());

        ((EditText) screen.findViewById(R.id.reblog_comment)).setText("Look at these cats");
        // After the press, the screen must not finish and must show neither a dialog nor a toast.
        button.performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
