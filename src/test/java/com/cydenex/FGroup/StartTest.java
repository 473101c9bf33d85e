package com.cydenex.FGroup;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;

import org.junit.Test;

/** The app starts from its launcher; a new user reaches the login screen. */
public class StartTest extends AppTest {
    @Test
    public void newUserReachesLogin() {
        MainActivity main = startApp().get();
        next(main, UserLoginActivity.class);
    }
}
