package com.cydenex.FGroup;

import android.os.Looper;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher: a new user reaches the login screen, a saved session the main tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartTest extends AppTest {
    @Test
    public void newUserReachesLogin() {
        MainActivity main = startApp().get();
        next(main, UserLoginActivity.class);
    }

    @Test
    public void savedSessionReachesMainTabs() {
        MainActivity first = loggedIn("13900000102");
        while (shadowOf(first).getNextStartedActivity() != null) {
            // what the first run started is no part of the second
        }
        String userid = String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid());
        // The app starts again in a new process: no IM session, the session read from storage.
        TIMManager.getInstance().logout(null);
        freshProcess();
        MainActivity main = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(userid, TIMManager.getInstance().getLoginUser());
    }
}
