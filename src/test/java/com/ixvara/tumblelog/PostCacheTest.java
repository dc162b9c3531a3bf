/*
 * Checks that posts parsed from the v2 posts JSON survive a round trip through the singleton
 * PostCacheManager, which keys each list by a layout id string. The first test stores a parsed
 * list and reads it back field by field, including the text body and the photo list. The second
 * checks two things: prepending puts a post first, and removeOld trims a layout down to
 * MAX_CACHE_POST entries while keeping the front of its list.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostsParser;
import com.ixvara.tumblelog.cache.PostCacheManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PostCacheTest extends StandInTestBase {

    /**
     * Unwraps response.posts from the JSON that api returns for this path and hands the array to
     * API2PostsParser, so the tests cache the same objects the app's parser builds.
     */
    private List<TumblePost> parse(String pathAndQuery) throws Exception {
        return API2PostsParser.parse(new JSONObject(api(pathAndQuery)).getJSONObject("response").getJSONArray("posts"));
    }

    @Test
    public void postsOfEveryTypeAreListedBackWithTheirFields() throws Exception {
        List<TumblePost> posts = parse("/v2/blog/demo.tumblr.com/posts");
        // Passing false appends rather than prepends, so listPosts should return the posts in
        // parsed order; the index-by-index loop below relies on that.
        PostCacheManager.INSTANCE.addPosts(context, posts, "v2demo", false);

        List<TumblePost> cached = PostCacheManager.INSTANCE.listPosts(context, "v2demo");
        assertEquals(posts.size(), cached.size());
        for (int i = 0; i < posts.size(); i++) {
            TumblePost post = posts.get(i), back = cached.get(i);
            assertEquals(post.getId(), back.getId());
            assertEquals(post.getType(), back.getType());
            assertEquals(post.getUrl(), back.getUrl());
            assertEquals(post.getReblogKey(), back.getReblogKey());
            assertEquals(post.getTags(), back.getTags());
            assertEquals(post.getNotesCount(), back.getNotesCount());
            assertEquals(post.getUnixTimestamp(), back.getUnixTimestamp());
        }
        // find returns the first post of the type in each list, and since order is kept, both
        // calls land on the same post.
        RegularPost text = (RegularPost) find(cached, TumblrType.REGULAR);
        assertEquals(((RegularPost) find(posts, TumblrType.REGULAR)).getBody().toString(), text.getBody().toString());
        PhotoPost photos = (PhotoPost) find(cached, TumblrType.PHOTO);
        assertEquals(((PhotoPost) find(posts, TumblrType.PHOTO)).getPhotoList().size(), photos.getPhotoList().size());
        // A layout id that was never written reports no cache, so the stored posts belong to
        // v2demo alone and are not shared across ids.
        assertFalse(PostCacheManager.INSTANCE.existsCacheForLayoutId(context, "d2demo"));
    }

    @Test
    public void prependedPostsComeFirstAndALayoutKeepsAtMostTheLimit() throws Exception {
        List<TumblePost> posts = parse("/v2/blog/demo.tumblr.com/posts");
        // Holding back the first post lets the later prepend show up as a change of order.
        TumblePost newest = posts.remove(0);
        PostCacheManager.INSTANCE.addPosts(context, posts, "v2demo", false);
        List<TumblePost> one = new ArrayList<TumblePost>();
        one.add(newest);
        PostCacheManager.INSTANCE.addPosts(context, one, "v2demo", true);
        assertEquals(newest.getId(), PostCacheManager.INSTANCE.listPosts(context, "v2demo").get(0).getId());

        List<TumblePost> many = new ArrayList<TumblePost>();
        // Builds MAX_CACHE_POST + 20 text posts with ids from 1000 upward, so removeOld has
        // exactly 20 to drop; the kept list must still start at id 1000, so the dropped entries
        // are not taken from the front.
        for (int i = 0; i < PostCacheManager.MAX_CACHE_POST + 20; i++) {
            RegularPost post = new RegularPost();
            post.setType(TumblrType.REGULAR);
            post.setId(String.valueOf(1000 + i));
            post.setUrl("http://demo.tumblr.com/post/" + (1000 + i));
            many.add(post);
        }
        PostCacheManager.INSTANCE.addPosts(context, many, "f2", false);
        PostCacheManager.INSTANCE.removeOld(context, "f2");
        List<TumblePost> kept = PostCacheManager.INSTANCE.listPosts(context, "f2");
        assertEquals(PostCacheManager.MAX_CACHE_POST, kept.size());
        assertEquals("1000", kept.get(0).getId());
        assertTrue(PostCacheManager.INSTANCE.existsCacheForLayoutId(context, "f2"));
    }

    /**
     * Throws instead of returning null, so a missing type fails the test with its name rather than
     * a later cast or null error.
     */
    private static TumblePost find(List<TumblePost> posts, TumblrType type) {
        for (TumblePost post : posts) {
            if (post.getType() == type) {
                return post;
            }
        }
        throw new AssertionError("no " + type + " post");
    }
}
