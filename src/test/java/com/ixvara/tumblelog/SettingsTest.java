/*
 * Tests of the settings screen opened from the main screen's menu. They cover switching the
 * account, the lower bound on the maximum image cache size and how it sizes the disk cache at the
 * next start, and clearing that cache. openSettings leaves the main screen paused in main, so a
 * test can resume it, as on return, or destroy it. Before each test the ImageLoader singleton is
 * destroyed so the main screen initialises it again.
 */
package com.ixvara.tumblelog;

import static com.ixvara.tumblelog.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvara.tumblelog.cache.PostCacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class SettingsTest extends StandInTestBase {

    private ActivityController<TumblelogActivity> main;

    /** The image loader outlives a Robolectric application: the main screen sets it up anew for this one. */
    @Before
    public void forgetTheImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Opens the settings from the main screen's action bar. */
    private UserSettings openSettings() throws Exception {
        // Waits for page 0's rows before tapping the settings item. It then pauses main, as
        // Android would when another screen covers it, and starts UserSettings from the recorded
        // intent.
        signInDemo();
        main = Robolectric.buildActivity(TumblelogActivity.class).setup();
        MainScreenTest.rows(main.get(), 0);
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        main.pause();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserSettings.class.getName(), intent.getComponent().getClassName());
        return start(UserSettings.class, intent);
    }

    @Test
    public void theAccountRowOpensTheAccountScreenWhereAnotherAccountReplacesThePages() throws Exception {
        UserSettings settings = openSettings();
        ListView list = settings.getListView();
        // Row 0 is the account row and must show the signed-in email.
        assertEquals("Account|demo@example.com|", text(list.getAdapter().getView(0, null, list)));
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AccountActivity account = start(AccountActivity.class, intent);
        SignInTest.typeAndPressOk(account, "alice@example.com", "alice");
        waitUntil("the account screen to close", account::isFinishing);
        // Signing in as another account must remove the cached pages of layout "v2demo". Once main
        // is resumed, page 0 must show the new account's post and subtitle.
        assertFalse(PostCacheManager.INSTANCE.existsCacheForLayoutId(context, "v2demo"));

        main.resume();
        assertTrue(String.join("", MainScreenTest.rows(main.get(), 0)).contains("Cats are the best."));
        assertEquals("Alice in pictures", main.get().getSupportActionBar().getSubtitle());
    }

    private void enterMaxCacheSize(ListView list, String megabytes) {
        // Position 1 is the maximum cache size preference. Its dialog's android.R.id.edit field
        // receives the typed value, then OK is pressed and idle runs the looper so the value is
        // stored.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(megabytes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theMaxCacheSizeIsKeptAtLeastTheMinimumAndSizesTheImageCache() throws Exception {
        ListView list = openSettings().getListView();
        enterMaxCacheSize(list, "30");
        assertEquals(30, UserSettings.getMaxCacheSize(context));
        assertEquals("Maximum image cache size|30 Mb|", text(list.getAdapter().getView(1, null, list)));
        // 30 is kept as entered, while 2 is raised to the minimum of 5.
        enterMaxCacheSize(list, "2");
        assertEquals(5, UserSettings.getMaxCacheSize(context));

        // The next start of the app sizes its image cache so.
        main.destroy();
        // The singleton is destroyed so that the next main screen setup initialises it again from
        // the stored setting.
        ImageLoader.getInstance().destroy();
        Robolectric.buildActivity(TumblelogActivity.class).setup();
        Object cache = ReflectionHelpers.getField(ImageLoader.getInstance().getDiskCache(), "cache");
        // The disk cache's inner maxSize, read by reflection, must be 5 × 1024 × 1024 = 5242880
        // bytes, the clamped 5 MB.
        assertEquals(5L * 1024 * 1024, (long) ReflectionHelpers.getField(cache, "maxSize"));
    }

    @Test
    public void clearingTheCacheRemovesTheCachedImages() throws Exception {
        UserSettings settings = openSettings();
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Images come from the main page's rows. The clear item is tapped only once it is enabled,
        // which the test awaits as the cache size becoming known.
        waitUntil("images in the cache", () -> images(dir) > 0);
        waitUntil("the cache size", () -> settings.findPreference("clear_cache").isEnabled());
        settings.getListView().performItemClick(null, 2, 2);
        waitUntil("the cache to be cleared", () -> ShadowToast.showedToast(context.getString(R.string.image_cache_is_clearing)));
        assertEquals(0, images(dir));
        ListView list = settings.getListView();
        // The summary of row 2 must return to 0 MB once the cache is empty.
        waitUntil("the new size", () -> text(list.getAdapter().getView(2, null, list)).equals("Clear the image cache|0 MB in use|"));
    }

    /** The image files in the cache folder, its journal aside. */
    private static long images(File dir) {
        // Names beginning with "journal" are skipped, so every such file counts as part of the
        // journal.
        return Arrays.stream(dir.list()).filter(name -> !name.startsWith("journal")).count();
    }
}
