/*
 * Checks that the app's launcher entry is the sign-in screen and that this screen has the user
 * name field, the password field and the login button. No server is involved: the test only builds
 * the activity from the launch intent.
 */
package com.app.weike.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.app.weike.weike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher activity declared in the manifest; if another
        // activity becomes the launcher, the first assertion fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.main_user_name));
        assertNotNull((EditText) activity.findViewById(R.id.main_password));
        assertNotNull(activity.findViewById(R.id.main_login));
    }
}
