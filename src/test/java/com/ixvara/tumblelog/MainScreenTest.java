/*
 * Robolectric tests of the main blog screen, run against the local server and the demo account
 * that the base class provides. Each test starts TumblelogActivity, waits with waitUntil for the
 * loads that finish later, and reads what the lists show through text, which flattens the visible
 * TextViews of a row into one string with a '|' after each. rows, list and text are static and
 * package-visible, so other tests of the package can use them. The tests cover the posts of each
 * type, the menu pages and their counts, paging on scroll, switching blogs, the post cache when
 * the server is stopped, and newer posts merged above cached ones.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.tumblelog.adapters.BlogLayoutAdapter;
import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.api2.API2PostsParser;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;
import com.ixvara.tumblelog.following.FollowCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * context, server, signInDemo, waitUntil and api come from StandInTestBase.
 */
public class MainScreenTest extends StandInTestBase {

    /** The rows of a page of the main screen as its list draws them, once its first posts came. */
    static List<String> rows(TumblelogActivity activity, int page) {
        // Waits for both the fragment and a non-empty adapter, since either can be missing right
        // after the page opens; only the first load is waited for.
        waitUntil("the posts of page " + page, () -> activity.getLayoutFragment(page) != null
                && activity.getLayoutFragment(page).getPostAdapter().getItemCount() > 0);
        BlogLayoutFragment fragment = activity.getLayoutFragment(page);
        PostAdapter adapter = fragment.getPostAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // getView without a recycled view builds a fresh row, parented to the list so its
            // layout params fit.
            rows.add(text(adapter.getView(i, null, list(fragment))));
        }
        return rows;
    }

    static ListView list(BlogLayoutFragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The shown texts of a view and its children, each followed by "|". */
    static String text(View view) {
        // Hidden and gone views add nothing, so a title hidden when empty leaves no '|'.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup, such as an image, gives an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private ActivityController<TumblelogActivity> start() {
        return Robolectric.buildActivity(TumblelogActivity.class).setup();
    }

    /** Opens the left menu as a swipe does; it asks for the counts, shown once they came. */
    private ListView openMenu(TumblelogActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView menu = (ListView) activity.findViewById(R.id.layouts_list);
        // Row 2 is Queue; its count '2' shows only once the counts came, so this text marks the
        // menu as ready.
        waitUntil("the menu counts", () -> text(menu.getAdapter().getView(2, null, menu)).equals("Queue|2|"));
        return menu;
    }

    @Test
    public void theMainScreenListsEveryTypeOfTheCurrentBlogsPosts() throws Exception {
        signInDemo();
        // Only the first user blog is kept, so the start has to fetch the blogs again; the last
        // line checks that it brings back two.
        UserTumblelogManager.INSTANCE.setUserBlogs(context, UserTumblelogManager.INSTANCE.getUserBlogs(context).subList(0, 1));
        TumblelogActivity activity = start().get();
        List<String> rows = rows(activity, 0);
        // One expected part per row, in the list's order, matched with contains because a row
        // holds other texts as well.
        String[] shown = {"A picture in the text|Drawn by the stand-in:", "Private note|Only I can see this.", "What do you post about?|A bit of everything.",
                "A video from elsewhere.", "Silence|The Quiet Ones|Nothing|One second of silence.",
                "Morning talk", "Example link|A page worth reading.",
                "Simplicity is prerequisite for reliability.|Edsger W. Dijkstra|", "A photoset of three.",
                "A cat, in one colour.", "Hello from the stand-in|The first post of the sample blog.|"};
        assertEquals(shown.length, rows.size());
        for (int i = 0; i < shown.length; i++) {
            // Every row begins with the blog's name, 'demo', as its first visible text.
            assertTrue(rows.get(i), rows.get(i).startsWith("demo|") && rows.get(i).contains(shown[i]));
        }
        // Row 5 is the chat post; its lines are joined by newlines, each as 'name:text'.
        assertTrue(rows.get(5), rows.get(5).contains("Alice:Good morning!\nBob:Morning. Coffee?"));
        assertEquals(activity.getString(R.string.posts), activity.getTitle());
        assertEquals("Demo's tumblelog", activity.getSupportActionBar().getSubtitle());
        // The start also fetches the user's blogs anew.
        waitUntil("the user's blogs", () -> UserTumblelogManager.INSTANCE.getUserBlogs(context).size() == 2);
    }

    @Test
    public void eachMenuPageShowsItsItemsWithItsCount() throws Exception {
        signInDemo();
        TumblelogActivity activity = start().get();
        ListView menu = openMenu(activity);
        // One entry per menu row: its exact text (title and count), then a text found on its page;
        // row 5 is a separator with no text and is not clicked, and Dashboard shows no count.
        String[][] expected = {{"Posts|11|", "Hello from the stand-in"}, {"Drafts|2|", "Unfinished thoughts"},
                {"Queue|2|", "Coming up next"}, {"Followers|3|", "carol|"}, {"Messages|3|", "Do you like cats?"}, {""},
                {"Dashboard|", "Cats are the best."}, {"Liked|3|", "On long reads"}, {"Following|2|", "alice|"}};
        for (int row = 0; row < expected.length; row++) {
            assertEquals(expected[row][0], text(menu.getAdapter().getView(row, null, menu)));
            if (row != 5) {
                menu.performItemClick(null, row, row);
                // The page is the clicked layout's index in the layout list, which can differ from
                // the menu row: Dashboard is row 6 of the menu but page 5.
                int page = BlogLayoutAdapter._blogLayouts.indexOf(menu.getAdapter().getItem(row));
                // The title is the row text before its first '|': 'Posts|11|' gives 'Posts'.
                assertEquals(expected[row][0].split("\\|")[0], activity.getTitle());
                assertTrue(expected[row][1], String.join("", rows(activity, page)).contains(expected[row][1]));
            }
        }
    }

    @Test
    public void scrollingToTheEndOfTheDashboardLoadsTheNextPage() throws Exception {
        signInDemo();
        // Following carol adds her posts to the dashboard, so it has more than one page: 20 rows
        // at first, 24 after the next page.
        new FollowCommand(Settings.getTumblrCredentials(context), true, "carol.tumblr.com").execute();
        TumblelogActivity activity = start().get();
        activity.openLayout(BlogLayoutAdapter._blogLayouts.get(5));
        assertEquals(20, rows(activity, 5).size());
        PostAdapter adapter = activity.getLayoutFragment(5).getPostAdapter();
        // Selecting the last row of the list makes the dashboard load its next page.
        list(activity.getLayoutFragment(5)).setSelection(adapter.getCount() - 1);
        waitUntil("the second page", () -> adapter.getItemCount() == 24);
        List<String> rows = rows(activity, 5);
        // The last row comes from the second page and belongs to demo-photos.
        assertTrue(rows.get(23), rows.get(23).startsWith("demo-photos|") && rows.get(23).contains("Hills."));
    }

    @Test
    public void theMenuShowsTheAccountsCountsWhenTheUsersDataLacksTheCurrentBlog() throws Exception {
        signInDemo();
        // A current blog missing from the user's blogs: its blog pages get no count ('Queue|'),
        // while account pages such as Following still get theirs.
        UserTumblelog gone = new UserTumblelog();
        gone.setName("gone");
        UserTumblelogManager.INSTANCE.setCurrentBlog(gone);
        TumblelogActivity activity = start().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView menu = (ListView) activity.findViewById(R.id.layouts_list);
        waitUntil("the account's counts", () -> text(menu.getAdapter().getView(8, null, menu)).equals("Following|2|"));
        assertEquals("Queue|", text(menu.getAdapter().getView(2, null, menu)));
    }

    @Test
    public void choosingAnotherBlogInTheMenuHeaderShowsItsPostsAndCounts() throws Exception {
        signInDemo();
        TumblelogActivity activity = start().get();
        rows(activity, 0);
        ListView menu = openMenu(activity);
        activity.findViewById(R.id.current_blog_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the dialog is the second blog, demo-photos.
        dialog.getListView().performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("Demo's photos", activity.getSupportActionBar().getSubtitle());
        assertEquals("Demo's photos|demo-photos.tumblr.com|", text(activity.findViewById(R.id.current_blog_info)));
        List<String> rows = rows(activity, 0);
        assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).startsWith("demo-photos|") && rows.get(0).contains("Hills."));
        // Posts shows 1 only once that blog's counts came; Drafts then shows no count for it.
        waitUntil("the blog's counts", () -> text(menu.getAdapter().getView(0, null, menu)).equals("Posts|1|"));
        assertEquals("Drafts|", text(menu.getAdapter().getView(1, null, menu)));
    }

    @Test
    public void cachedPostsAreShownWhenTheNetworkFails() throws Exception {
        signInDemo();
        ActivityController<TumblelogActivity> first = start();
        List<String> rows = rows(first.get(), 0);
        // With the first activity destroyed and the server stopped, the second start can only show
        // what the cache holds.
        first.pause().stop().destroy();
        server.stop();
        ShadowToast.reset();
        TumblelogActivity activity = start().get();
        assertEquals(rows, rows(activity, 0));
        // The reset above clears the toasts of the first start, so this checks that the menu hint
        // does not come back.
        assertFalse("the menu hint shows at the first start only", ShadowToast.showedToast(context.getString(R.string.sliding_menu_hint)));
        // The progress row after the cached posts goes away once the load fails.
        waitUntil("the network error", () -> !activity.getLayoutFragment(0).getPostAdapter().isPositionOfProgressElement(rows.size()));
        // The stopped server refuses the connection, and the toast shows that error.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }

    @Test
    public void newerPostsFromTumblrGoAboveTheCachedOnes() throws Exception {
        signInDemo();
        // The server's own answer for the blog's posts is parsed, and all but its first three go
        // into the cache under the key 'v2demo'.
        List<TumblePost> posts = API2PostsParser.parse(new JSONObject(api("/v2/blog/demo.tumblr.com/posts"))
                .getJSONObject("response").getJSONArray("posts"));
        PostCacheManager.INSTANCE.addPosts(context, posts.subList(3, posts.size()), "v2demo", false);
        TumblelogActivity activity = start().get();
        // The 8 cached posts show first; 11 rows mean the 3 newer ones came from the server.
        waitUntil("the newer posts", () -> activity.getLayoutFragment(0) != null
                && activity.getLayoutFragment(0).getPostAdapter().getItemCount() == 11);
        List<String> rows = rows(activity, 0);
        assertTrue(rows.get(0), rows.get(0).contains("A picture in the text"));
        assertTrue(rows.get(10), rows.get(10).contains("Hello from the stand-in"));
        // The cache ends up with all 11 posts, with no second copy of the 8 it already held.
        assertEquals(11, PostCacheManager.INSTANCE.listPosts(context, "v2demo").size());
    }
}
