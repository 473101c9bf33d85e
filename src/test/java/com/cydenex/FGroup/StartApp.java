package com.cydenex.FGroup;

import android.app.Activity;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in server and the app
 * from its launcher, allows what the permission dialog asks, and saves the screen it reaches as
 * target/screen.png. With -Dfgroup.login=PHONE it logs in with that phone number first and saves
 * the main tabs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity main = startApp().get();
        Activity shown = next(main, UserLoginActivity.class);
        String phone = System.getProperty("fgroup.login");
        if (phone != null) {
            login((UserLoginActivity) shown, phone);
            shown = main;
        }
        waitUntil(() -> true);
        File out = screenshot(shown, "screen");
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
