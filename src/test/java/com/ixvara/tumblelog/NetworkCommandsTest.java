/*
 * Drives the program's network commands directly, signed in as the demo account through the base
 * class's helpers, and checks the results both in the command's result and through the server's
 * own API. One test follows a blog and then reads the following list in pages of two. One builds a
 * photo upload by hand, replacing the command's entity and OAuth consumer through its two
 * overridable hooks. It then checks that progress was reported and that the server stored each
 * file's bytes in order. One forces a refused token and follows Tumblr2's static need-auth flag
 * until it is cleared by hand.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.CreatePostResult;
import com.ixvara.tumblelog.api.commands.PostTumbleLogCommand;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.FileStreamHttpEntity;
import com.ixvara.tumblelog.api2.TumblrOAuthConsumer;
import com.ixvara.tumblelog.following.FollowCommand;
import com.ixvara.tumblelog.following.GetFollowingCommand;
import com.ixvara.tumblelog.media.CountingMultipartRequestEntity;

import net.mellemex.tumblr.Tumblr2;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The API commands and the page scrapers, run as the program runs them, against the stand-in. */
public class NetworkCommandsTest extends StandInTestBase {

    /**
     * JUnit gives each test a fresh directory and deletes it after the test, so the upload's two
     * files do not outlive it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fetched from Settings on every call rather than kept, so each command built after signInDemo
     * gets the credentials that sign-in stored.
     */
    private Credentials demo() {
        return Settings.getTumblrCredentials(context);
    }

    @Test
    public void aFollowedBlogShowsInTheFollowingListReadPageByPage() throws Exception {
        signInDemo();
        TumblrResultBase follow = new FollowCommand(demo(), true, "carol.tumblr.com").execute();
        // The follow must succeed before the list is read, or carol could not head the first page.
        assertEquals(200, follow.getResponseStatus().getStatusCode());

        // Newest first, two a page: carol (just followed), bob, then alice on the second page.
        assertEquals(Arrays.asList("carol", "bob"), names(new GetFollowingCommand(demo(), 0, 2).execute().getPosts()));
        // Offset 2 with a limit of 2 skips the two entries of the first page, which leaves the
        // single remaining entry.
        assertEquals(Arrays.asList("alice"), names(new GetFollowingCommand(demo(), 2, 2).execute().getPosts()));
    }

    @Test
    public void thePhotosOfAnUploadAreSignedAndSentByteForByteInTheirOrder() throws Exception {
        signInDemo();
        // The first file is 300 bytes; the loop's cast wraps, so it holds 0 to 255 and then 0 to
        // 43, every byte value at least once. The second file is 23 bytes of text whose &, = and ~
        // need escaping in a form.
        final byte[][] bytes = {new byte[300], "second file: a & b = ~c".getBytes("UTF-8")};
        for (int i = 0; i < bytes[0].length; i++) {
            bytes[0][i] = (byte) i;
        }
        final File[] files = {folder.newFile("one.bin"), folder.newFile("two.bin")};
        // As MediaPostBuilderBase sends a photo post of two picked files (data[0], data[1]): the form
        // holds the files' paths, the consumer signs their bytes and the entity sends the bytes. Every
        // byte value, and a Latin-1 caption, so each encoding path must match the stand-in's check.
        StringBuilder form = new StringBuilder("type=photo&caption=" + URLEncoder.encode("Café & co", "LATIN1"));
        // Each file adds a pair such as data%5B0%5D=<encoded absolute path>, since URLEncoder
        // escapes the brackets of data[0].
        for (int i = 0; i < files.length; i++) {
            Files.write(files[i].toPath(), bytes[i]);
            form.append('&').append(URLEncoder.encode("data[" + i + "]", "LATIN1")).append('=')
                    .append(URLEncoder.encode(files[i].getAbsolutePath(), "UTF-8"));
        }
        // A one-element array, so the progress lambda can store the last count reported.
        final long[] sent = new long[1];
        // The total passed is twice the files' combined size: 2 * (300 + 23) = 646. The listener
        // keeps only the latest count it is given.
        final HttpEntity entity = new CountingMultipartRequestEntity(new FileStreamHttpEntity(form.toString()),
                (num, totalSize) -> sent[0] = num, 2 * (bytes[0].length + bytes[1].length));
        // Two hooks are overridden: createEntity ignores the parameters and returns the prebuilt
        // entity, and getOAuthConsumer supplies a consumer that has the files to sign.
        CreatePostResult result = new PostTumbleLogCommand(demo(), "demo.tumblr.com") {
            @Override
            protected HttpEntity createEntity(List<NameValuePair> parameters) {
                return entity;
            }

            @Override
            protected OAuthConsumer getOAuthConsumer(Tumblr2 tumblr2) {
                // Built from the key and secret of the Tumblr2 instance the command passes in,
                // then given each file in the same order as data[0] and data[1].
                TumblrOAuthConsumer consumer = new TumblrOAuthConsumer(tumblr2.getConsumerKey(), tumblr2.getConsumerSecret());
                for (File file : files) {
                    consumer.addFileForSign(file);
                }
                return consumer;
            }
        }.execute();

        // 201 marks the post as created, as opposed to the 200 of an ordinary call.
        assertEquals(201, result.getResponseStatus().getStatusCode());
        // The last count must pass 323, the files' bytes alone, so the listener has been called
        // with a count beyond the raw file data.
        assertTrue("progress reported", sent[0] > bytes[0].length + bytes[1].length);
        // limit=1 returns only the newest photo post, which must be the one just created, as its
        // id is compared next.
        JSONObject post = new JSONObject(api("/v2/blog/demo.tumblr.com/posts/photo?limit=1"))
                .getJSONObject("response").getJSONArray("posts").getJSONObject(0);
        assertEquals(result.getPostId(), post.getString("id"));
        assertEquals("Café & co", post.getString("caption"));
        JSONArray photos = post.getJSONArray("photos");
        assertEquals(2, photos.length());
        // Each stored photo is fetched from its original_size address and compared with the file
        // at the same index, so both content and order are checked.
        for (int i = 0; i < photos.length(); i++) {
            try (InputStream in = new URL(photos.getJSONObject(i).getJSONObject("original_size").getString("url")).openStream()) {
                assertArrayEquals(bytes[i], in.readAllBytes());
            }
        }
    }

    @Test
    public void aRefusedTokenStopsEveryCommandUntilTheUserSignsInAgain() throws Exception {
        signInDemo();
        // The token the app keeps is no longer one the server knows (revoked).
        ReflectionHelpers.setStaticField(Tumblr2.class, "_tokens", OAuth.decodeForm("oauth_token=revoked&oauth_token_secret=x"));
        assertRefused(new GetFollowingCommand(demo(), 0, 20));
        // The refusal leaves the static flag set; it stays set across commands until something
        // clears it.
        assertTrue(Tumblr2.mNeedAuthFlag);

        // A good token is at hand again, but the flag refuses at once until the account screen
        // clears it (AccountActivity.doLogIn).
        Tumblr2.resetCachedTokens();
        // Still refused, although the cached tokens were reset, because the flag stays set.
        assertRefused(new GetFollowingCommand(demo(), 0, 20));
        Tumblr2.mNeedAuthFlag = false;
        // With the flag cleared the same command runs and returns the two blogs the demo account
        // follows at this point.
        assertEquals(2, new GetFollowingCommand(demo(), 0, 20).execute().getPosts().size());
    }

    /**
     * Passes only when execute throws TumblrAuthIOException. A normal return fails the test, and
     * any other exception propagates and fails it too.
     */
    private static void assertRefused(ITumblrCommand<?> command) throws Exception {
        try {
            command.execute();
            fail("the command was not refused");
        } catch (Tumblr2.TumblrAuthIOException expected) {
            // refused, as the program's tasks expect
        }
    }

    /**
     * Keeps the posts' order, so the assertions that use it check both the names and their order.
     */
    private static List<String> names(List<TumblePost> posts) {
        List<String> names = new ArrayList<String>();
        for (TumblePost post : posts) {
            names.add(post.getBlogName());
        }
        return names;
    }
}
