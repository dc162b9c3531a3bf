package com.ixvara.tumblelog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not a test that mvn verify runs): starts the stand-in, launches the
 * app, signs in on its account screen with the sample account and saves a picture of the main
 * screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StandInTestBase {

    @Test
    public void start() throws Exception {
        TumblelogActivity main = Robolectric.buildActivity(TumblelogActivity.class).setup().get();
        // The main screen starts the account screen for a result by itself. The same intent starts
        // that screen here and later identifies the result.
        Intent accountIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, accountIntent).setup().get();
        SignInTest.typeAndPressOk(account, "demo@example.com", "demo");
        waitUntil("the sign-in", account::isFinishing);
        // Robolectric does not pass a finished screen's result back on its own. Handing it over
        // here lets the main screen react before its rows are checked.
        shadowOf(main).receiveResult(accountIntent, shadowOf(account).getResultCode(), null);
        assertTrue(MainScreenTest.rows(main, 0).size() > 0);

        View screen = main.getWindow().getDecorView();
        // The qualifiers give a 720x1280 px screen (360x640 dp at xhdpi, 2 px per dp). NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory. FileOutputStream fails if the target folder does not
        // exist.
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen: " + file.getAbsolutePath());
    }
}
