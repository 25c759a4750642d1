/*
 * Drives the leave-request approval screen through the local server. It checks the dates, the day
 * count, the reason, the attachment and the list of approvers. A user who has already decided sees
 * no buttons. Approving passes the request on to only the next approver chosen last, and the last
 * approver closes it. With the server gone, refusing and reopening each fail with a toast.
 */
package com.app.weike.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.weike.ServerTestCase;
import com.app.weike.weike.R;

import org.junit.Test;

public class MyLeaveApproveContextTest extends ServerTestCase {

    @Test
    public void aLeaveRequestShowsItsFieldsAttachmentAndApprovers() throws Exception {
        MyLeaveApproveContextActivity screen = openFromList("QJ20240304001", false);
        waitForText(screen, R.id.my_leave_approve_number, "QJ20240304001");
        assertEquals("钱七的请假", text(screen, R.id.my_leave_approve_context_top));
        assertEquals("事假", text(screen, R.id.my_leave_approve_type));
        assertEquals("2024-03-06  09:00", text(screen, R.id.my_leave_approve_start_time));
        assertEquals("2024-03-07  18:00", text(screen, R.id.my_leave_approve_end_time));
        assertEquals("2天", text(screen, R.id.my_leave_approve_date_day));
        assertEquals("家中有事需要处理", text(screen, R.id.my_leave_approve_content));
        // Both approvers are listed as pending, each with no comments yet.
        assertEquals("张三 审批中 \n李四 审批中 \n", history(screen, R.id.my_leave_approve_list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_leave_approve_context_linear).getVisibility());
        waitForPicture(screen, R.id.iv_attach1);

        screen.findViewById(R.id.my_leave_approve_context_back_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aUserWhoDecidedGetsNoButtons() throws Exception {
        MyLeaveApproveContextActivity screen = openFromList("QJ20240223001", true);
        waitForText(screen, R.id.my_leave_approve_number, "QJ20240223001");
        // The signed-in user has already agreed while another approver is still pending, so the
        // decision bar and the approve button are hidden.
        assertEquals("张三 已同意 (同意，请交接好工作)\n赵六 审批中 \n", history(screen, R.id.my_leave_approve_list));
        assertEquals(View.GONE, screen.findViewById(R.id.my_leave_approve_context_linear).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.my_leave_approve_tongyi).getVisibility());
    }

    @Test
    public void approvingSendsOnlyTheNextApproverChosenLast() throws Exception {
        MyLeaveApproveContextActivity screen = openFromList("QJ20240304001", false);
        waitForText(screen, R.id.my_leave_approve_number, "QJ20240304001");
        approveAfterCancelling(screen, R.id.my_leave_approve_tongyi, "同意");
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Only the approver ticked in the second dialog, id 3, remains pending for request 104.
        assertEquals("[3]", server.request("104").getJSONArray("pending").toString());
    }

    @Test
    public void theLastApproverApprovesWithoutANextOne() throws Exception {
        // Request 113 waits only on its last approver, so approving needs no next one.
        approveAsLastApprover("113", "QJ20240306003", R.id.my_leave_approve_tongyi);
    }

    @Test
    public void withoutTheServerRefusingAndOpeningSayTheyFailed() throws Exception {
        MyLeaveApproveContextActivity screen = openFromList("QJ20240304001", false);
        waitForText(screen, R.id.my_leave_approve_number, "QJ20240304001");
        refuseAndReopenWithoutServer(screen, R.id.my_leave_approve_jujue);
    }
}
