package com.cydenex.FGroup;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app starts from its launcher: a new user reaches the login screen (a saved session: MessageCentreTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartTest extends AppTest {
    @Test
    public void newUserReachesLogin() {
        MainActivity main = startApp().get();
        next(main, UserLoginActivity.class);
    }
}
