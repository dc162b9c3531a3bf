/*
 * Tests of signing in through the account screen. A first start with no stored account opens
 * AccountActivity for a result, typeAndPressOk fills in and submits the form, and backToMain hands
 * the result back to the main screen. openAccountScreenAtStart sets main and accountIntent, and
 * backToMain reads both, so it must run first. The tests cover a good sign-in, a wrong password
 * then cancel, the follow option, and reopening the account screen once after every request is
 * refused.
 */
package com.ixvara.tumblelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.mellemex.tumblr.Tumblr2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SignInTest extends StandInTestBase {

    private ActivityController<TumblelogActivity> main;
    private Intent accountIntent;

    /** Starts the main screen; with no account stored it opens the account screen for a result. */
    private AccountActivity openAccountScreenAtStart() {
        main = Robolectric.buildActivity(TumblelogActivity.class).setup();
        // Takes the intent that the main screen started for a result. Only the intent is kept; it
        // is later given back so that Robolectric can match the result to this request.
        accountIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(AccountActivity.class.getName(), accountIntent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountActivity.class, accountIntent).setup().get();
    }

    /**
     * Package-private and static so that SettingsTest can reuse it. The text is set straight on
     * the views, with no key events.
     */
    static void typeAndPressOk(AccountActivity account, String email, String password) {
        ((TextView) account.findViewById(R.id.email)).setText(email);
        ((TextView) account.findViewById(R.id.pass)).setText(password);
        account.findViewById(R.id.ok_button).performClick();
    }

    /** Hands the account screen's result back to the main screen once the account screen closed. */
    private void backToMain(AccountActivity account) {
        waitUntil("the account screen to close", account::isFinishing);
        // Passes the account screen's result code and no data intent, once the account screen is
        // finishing.
        shadowOf(main.get()).receiveResult(accountIntent, shadowOf(account).getResultCode(), null);
    }

    @Test
    public void signingInOnTheAccountScreenShowsTheCurrentBlogsPosts() {
        AccountActivity account = openAccountScreenAtStart();
        typeAndPressOk(account, "demo@example.com", "demo");
        backToMain(account);
        List<String> rows = MainScreenTest.rows(main.get(), 0);
        // Eleven rows are expected after sign-in, with the named post in the last one, index 10.
        assertEquals(11, rows.size());
        assertTrue(rows.get(10), rows.get(10).contains("Hello from the stand-in"));
        assertEquals("Demo's tumblelog", main.get().getSupportActionBar().getSubtitle());
        assertEquals("demo@example.com", Settings.getTumblrCredentials(context).getEmail());
        // The first successful sign-in also shows the sliding menu hint toast.
        assertTrue(ShadowToast.showedToast(context.getString(R.string.sliding_menu_hint)));
    }

    @Test
    public void aWrongPasswordShowsTheAuthErrorAndCancelClosesTheApp() {
        AccountActivity account = openAccountScreenAtStart();
        typeAndPressOk(account, "demo@example.com", "wrong");
        TextView error = (TextView) account.findViewById(R.id.auth_error_text);
        waitUntil("the auth error", () -> error.getVisibility() == View.VISIBLE);
        // A refused password must show the 403 message, re-enable OK, keep the screen open and
        // leave the stored credentials invalid.
        assertEquals(context.getString(R.string.auth_error_403), error.getText().toString());
        assertTrue(account.findViewById(R.id.ok_button).isEnabled());
        assertFalse(account.isFinishing());
        assertFalse(Settings.getTumblrCredentials(context).areCredentialsValid());

        // Cancelling returns its result to the main screen, which must then finish.
        account.findViewById(R.id.cancel_button).performClick();
        backToMain(account);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void theFollowOptionFollowsTheDevelopersBlog() {
        // The followed blogs must lack "devstudio" before sign-in and include it afterwards, which
        // shows that checking the box caused the follow.
        assertFalse(api("/v2/user/following").contains("\"devstudio\""));
        AccountActivity account = openAccountScreenAtStart();
        ((CheckBox) account.findViewById(R.id.follow_dev_blog)).setChecked(true);
        typeAndPressOk(account, "demo@example.com", "demo");
        waitUntil("the account screen to close", account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(api("/v2/user/following").contains("\"devstudio\""));
    }

    @Test
    public void after401TheAccountScreenOpensOnceAndSigningInAgainReloadsThePages() throws Exception {
        signInDemo();
        // The password was changed elsewhere: every request of both pages and of the blogs update fails.
        Settings.saveTumblrCredentials(context, "demo@example.com", "changed");
        main = Robolectric.buildActivity(TumblelogActivity.class).setup();
        // Waits until the second page's fragment exists and both pages' adapters are empty, which
        // shows that their loads have failed.
        waitUntil("both pages to fail", () -> main.get().getLayoutFragment(1) != null
                && main.get().getLayoutFragment(0).getPostAdapter().getCount() == 0
                && main.get().getLayoutFragment(1).getPostAdapter().getCount() == 0);
        // After a pause and resume, exactly one AccountActivity must have been started, since the
        // second read of the record finds nothing.
        main.pause().resume();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

        main.pause();
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class, opened).setup();
        // The account screen opens with the stored email already filled in.
        assertEquals("demo@example.com", ((TextView) account.get().findViewById(R.id.email)).getText().toString());
        typeAndPressOk(account.get(), "demo@example.com", "demo");
        waitUntil("the account screen to close", account.get()::isFinishing);
        // Pauses the account screen and resumes main before destroying the account screen.
        // Afterwards the Tumblr2 flag must be cleared, and both pages must reload, with 11 rows on
        // page 0 and 2 on page 1.
        account.pause();
        main.resume();
        account.stop().destroy();
        assertFalse(Tumblr2.mOpenedAccountActivity);
        assertEquals(11, MainScreenTest.rows(main.get(), 0).size());
        assertEquals(2, MainScreenTest.rows(main.get(), 1).size());
    }
}
