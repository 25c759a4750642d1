package com.app.weike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.weike.application.MainActivity;
import com.app.weike.stubs.ApprovalServer;
import com.app.weike.weike.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in on its data and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected ApprovalServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApprovalServer(Paths.get("stubs/data.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (xUtils answers on background threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity that the given one starts, once it has. */
    protected static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity that the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in and sends the sign-in screen; returns it. */
    protected static MainActivity signIn(String userName, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.main_user_name)).setText(userName);
        ((EditText) main.findViewById(R.id.main_password)).setText(password);
        main.findViewById(R.id.main_login).performClick();
        return main;
    }

    protected static String preference(String key) {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getAll().get(key));
    }
}
