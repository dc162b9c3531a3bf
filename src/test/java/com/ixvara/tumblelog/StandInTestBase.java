package com.ixvara.tumblelog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.ixvara.tumblelog.api.commands.AuthTumblrCommand;
import com.ixvara.tumblelog.api.commands.AuthTumblrResult;
import com.ixvara.tumblelog.db.TumbleSqliteOpenHelper;
import com.ixvara.tumblelog.media.AudioPlayer;

import net.mellemex.tumblr.Tumblr2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts a fresh stand-in server for each test and points the app at it; clears the app's
 * process-wide state that outlives a Robolectric application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    /**
     * Created anew for every test in startStandIn and stopped in stopStandIn, so no test sees
     * another test's answers.
     */
    protected StandInServer server;
    protected Context context;
    private final List<ActivityController<?>> _started = new ArrayList<ActivityController<?>>();

    @Before
    public void startStandIn() {
        server = StandInServer.start();
        // Each test's server has its own address, so it is set here for every test and cleared
        // after it.
        System.setProperty("tumblelog.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // Robolectric does not reset these static singletons between tests. Without these lines a
        // test would get the previous test's database helper, player, cached tokens, auth flags or
        // signed-in user.
        ReflectionHelpers.setStaticField(TumbleSqliteOpenHelper.class, "instance", null);
        ReflectionHelpers.setField(AudioPlayer.INSTANCE, "_currentPlayer", null);
        Tumblr2.resetCachedTokens();
        Tumblr2.mNeedAuthFlag = false;
        Tumblr2.mOpenedAccountActivity = false;
        UserTumblelogManager.INSTANCE.logout();
    }

    @After
    public void stopStandIn() {
        // Screens are destroyed while the server still runs, so none is left waiting on a server
        // that has stopped.
        for (ActivityController<?> screen : _started) {
            screen.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("tumblelog.server");
    }

    /** Starts a screen that is destroyed after the test, so that answers still on their way are dropped. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, as the launcher
        // would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        _started.add(screen);
        return screen.get();
    }

    /** Stores the account and its blogs as AccountActivity does after a successful sign-in. */
    protected void signIn(String email, String password) throws Exception {
        Settings.saveTumblrCredentials(context, email, password);
        AuthTumblrResult result = new AuthTumblrCommand(Settings.getTumblrCredentials(context)).execute();
        UserTumblelogManager.INSTANCE.setUserBlogs(context, result.getUser().getUserTumblelogs());
        UserTumblelogManager.INSTANCE.setCurrentBlog(null);
        UserTumblelogManager.INSTANCE.setAccountChanged(false);
    }

    protected void signInDemo() throws Exception {
        signIn("demo@example.com", "demo");
    }

    /** The stand-in's answer to an API GET made as the demo account. */
    protected String api(String pathAndQuery) {
        return server.api("demo@example.com", pathAndQuery);
    }

    /** The screen's menu as its action bar shows it now. */
    protected static Menu menu(Activity screen) {
        Menu menu = new RoboMenu(screen);
        // Prepare runs after create, so items the screen hides or disables for its current state
        // appear that way.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void idle() {
        // Posted work, such as answers handed back to the main thread, runs only when the main
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 20 s budget. Each round idles, checks and sleeps 20 ms, so there are at most about
        // 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idled before the check, so work posted since the last round counts toward the
            // condition.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into a failure so an interrupt ends the test and is not swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
