/*
 * Tests of the main screen's right menu, each starting from signInDemo and startMain, which sets
 * the shared _main. Expected contents are fetched straight from the server through api() and
 * compared with what the adapters show. Robolectric's record of started activities is read by
 * started and assertTagScreenAskedFor, each of which takes the next recorded intent. showLastRow
 * lays a list out scrolled to its end, after which the tests wait for the next page of tags.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvara.tumblelog.adapters.PostAdapter;
import com.ixvara.tumblelog.api.commands.TagDiscoveryResult.TagDiscoveryItem;
import com.ixvara.tumblelog.spotlight.SpotlightFakePost;
import com.ixvara.tumblelog.tags.TrackTagLoader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The main screen's right menu (RightMenuFragment): tag discovery, tag search, tracked tags and the
 * spotlight categories, and the screens they open.
 */
public class RightMenuTest extends StandInTestBase {

    /**
     * Set by startMain and read by openTrackedTagsDialog and the tests. It is null until startMain
     * runs.
     */
    private TumblelogActivity _main;

    private void startMain() {
        _main = start(TumblelogActivity.class, null);
    }

    /** The screen asked for last, which must be of this type, started. */
    private <T extends Activity> T started(Class<T> type) {
        // Takes the next intent recorded on the application, so a second call sees a later one.
        // The intent is then used to really start the screen through start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** TagActivity was asked for last, with this tag. */
    private static void assertTagScreenAskedFor(String tag) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tag, intent.getStringExtra("tag"));
    }

    /** TagActivity as the menu opened it, once it lists the stand-in's posts with the tag. */
    private void assertTagScreenListsPostsTagged(String tag) throws Exception {
        TagActivity screen = started(TagActivity.class);
        PostAdapter posts = screen.getContentFragment().getPostAdapter();
        // Waits for any posts, then requires the same count and the same id at each position as
        // the server's /v2/tagged response for the tag.
        waitUntil("the posts tagged " + tag, () -> posts.getItemCount() > 0);
        JSONArray tagged = new JSONObject(api("/v2/tagged?tag=" + tag)).getJSONArray("response");
        assertEquals(tagged.length(), posts.getItemCount());
        for (int i = 0; i < tagged.length(); i++) {
            assertEquals(tagged.getJSONObject(i).getLong("id"), posts.getItem(i).getLongId());
        }
    }

    private static List<String> tags(ListAdapter adapter) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to TagDiscoveryItem, so an adapter holding any other item type
            // fails here.
            tags.add(((TagDiscoveryItem) adapter.getItem(i)).getTag());
        }
        return tags;
    }

    /** Lays the list out as the screen would, scrolled to its last row. */
    private static void showLastRow(ListView list) {
        // The list creates rows only during layout, so it is given an exact 480×800 size and laid
        // out after the selection moves to the last row. Without the layout pass, no row near the
        // end would be bound.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void tagDiscoveryListsTheFirstPageOnceThenEachOtherTagOnceAndOpensATag() throws Exception {
        signInDemo();
        startMain();
        ListView list = (ListView) _main.findViewById(R.id.tags_dicovery_list);
        ListAdapter adapter = list.getAdapter();
        // The first page, fetched at offset 0 and post_offset 0, supplies the expected tag names
        // in order and total_tags.
        JSONObject response = new JSONObject(api("/v2/tag/discovery?offset=0&post_offset=0")).getJSONObject("response");
        JSONArray rows = response.getJSONArray("rows");
        int total = response.getInt("total_tags");
        // Uses >= because the next page may already have been appended by the time the check runs.
        waitUntil("the first page of tags", () -> adapter.getCount() >= rows.length());
        List<String> firstPage = tags(adapter).subList(0, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            assertEquals(rows.getJSONObject(i).getString("tag_name"), firstPage.get(i));
        }

        showLastRow(list);
        // After the last row is shown, the count must pass the first page's length. The assertions
        // then expect no duplicate and exactly total_tags tags, so the second page must complete
        // the list.
        waitUntil("the next page of tags", () -> adapter.getCount() > rows.length());
        List<String> shown = tags(adapter);
        assertEquals("each tag once: " + shown, new LinkedHashSet<String>(shown).size(), shown.size());
        assertEquals("every tag: " + shown, total, shown.size());

        // Clicking row 0's main post must ask for TagActivity with that row's tag.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.main_post).performClick();
        assertTagScreenAskedFor(rows.getJSONObject(0).getString("tag_name"));
    }

    @Test
    public void aPauseBeforeTheFirstTagsCameAsksForThemOnceAndARecycledRowShowsOnlyItsTagsPosts() throws Exception {
        signInDemo();
        ActivityController<TumblelogActivity> screen;
        // The monitor is held while the screen is set up, paused and resumed, so the pause and
        // resume happen before any tag page has arrived.
        synchronized (ReflectionHelpers.getField(server, "_state")) { // the stand-in answers nothing meanwhile
            screen = Robolectric.buildActivity(TumblelogActivity.class).setup();
            screen.pause().resume();
        }
        ListView list = (ListView) screen.get().findViewById(R.id.tags_dicovery_list);
        ListAdapter adapter = list.getAdapter();
        int rows = new JSONObject(api("/v2/tag/discovery?offset=0&post_offset=0")).getJSONObject("response").getJSONArray("rows").length();
        waitUntil("the first page of tags", () -> adapter.getCount() >= rows);
        showLastRow(list);
        waitUntil("the next page of tags", () -> adapter.getCount() > rows);
        // The first page requested before the pause and any request made on resume must not both
        // add rows: no tag may appear twice.
        assertEquals(tags(adapter).toString(), new LinkedHashSet<String>(tags(adapter)).size(), adapter.getCount());

        // One row view is rebound to each position from 1 on. In each assertion, && binds tighter
        // than ||, so a tag with at most one post needs both sub_post_1 views hidden, and one with
        // at most two needs both sub_post_2 views hidden. For example, a tag with one post bound
        // after a tag with three must not keep either sub-post.
        View row = adapter.getView(0, null, list);
        for (int i = 1; i < adapter.getCount(); i++) {
            int posts = ((TagDiscoveryItem) adapter.getItem(i)).getPosts().size();
            row = adapter.getView(i, row, list);
            assertTrue("row " + i, posts > 1 || row.findViewById(R.id.sub_post_1).getVisibility() != View.VISIBLE
                    && row.findViewById(R.id.sub_post_1_text).getVisibility() != View.VISIBLE);
            assertTrue("row " + i, posts > 2 || row.findViewById(R.id.sub_post_2).getVisibility() != View.VISIBLE
                    && row.findViewById(R.id.sub_post_2_text).getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void aSearchedTagOpensItsPostsAndAnEmptySearchOpensNothing() throws Exception {
        signInDemo();
        startMain();
        // The search field is shown only after the open button. Pressing search with the field
        // empty must start no screen.
        _main.findViewById(R.id.open_search_button).performClick();
        EditText field = (EditText) _main.findViewById(R.id.tag_search_field);
        assertEquals(View.VISIBLE, field.getVisibility());
        _main.findViewById(R.id.do_search_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        field.setText("food");
        // Searching "food" must open TagActivity listing the posts that the server tags with food.
        _main.findViewById(R.id.do_search_button).performClick();
        assertTagScreenListsPostsTagged("food");
    }

    @Test
    public void aTrackedTagIsChosenFromTheStandInsList() throws Exception {
        // The shared INSTANCE is reset before signInDemo and startMain, so everything the screen
        // then loads for tracked tags happens after the reset.
        TrackTagLoader.INSTANCE.reset();
        signInDemo();
        startMain();
        ShadowAlertDialog dialog = openTrackedTagsDialog();
        // Items show a leading "#", with #cats before #food. Choosing #food asks for the tag
        // screen with "food", without the "#".
        assertEquals("#cats", dialog.getItems()[0].toString());
        assertEquals("#food", dialog.getItems()[1].toString());
        dialog.clickOnItem(1);
        assertTagScreenAskedFor("food");
    }

    /** Taps "Tracked tags" in the right menu: the dialog, once it lists the stand-in's tags. */
    private ShadowAlertDialog openTrackedTagsDialog() {
        _main.findViewById(R.id.tag_track_list_button).performClick();
        // ProgressDialog extends AlertDialog, so the latest alert dialog may be a progress dialog.
        // The wait ends only at a dialog of another kind.
        waitUntil("the tracked tags", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The tracked tags as the right menu's dialog lists them, the dialog then closed. */
    private List<String> trackedTagsDialog() {
        List<String> tags = new ArrayList<String>();
        for (CharSequence item : openTrackedTagsDialog().getItems()) {
            tags.add(item.toString());
        }
        // Dismissing and resetting clears the latest dialog, so a later openTrackedTagsDialog
        // cannot return this old list before the new one appears.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        return tags;
    }

    /** Waits until the tag screen's action bar offers the item, then taps it. */
    private void tapWhenShown(TagActivity screen, int itemId) {
        // The tap is made only once the item is visible. idle then runs the main looper so that
        // the tap's work is processed before the caller goes on.
        waitUntil("the menu item", () -> menu(screen).findItem(itemId).isVisible());
        shadowOf(screen).clickMenuItem(itemId);
        idle();
    }

    @Test
    public void aTagIsTrackedFromItsScreenThenUntrackedThere() throws Exception {
        TrackTagLoader.INSTANCE.reset();
        signInDemo();
        startMain();
        // Each call to TagActivity.open records an intent that started() then takes, so every tap
        // acts on a freshly started tag screen.
        TagActivity.open(_main, "music");
        tapWhenShown(started(TagActivity.class), R.id.track_tag);
        List<String> tracked = trackedTagsDialog();
        assertTrue(tracked.toString(), tracked.contains("#music"));

        TagActivity.open(_main, "music");
        tapWhenShown(started(TagActivity.class), R.id.untrack_tag);
        // After untracking, #music must be gone while #cats stays, so only the untracked tag is
        // removed.
        tracked = trackedTagsDialog();
        assertFalse(tracked.toString(), tracked.contains("#music"));
        assertTrue(tracked.toString(), tracked.contains("#cats"));
    }

    @Test
    public void aSpotlightCategoryIsPickedThenAnotherFromItsMenuAndACardOpensTheBlog() throws Exception {
        signInDemo();
        startMain();
        _main.findViewById(R.id.spotlight_layout_header).performClick();
        ListView categories = (ListView) _main.findViewById(R.id.spotlight_category_list);
        // Four categories are expected. Clicking position 0 passes no view and opens
        // SpotlightActivity for Art.
        waitUntil("the spotlight categories", () -> categories.getAdapter().getCount() == 4);
        categories.performItemClick(null, 0, 0);
        SpotlightActivity spotlight = started(SpotlightActivity.class);
        assertEquals("Art", spotlight.getSupportActionBar().getSubtitle());
        PostAdapter cards = spotlight.getContentFragment().getPostAdapter();
        waitUntil("the Art cards", () -> cards.getItemCount() == 2);
        assertEquals("alice", ((SpotlightFakePost) cards.getItem(0)).getUrl());
        assertEquals("carol", ((SpotlightFakePost) cards.getItem(1)).getUrl());

        shadowOf(spotlight).clickMenuItem(R.id.select_category);
        // Choosing item 3 in the category dialog switches the same screen to Writing, so the same
        // adapter, cards, is then watched.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Writing", spotlight.getSupportActionBar().getSubtitle());
        // The Art list also holds two cards, so the wait also checks the first card, bob; a count
        // of two alone could not show that the Writing cards arrived.
        waitUntil("the Writing cards", () -> cards.getItemCount() == 2 && "bob".equals(((SpotlightFakePost) cards.getItem(0)).getUrl()));

        ListView list = (ListView) spotlight.getContentFragment().getView().findViewById(android.R.id.list);
        // Clicking the first Writing card must open BlogActivity with "bob" as BLOG_NAME.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra(BlogActivity.BLOG_NAME));
    }

    @Test
    public void aSpotlightPageWithoutItsCategoryListLeavesTheListEmpty() throws Exception {
        // A local HTTP server on a free port, given as port 0, answers every path with a short
        // HTML page that has no category list.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", exchange -> {
            byte[] page = "<p>Spotlight has moved.</p>".getBytes("UTF-8");
            // The exact body length is sent in the headers, then the body is written and the
            // exchange closed.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        moved.start();
        try {
            signInDemo();
            // The property is set after signInDemo, so sign-in has already finished before the
            // property names the local server.
            System.setProperty("tumblelog.server", "http://127.0.0.1:" + moved.getAddress().getPort());
            startMain();
            ListView categories = (ListView) _main.findViewById(R.id.spotlight_category_list);
            boolean[] read = {false};
            // onChanged marks when the adapter has been updated after the page was read, so the
            // count can be checked without a fixed delay.
            categories.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    read[0] = true;
                }
            });
            _main.findViewById(R.id.spotlight_layout_header).performClick();
            waitUntil("the spotlight page to be read", () -> read[0]);
            assertEquals(0, categories.getAdapter().getCount());
        } finally {
            // Stops the server with no delay, even if an assertion failed.
            moved.stop(0);
        }
    }
}
