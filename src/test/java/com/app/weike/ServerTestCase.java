package com.app.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.weike.application.MainActivity;
import com.app.weike.approve.WaitForMeApproveActivity;
import com.app.weike.stubs.ApprovalServer;
import com.app.weike.weike.R;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Lets the pictures still loading finish before the host clears the main looper: a picture
     * found in xUtils' disk cache holds its thread until the main thread has taken it.
     */
    @After
    public void stopServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving with real time (xUtils posts some retries with a
     * delay), until the condition holds: xUtils answers on background threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** Signs in as 张三 and taps the row of the request with that code, on the chosen tab. */
    protected static <T extends Activity> T openFromList(String code, boolean decided) throws Exception {
        return openFromList("张三", "123456", code, decided);
    }

    /** Signs in as that user and taps the row of the request with that code, on the chosen tab. */
    protected static <T extends Activity> T openFromList(String userName, String password, String code,
            boolean decided) throws Exception {
        WaitForMeApproveActivity list = open(nextStarted(signIn(userName, password)));
        ListView view = list.findViewById(R.id.wait_for_me_approve_list_View);
        waitFor(() -> view.getAdapter() != null);
        if (decided) {
            ListAdapter waiting = view.getAdapter();
            list.findViewById(R.id.tab_me_approve_is_ok_tv).performClick();
            waitFor(() -> view.getAdapter() != waiting);
        }
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (code.equals(text(row, R.id.wait_for_me_approve_ltem_tv_approvaloder))) {
                view.performItemClick(row, i, 0);
                return open(nextStarted(list));
            }
        }
        throw new AssertionError("no row " + code);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the view shows the text (the screen's reply has come). */
    protected static void waitForText(Activity activity, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    /** The approval history rows as "name state (comments)", one a line, once they are shown. */
    protected static String history(Activity activity, int listId) throws InterruptedException {
        ListView view = activity.findViewById(listId);
        waitFor(() -> view.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            sb.append(text(row, R.id.my_leave_approve__title_my_name_ty)).append(' ')
                    .append(text(row, R.id.my_leave_approve_state)).append(' ')
                    .append(text(row, R.id.leave_approve_content)).append('\n');
        }
        return sb.toString();
    }

    /** The resource an image view shows, 0 for a picture loaded from the server, -1 for none. */
    protected static int picture(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        if (drawable == null) {
            return -1;
        }
        int resource = shadowOf(drawable).getCreatedFromResId();
        return resource > 0 ? resource : drawable instanceof BitmapDrawable ? 0 : -1;
    }

    /** Waits for the picture to load in place of its placeholder. */
    protected static void waitForPicture(Activity activity, int id) throws InterruptedException {
        waitFor(() -> picture(activity, id) == 0);
    }

    /** The approve or refuse dialog last shown. */
    protected static AlertDialog decisionDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the approve button; returns its dialog once the next approvers are listed. */
    protected static AlertDialog approveDialog(Activity screen, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        AlertDialog dialog = decisionDialog();
        waitFor(() -> dialog.findViewById(R.id.tv_approver).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /**
     * Approves on the screen: ticks the first next approver and cancels, then ticks the second
     * in the dialog opened again and confirms with the reason.
     */
    protected static void approveAfterCancelling(Activity screen, int button, String reason) throws InterruptedException {
        AlertDialog dialog = approveDialog(screen, button);
        ((CheckBox) dialog.findViewById(R.id.chk_1)).setChecked(true);
        dialog.findViewById(R.id.btn_cancel_examine).performClick();
        dialog = approveDialog(screen, button);
        ((EditText) dialog.findViewById(R.id.et_agree_reason)).setText(reason);
        ((CheckBox) dialog.findViewById(R.id.chk_2)).setChecked(true);
        dialog.findViewById(R.id.btn_ok_examina).performClick();
    }

    /** Signs in as 吴十, the last approver of the request, and approves it with no next approver offered. */
    protected void approveAsLastApprover(String id, String code, int button) throws Exception {
        Activity screen = openFromList("吴十", "890123", code, false);
        AlertDialog dialog = approveDialog(screen, button);
        assertEquals(View.GONE, dialog.findViewById(R.id.chk_1).getVisibility());
        dialog.findViewById(R.id.btn_ok_examina).performClick();
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("审批通过", server.request(id).getString("status"));
    }

    /**
     * With the server gone, as with no network: refusing on the screen fails, and so does opening
     * it again; each time the progress dialog closes and a toast says so.
     */
    protected void refuseAndReopenWithoutServer(Activity screen, int refuseButton) throws Exception {
        server.stop();
        screen.findViewById(refuseButton).performClick();
        decisionDialog().findViewById(R.id.btn_ok_examina).performClick();
        waitForFailure("审批失败");
        Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
        waitForFailure("加载失败");
    }

    /** Waits for the toast, then checks that the progress dialog has closed. */
    protected static void waitForFailure(String toast) throws InterruptedException {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    protected static String preference(String key) {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getAll().get(key));
    }
}
