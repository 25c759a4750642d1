/*
 * Drives the reimbursement approval screen through the local server. It checks the header fields,
 * the item rows (type, voucher count, amount, remarks), the history and the attachments. Approving
 * with a reason closes the request with no next approver chosen. A decided request shows its stamp
 * and no buttons, and the back arrow closes it. With the server gone, refusing and reopening each
 * fail with a toast.
 */
package com.app.weike.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.weike.ServerTestCase;
import com.app.weike.weike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyReimbursementApproveTest extends ServerTestCase {

    @Test
    public void aReimbursementShowsItsItemsAndIsApprovedWithAReason() throws Exception {
        MyReimbursementApproveActivity screen = openFromList("BX20240303001", false);
        waitForText(screen, R.id.my_reimbursement_approve_number, "BX20240303001");
        assertEquals("赵六报销单", text(screen, R.id.my_reimbursement_approve_context_top));
        assertEquals("2024-03-03 16:40", text(screen, R.id.my_reimbursement_approve_start_time));
        assertEquals("上海客户拜访差旅报销", text(screen, R.id.my_reimbursement_approve_content));
        ListView items = screen.findViewById(R.id.my_reimbursement_approve_list);
        // Row 1 is the second of the two expense items.
        View item = items.getAdapter().getView(1, null, items);
        assertEquals(2, items.getAdapter().getCount());
        // The item's four fields are joined with spaces so one assertion covers the whole row.
        assertEquals("住宿费 1 480.00 两晚", text(item, R.id.my_reimbursement_approve_type) + " "
                + text(item, R.id.my_reimbursement_approve_certificate) + " "
                + text(item, R.id.my_reimbursement_approve_amount) + " "
                + text(item, R.id.my_reimbursement_approve_remarks));
        // The earlier approver has agreed with no comments; the signed-in user is still pending.
        assertEquals("李四 已同意 \n张三 审批中 \n", history(screen, R.id.my_reimbursement_approve_list_li));
        waitForPicture(screen, R.id.iv_attach3);
        // Three attachments are loaded, so the fourth slot stays empty.
        assertEquals(-1, picture(screen, R.id.iv_attach4));

        screen.findViewById(R.id.my_reimbursement_approve_tongyi).performClick();
        ((EditText) decisionDialog().findViewById(R.id.et_agree_reason)).setText("票据齐全");
        // No next approver is ticked; for this request the approval still succeeds and closes it.
        decisionDialog().findViewById(R.id.btn_ok_examina).performClick();
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("恭喜，审批成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("审批通过", server.request("103").getString("status"));
        // The new decision sits at index 1 of the history, after the earlier approver's entry.
        assertEquals("票据齐全", server.request("103").getJSONArray("history").getJSONObject(1).getString("comments"));
    }

    @Test
    public void theBackArrowClosesTheScreen() throws Exception {
        // true opens the row from the decided tab, where the buttons bar is hidden behind the
        // approved stamp.
        MyReimbursementApproveActivity screen = openFromList("BX20240222001", true);
        waitForText(screen, R.id.my_reimbursement_approve_number, "BX20240222001");
        assertEquals(R.mipmap.approve_agree, picture(screen, R.id.img_approve_agr_ref));
        assertEquals(View.GONE, screen.findViewById(R.id.my_reimbursement_approve_lineral).getVisibility());
        screen.findViewById(R.id.my_reimbursement_approve_context_back_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheServerRefusingAndOpeningSayTheyFailed() throws Exception {
        MyReimbursementApproveActivity screen = openFromList("BX20240303001", false);
        waitForText(screen, R.id.my_reimbursement_approve_number, "BX20240303001");
        refuseAndReopenWithoutServer(screen, R.id.my_reimbursement_approve_jujue);
    }
}
