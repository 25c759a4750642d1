/*
 * Drives the general-request approval screen through the local server, reached by signing in and
 * tapping a row on the waiting or decided tab. One test checks the fields, history, attachment
 * pictures and the full-size attachment view. Others check the approved stamp, the rule that
 * approving needs a next approver, and the hand-off to that approver. Also tested are a last
 * approver who needs no next one, and the failure toasts when the server is gone. Server state is
 * read back through server.request(id) after each decision.
 */
package com.app.weike.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.app.weike.ServerTestCase;
import com.app.weike.weike.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode decodes the loaded pictures for real, so their bitmap sizes can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCurrencyApproveTest extends ServerTestCase {

    @Test
    public void aWaitingRequestShowsItsFieldsAttachmentsAndHistory() throws Exception {
        // false opens the row from the waiting tab; true would switch to the decided tab first.
        MyCurrencyApproveActivity screen = openFromList("TY20240301001", false);
        waitForText(screen, R.id.my_currency_approve_number, "TY20240301001");
        assertEquals("李四设备申请", text(screen, R.id.my_currency_approve_top_name));
        assertEquals("设备申请", text(screen, R.id.my_currency_approve_type));
        assertEquals("2024-03-01 09:30", text(screen, R.id.my_currency_approve_start_time));
        assertEquals("申请更换笔记本电脑", text(screen, R.id.my_currency_approve_text));
        assertEquals("现用笔记本已使用五年，运行缓慢，影响开发工作，申请更换一台。", text(screen, R.id.my_currency_approve_detail));
        // Each history line is name, state and comments, so a pending approver ends with a space
        // and no comments.
        assertEquals("王五 审批通过 (情况属实)\n张三 审批中 \n", history(screen, R.id.my_currency_approve_list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_currency_approve_opinion).getVisibility());
        waitForPicture(screen, R.id.my_currency_approvalImag);
        waitForPicture(screen, R.id.iv_attach1);
        waitForPicture(screen, R.id.iv_attach2);
        // -1 means no drawable at all: this request has only two attachments, so the third slot
        // stays empty.
        assertEquals(-1, picture(screen, R.id.iv_attach3));

        screen.findViewById(R.id.iv_attach2).performClick();
        Intent intent = nextStarted(screen);
        assertEquals("upload/attach/att2.png", intent.getStringExtra("ss"));
        PictureSetActivity attachment = open(intent);
        waitForPicture(attachment, R.id.picture_set_iv);
        // A width of 120 shows that the attachment itself was loaded, not its placeholder.
        assertEquals(120, ((ImageView) attachment.findViewById(R.id.picture_set_iv)).getDrawable().getIntrinsicWidth());

        screen.findViewById(R.id.my_currency_approve_back_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Opened from the decided tab, the request shows its approved stamp in place of the decision
     * buttons.
     */
    @Test
    public void anApprovedRequestShowsItsStampAndNoButtons() throws Exception {
        MyCurrencyApproveActivity screen = openFromList("TY20240220001", true);
        waitForText(screen, R.id.my_currency_approve_number, "TY20240220001");
        assertEquals(R.mipmap.approve_agree, picture(screen, R.id.img_approve_agr_ref));
        assertEquals(View.GONE, screen.findViewById(R.id.my_currency_approve_opinion).getVisibility());
        assertEquals("张三 审批通过 (同意，注意安全)\n李四 审批通过 (同意)\n", history(screen, R.id.my_currency_approve_list));
        waitForPicture(screen, R.id.iv_attach4);
    }

    @Test
    public void approvingNeedsANextApproverAndPassesTheRequestOn() throws Exception {
        MyCurrencyApproveActivity screen = openFromList("TY20240301001", false);
        waitForText(screen, R.id.my_currency_approve_number, "TY20240301001");
        AlertDialog dialog = approveDialog(screen, R.id.my_currency_approve_tongyi);
        CheckBox second = dialog.findViewById(R.id.chk_2);
        assertEquals("赵六", second.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.chk_3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.chk_4).getVisibility());

        dialog.findViewById(R.id.btn_ok_examina).performClick();
        // Confirming without ticking a next approver only shows a toast; the history still holds
        // its single earlier entry, so nothing reached the server.
        assertEquals("请选择下一节点审批人", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.request("101").getJSONArray("history").size());
        dialog.findViewById(R.id.btn_cancel_examine).performClick();

        // The first tick is made and then cancelled, so only the second approver, ticked in the
        // reopened dialog, should be sent.
        approveAfterCancelling(screen, R.id.my_currency_approve_tongyi, "同意更换");
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("恭喜，审批成功", ShadowToast.getTextOfLatestToast());
        JSONObject request = server.request("101");
        assertEquals("审批中", request.getString("status"));
        // The pending list holds only the second-ticked approver's id, 4; the cancelled first tick
        // left no trace.
        assertEquals("[4]", request.getJSONArray("pending").toString());
        // Index 1 is the new decision, after the earlier approver's entry at index 0; user id 1 is
        // the user signed in.
        JSONObject decision = request.getJSONArray("history").getJSONObject(1);
        assertEquals(1, decision.getIntValue("userId"));
        assertEquals("agree", decision.getString("decision"));
        assertEquals("同意更换", decision.getString("comments"));
    }

    @Test
    public void theLastApproverApprovesWithoutANextOne() throws Exception {
        // Request 111 has no further approver, so the dialog offers none and the approval closes
        // the request.
        approveAsLastApprover("111", "TY20240306001", R.id.my_currency_approve_tongyi);
    }

    @Test
    public void withoutTheServerRefusingAndOpeningSayTheyFailed() throws Exception {
        MyCurrencyApproveActivity screen = openFromList("TY20240301001", false);
        waitForText(screen, R.id.my_currency_approve_number, "TY20240301001");
        refuseAndReopenWithoutServer(screen, R.id.my_currency_approve_jujue);
    }
}
