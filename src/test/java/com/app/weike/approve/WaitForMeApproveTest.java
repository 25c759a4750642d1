/*
 * Drives the "waiting for my approval" list screen under Robolectric against the test server. Most
 * tests sign in, take the Intent that sign-in starts and open the list screen from it. The tests
 * then cover the waiting tab and the decided tab, switching between them, a company with no
 * requests, an unknown token and a server that is down. Each assertion is preceded by a waitFor
 * poll on view state. rows() turns the adapter into one line per row, so a whole list is compared
 * in order.
 */
package com.app.weike.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.weike.ServerTestCase;
import com.app.weike.application.MainActivity;
import com.app.weike.weike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WaitForMeApproveTest extends ServerTestCase {

    /** The rows as "code applicant status", one a line. */
    private static String rows(ListView view) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = view.getAdapter();
        // Each row is built with a null convertView, so each one is freshly inflated. Besides
        // collecting code, applicant and status, this asserts that every row has an avatar
        // drawable and a non-empty time. A row missing either fails here, before the string
        // comparison.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, view);
            assertNotNull(((ImageView) row.findViewById(R.id.wait_for_me_approve_itme_iv)).getDrawable());
            assertFalse(text(row, R.id.wait_for_me_approve_ltem_tv_time).isEmpty());
            sb.append(text(row, R.id.wait_for_me_approve_ltem_tv_approvaloder)).append(' ')
                    .append(text(row, R.id.wait_for_me_approve_ltem_tv_name)).append(' ')
                    .append(text(row, R.id.wait_for_me_approve_ltem_tv_tyep)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void theListShowsWaitingThenDecidedRequests() throws Exception {
        WaitForMeApproveActivity list = open(nextStarted(signIn("张三", "123456")));
        ListView view = list.findViewById(R.id.wait_for_me_approve_list_View);
        // Waits for both an adapter and a count in brackets in the decided tab's label, so the
        // three assertions below see a loaded list and both tab counts.
        waitFor(() -> view.getAdapter() != null && text(list, R.id.tab_me_approve_is_ok_tv).contains("("));
        // The expected rows are newest first, going by the dates inside the codes: 0304, 0303,
        // 0302, 0301.
        String waiting = "QJ20240304001 钱七 审批中\nBX20240303001 赵六 审批中\n"
                + "CG20240302001 王五 审批中\nTY20240301001 李四 审批中\n";
        assertEquals(waiting, rows(view));
        assertEquals("待我审批的(4)", text(list, R.id.tab_wait_for_me_approve_tv));
        assertEquals("我已审批的(5)", text(list, R.id.tab_me_approve_is_ok_tv));

        // Keeps the current adapter so the wait below can tell when the tab switch has installed a
        // new one. Comparing contents alone could match while the old list is still shown.
        ListAdapter first = view.getAdapter();
        list.findViewById(R.id.tab_me_approve_is_ok_tv).performClick();
        waitFor(() -> view.getAdapter() != first);
        // The decided tab lists requests this user has acted on, whatever their current status, so
        // one of them can still read as pending.
        assertEquals("QJ20240225001 赵六 拒绝\nQJ20240223001 李四 审批中\nBX20240222001 王五 审批通过\n"
                + "CG20240221001 李四 拒绝\nTY20240220001 赵六 审批通过\n", rows(view));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tab_me_approve_is_ok_tv_underline).getVisibility());

        ListAdapter second = view.getAdapter();
        list.findViewById(R.id.tab_wait_for_me_approve_tv).performClick();
        waitFor(() -> view.getAdapter() != second);
        // Switching back must rebuild exactly the same waiting list as before.
        assertEquals(waiting, rows(view));
    }

    @Test
    public void aCompanyWithoutRequestsShowsTheEmptyView() throws Exception {
        // This account's company has no requests, so the wait keys on the empty view becoming
        // visible, and the list itself must be gone.
        WaitForMeApproveActivity list = open(nextStarted(signIn("孙八", "678901")));
        waitFor(() -> list.findViewById(R.id.wait_for_me_context).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.wait_for_me_approve_list_View).getVisibility());
        list.findViewById(R.id.wait_for_me_approve_process_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void anUnknownTokenOpensTheSignInScreen() throws Exception {
        // Writes a session into the "data" preferences with a token the server never issued, then
        // builds the screen directly without signing in. The first Intent it starts must target
        // MainActivity, and the screen must then finish.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putInt("userId", 1).putInt("companyId", 1).putString("token", "expired").commit();
        WaitForMeApproveActivity list = Robolectric.buildActivity(WaitForMeApproveActivity.class).setup().get();
        Intent next = nextStarted(list);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(list::isFinishing);
    }

    @Test
    public void aListThatCannotLoadSaysSo() throws Exception {
        // The Intent is taken while the server is still up. Stopping the server before open makes
        // the list request fail, and the screen must show the failure text.
        Intent list = nextStarted(signIn("张三", "123456"));
        server.stop();
        open(list);
        waitForFailure("加载失败");
    }
}
