/*
 * Drives the purchase approval screen through the local server. A refused request shows its
 * supplier, amounts, payment status, remark, history and refused stamp. A refusal records its
 * reason. A second decision by the same user fails and leaves the history unchanged. Reopening the
 * screen shows the stored refusal. Approving with an empty reason passes the request only to the
 * last-ticked next approver, and the last approver closes the request. With the server gone,
 * refusing and reopening fail with a toast.
 */
package com.app.weike.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.app.weike.ServerTestCase;
import com.app.weike.weike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyPurchaseApproveTest extends ServerTestCase {

    @Test
    public void aRefusedRequestShowsItsFieldsHistoryAndStamp() throws Exception {
        MyPurchaseApproveActivity screen = openFromList("CG20240221001", true);
        waitForText(screen, R.id.my_purchase_approve_number, "CG20240221001");
        assertEquals("联想华南分公司", text(screen, R.id.my_purchase_approve_supplierName));
        assertEquals("显示器采购", text(screen, R.id.my_purchase_approve_purchaseSubject));
        assertEquals("2024-02-21 10:00", text(screen, R.id.my_purchase_approve_createDate));
        assertEquals("李四", text(screen, R.id.my_purchase_approve_purchaseOwner));
        assertEquals("5600.00", text(screen, R.id.my_purchase_approve_totalAmount));
        assertEquals("1000.00", text(screen, R.id.my_purchase_approve_paidAmount));
        assertEquals("部分付款", text(screen, R.id.my_purchase_approve_purchaseStatus));
        assertEquals("季度设备更新", text(screen, R.id.my_purchase_approve_remark));
        assertEquals("张三 已拒绝 (预算不足，下季度再议)\n", history(screen, R.id.my_purchase_approve_list));
        // The refuse stamp replaces the buttons bar, which is hidden once the request is decided.
        assertEquals(R.mipmap.approve_refuse, picture(screen, R.id.img_approve_agr_ref));
        assertEquals(View.GONE, screen.findViewById(R.id.my_purchase_approve_linerar_state).getVisibility());

        screen.findViewById(R.id.my_purchase_approve_context_back_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusingRecordsTheReasonAndASecondDecisionFails() throws Exception {
        MyPurchaseApproveActivity screen = openFromList("CG20240302001", false);
        waitForText(screen, R.id.my_purchase_approve_number, "CG20240302001");
        // An empty remark is shown as a fixed placeholder word rather than left blank.
        assertEquals("无", text(screen, R.id.my_purchase_approve_remark));
        assertEquals("张三 审批中 \n", history(screen, R.id.my_purchase_approve_list));

        screen.findViewById(R.id.my_purchase_approve_jujue).performClick();
        ((EditText) decisionDialog().findViewById(R.id.et_refuse_reason)).setText("价格偏高");
        decisionDialog().findViewById(R.id.btn_ok_examina).performClick();
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        JSONObject request = server.request("102");
        // The refusal ends the request at once, and the reason is stored as the decision's
        // comments.
        assertEquals("审批未通过", request.getString("status"));
        JSONObject decision = request.getJSONArray("history").getJSONObject(0);
        assertEquals("refuse", decision.getString("decision"));
        assertEquals("价格偏高", decision.getString("comments"));

        // The same user refusing again is rejected: the failure toast appears and the history
        // keeps one entry.
        screen.findViewById(R.id.my_purchase_approve_jujue).performClick();
        decisionDialog().findViewById(R.id.btn_ok_examina).performClick();
        waitFor(() -> "审批失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.request("102").getJSONArray("history").size());

        // Rebuilding from the same intent reloads the request, now showing the refused stamp and
        // the stored reason.
        MyPurchaseApproveActivity again = Robolectric.buildActivity(MyPurchaseApproveActivity.class, screen.getIntent()).setup().get();
        waitForText(again, R.id.my_purchase_approve_number, "CG20240302001");
        assertEquals(R.mipmap.approve_refuse, picture(again, R.id.img_approve_agr_ref));
        assertEquals("张三 已拒绝 (价格偏高)\n", history(again, R.id.my_purchase_approve_list));
    }

    @Test
    public void approvingSendsOnlyTheNextApproverChosenLast() throws Exception {
        MyPurchaseApproveActivity screen = openFromList("CG20240302001", false);
        waitForText(screen, R.id.my_purchase_approve_number, "CG20240302001");
        // An empty reason still lets the approval through.
        approveAfterCancelling(screen, R.id.my_purchase_approve_tongyi, "");
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("恭喜，审批成功", ShadowToast.getTextOfLatestToast());
        // The pending list holds only id 4, the approver ticked in the second dialog.
        assertEquals("[4]", server.request("102").getJSONArray("pending").toString());
    }

    @Test
    public void theLastApproverApprovesWithoutANextOne() throws Exception {
        // Request 112 has no further approver, so approving with nothing ticked closes it.
        approveAsLastApprover("112", "CG20240306002", R.id.my_purchase_approve_tongyi);
    }

    @Test
    public void withoutTheServerRefusingAndOpeningSayTheyFailed() throws Exception {
        MyPurchaseApproveActivity screen = openFromList("CG20240302001", false);
        waitForText(screen, R.id.my_purchase_approve_number, "CG20240302001");
        refuseAndReopenWithoutServer(screen, R.id.my_purchase_approve_jujue);
    }
}
