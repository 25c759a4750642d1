/*
 * Shows one purchase order waiting for a decision and lets the signed-in user approve or refuse
 * it. onCreate reads the saved session (user id, company id, user name, token) and the record id
 * from the starting intent. initData posts these to the server, fills the detail views and the
 * approval-history list, and sets the action buttons by the returned audit status. Tapping agree
 * opens a dialog that first fetches next-node approvers into up to seven checkboxes; tapping
 * refuse opens a reason dialog. Both dialogs end in initState, which posts the decision and
 * reports the result through mHandler on the main thread.
 */
package com.app.weike.approve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.weike.application.MainActivity;
import com.app.weike.approve.adapter.MyLeaveApproveContextAdapter;
import com.app.weike.dialog.CustomProgressDialog;
import com.app.weike.journal.MyListView;
import com.app.weike.weike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyPurchaseApproveActivity extends Activity implements View.OnClickListener {
    private MyListView my_purchase_approve_list;
    private TextView my_purchase_approve_tongyi,my_purchase_approve_jujue;
    private int userId;
    private int companyId;
    private String token;
    private CustomProgressDialog dialog;
    private ImageView my_purchase_approve_purchaseImage,my_purchase_approve_head_portrait_im;
    private TextView my_purchase_approve_number,my_purchase_approve_supplierName,my_purchase_approve_purchaseSubject,
            my_purchase_approve_createDate,my_purchase_approve_purchaseOwner,my_purchase_approve_totalAmount,my_purchase_approve_paidAmount,
            my_purchase_approve_purchaseStatus,my_mypurchase_approve_userimage_name,my_purchase_approve_context_top,my_purchase_approve_purchasename,
            my_purchase_approve_state;
    /**
     * loderId is sent as the record id in all three requests. linear only decides, in onCreate,
     * whether the state block starts visible. mName is compared with history entry names to detect
     * that this user has already acted.
     */
    private String loder,linear,loderId,mName;
    private LinearLayout my_purchase_approve_linerar_state;
    private MyLeaveApproveContextAdapter myLeaveApproveContextAdapter;
    private ImageView my_mypurchase_approve_userimage;
    /**
     * Rows built from the data_info array, one map per history entry with the keys name, stuta,
     * image, approvalTime and approvalComments, handed as a whole to the list adapter.
     */
    private List<Map<String,Object>> data;
    /**
     * Reassigned from the agree dialog's layout each time that dialog opens; the box at zero-based
     * position k always stands for approvers[k] and approverIds[k].
     */
    private CheckBox chkOne,chkTwo,chkThree,chkFour,chkFive,chkSix,chkSeven;
    /**
     * Display names of the checked approvers, kept in the order they were checked and without
     * repeats; joined with commas into the approveNames parameter.
     */
    private List<String> list = new ArrayList<String>();
    private List<String> listId = new ArrayList<String>();//每一个选中后的id
    /**
     * Parallel arrays rebuilt from each approver-list response, so index i in both describes the
     * same person; they stay null until the first response arrives.
     */
    private String[] approvers,approverIds;
    /**
     * The agree dialog's comment box; reject uses its own local box of the same name instead.
     */
    private EditText etEaxmineReason;
    private TextView tvApprover,my_leave_approve_createTime,tvRemark;
    /**
     * Progress dialog shown while a decision is being posted; mHandler dismisses it, or the
     * code-600 branch of initState does.
     */
    private CustomProgressDialog dialogTwo;
    private LinearLayout lldialog;
    private ImageView imgApproveAgrRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils helpers behind x.http() and x.image() are initialised here, before initData
        // makes the first request.
        x.Ext.init(getApplication());
        setContentView(R.layout.activity_my_purchase_approve);
        // Missing keys give 0 for both ids and null for the name and token, and those values are
        // then sent to the server unchanged.
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        userId = sharedata.getInt("userId", 0);
        companyId = sharedata.getInt("companyId", 0);
        mName = sharedata.getString("userName",null);
        token = sharedata.getString("token",null);
        // The starting intent must carry extras, because getExtras() returns null when it has none
        // and the getString call would then throw.
        loder = this.getIntent().getExtras().getString("loder");
        loderId = this.getIntent().getExtras().getString("loderId");
        linear = this.getIntent().getExtras().getString("linear");
        my_purchase_approve_linerar_state = (LinearLayout)findViewById(R.id.my_purchase_approve_linerar_state);
        // The value "g" makes the state block visible from the start; initData may hide it again
        // once the audit status is known.
        if("g".equals(linear)){
            my_purchase_approve_linerar_state.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.my_purchase_approve_context_back_iv).setOnClickListener(this);
        my_purchase_approve_number = (TextView)findViewById(R.id.my_purchase_approve_number);
        my_purchase_approve_supplierName = (TextView)findViewById(R.id.my_purchase_approve_supplierName);
        my_purchase_approve_purchaseSubject = (TextView)findViewById(R.id.my_purchase_approve_purchaseSubject);
        my_purchase_approve_createDate = (TextView)findViewById(R.id.my_purchase_approve_createDate);
        my_purchase_approve_purchaseOwner = (TextView)findViewById(R.id.my_purchase_approve_purchaseOwner);
        my_purchase_approve_totalAmount = (TextView)findViewById(R.id.my_purchase_approve_totalAmount);
        my_purchase_approve_paidAmount = (TextView)findViewById(R.id.my_purchase_approve_paidAmount);
        my_purchase_approve_purchaseStatus = (TextView)findViewById(R.id.my_purchase_approve_purchaseStatus);
        my_purchase_approve_tongyi = (TextView)findViewById(R.id.my_purchase_approve_tongyi);
        my_purchase_approve_jujue = (TextView)findViewById(R.id.my_purchase_approve_jujue);
        my_purchase_approve_purchaseImage = (ImageView)findViewById(R.id.my_purchase_approve_purchaseImage);
        my_purchase_approve_purchasename = (TextView)findViewById(R.id.my_purchase_approve_purchasename);
        my_purchase_approve_head_portrait_im = (ImageView)findViewById(R.id.my_purchase_approve_head_portrait_im);
        my_purchase_approve_context_top = (TextView)findViewById(R.id.my_purchase_approve_context_top);
        my_purchase_approve_state = (TextView)findViewById(R.id.my_purchase_approve_state);
        my_purchase_approve_tongyi.setOnClickListener(this);
        my_purchase_approve_jujue.setOnClickListener(this);
        my_purchase_approve_list = (MyListView)findViewById(R.id.my_purchase_approve_list);
        my_leave_approve_createTime = (TextView)findViewById(R.id.my_leave_approve_createTime);
        imgApproveAgrRef= (ImageView) findViewById(R.id.img_approve_agr_ref);
        tvRemark= (TextView) findViewById(R.id.my_purchase_approve_remark);
        // Called last, after every view has been looked up, because the network callback writes
        // into these fields.
        initData();
    }
    /**
     * Shows a loading dialog and posts the record, company, user and token to the purchase query
     * endpoint. On code 200 it fills every view and the history list. On code 600 it opens
     * MainActivity. Any parse error or network failure ends in onError, which dismisses the dialog
     * and shows a load-failure toast.
     */
    private void initData(){
        dialog = new CustomProgressDialog(this,R.style.DialogStyle, "正在加载中", R.anim.frame);
        dialog.show();
        String url = "http://login.approval.example/app/queryPurchaseAppAction.do";
        RequestParams params = new RequestParams(url);
        params.addParameter("loderId", loderId);
        params.addParameter("companyId", companyId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        // Request parameters are encoded as GBK, the same charset used by the other two requests
        // in this class.
        params.setCharset("gbk");
        Log.i("MyPurchseApprove", params.getUri());
        x.http().post(params,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // The code is unboxed from the parsed value, so a non-integer code throws
                    // ClassCastException, which the catch below turns into a load failure.
                    int code =(int) jsonObj.get("code");
                    if(200 == code){
                        // These required keys are read with get, so if any one is absent a
                        // JSONException is thrown before any view is filled, and the catch reports
                        // a load failure.
                        String purchaseCode = (String) jsonObj.get("purchaseCode");
                        String supplierName = (String) jsonObj.get("supplierName");
                        String purchaseSubject = (String) jsonObj.get("purchaseSubject");
                        String createDate =(String) jsonObj.get("createDate");
                        String purchaseOwner = (String) jsonObj.get("purchaseOwner");
                        String totalAmount = (String) jsonObj.get("totalAmount");
                        String paidAmount = (String) jsonObj.get("paidAmount");
                        String purchaseStatus = (String) jsonObj.get("purchaseStatus");
                        String auditStatus = (String) jsonObj.get("auditStatus");//审批状态
                        String purchaseRemark = (String) jsonObj.get("purchaseRemark");//采购单备注
                        // Approver, comments and time are optional, so each is read only when
                        // has() finds its key; otherwise the view keeps its layout text.
                        if(jsonObj.has("approver")) {
                            String approver = (String) jsonObj.get("approver");
                            my_purchase_approve_purchasename.setText(approver);
                        }
                        if(jsonObj.has("approvalComments")) {//审批意见
                            String approvalComments = (String) jsonObj.get("approvalComments");
                            my_purchase_approve_state.setText(approvalComments);
                        }
                        if(jsonObj.has("approvalTime")) {//审批时间
                            String approvalTime = (String) jsonObj.get("approvalTime");
                            my_leave_approve_createTime.setText(approvalTime);
                        }
                        // The audit status picks the screen state. In progress ("审批中") labels the
                        // buttons agree and refuse, and initState later keys on these labels.
                        // Approved or not approved shows the matching stamp and hides both buttons
                        // and the state block. Any other value leaves the layout defaults.
                        if("审批中".equals(auditStatus)){
                            my_purchase_approve_tongyi.setText("同意");
                            my_purchase_approve_jujue.setText("拒绝");
                        }else if ("审批通过".equals(auditStatus)){
                            imgApproveAgrRef.setImageResource(R.mipmap.approve_agree);
                            my_purchase_approve_linerar_state.setVisibility(View.GONE);
                            my_purchase_approve_tongyi.setVisibility(View.GONE);
                            my_purchase_approve_jujue.setVisibility(View.GONE);
                        }else if ("审批未通过".equals(auditStatus)){
                            imgApproveAgrRef.setImageResource(R.mipmap.approve_refuse);
                            my_purchase_approve_linerar_state.setVisibility(View.GONE);
                            my_purchase_approve_tongyi.setVisibility(View.GONE);
                            my_purchase_approve_jujue.setVisibility(View.GONE);
                        }
                        // An empty remark shows "无" (none) rather than a blank field.
                        if(purchaseRemark.isEmpty()){
                            tvRemark.setText("无");
                        }else {
                            tvRemark.setText(purchaseRemark);
                        }
                        my_purchase_approve_number.setText(purchaseCode);
                        my_purchase_approve_supplierName.setText(supplierName);
                        my_purchase_approve_purchaseSubject.setText(purchaseSubject);
                        my_purchase_approve_createDate.setText(createDate);
                        my_purchase_approve_purchaseOwner.setText(purchaseOwner);
                        my_purchase_approve_totalAmount.setText(totalAmount);
                        my_purchase_approve_paidAmount.setText(paidAmount);
                        my_purchase_approve_purchaseStatus.setText(purchaseStatus);
                        // The title is the owner's name followed by the fixed suffix "采购单", so an
                        // owner "Li" gives "Li采购单".
                        my_purchase_approve_context_top.setText(purchaseOwner+"采购单");
                        // The same relative image path is loaded into two views. The large one is
                        // 80dp with a 40dp corner radius and the small one is 40dp with a 20dp
                        // radius, so half the side turns each into a circle. Without userImage,
                        // both show the default avatar directly.
                        if(jsonObj.has("userImage")) {
                            String userImage = (String) jsonObj.get("userImage");
                            //设置头像
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                                    //设置圆角半径
                                    .setRadius(DensityUtil.dip2px(40))
                                    //设置缩放模式
                                    .setCrop(true)
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                    //设置加载中的图片
                                    .setLoadingDrawableId(R.mipmap.moren_user)
                                    //设置加载失败的图片
                                    .setFailureDrawableId(R.mipmap.moren_user)
                                    .build();//构建完成
                            x.image().bind(my_purchase_approve_purchaseImage, "http://login.approval.example/" + userImage, imageOptions);
                            ImageOptions imageOptionss = new ImageOptions.Builder()
                                    .setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40))
                                    //设置圆角半径
                                    .setRadius(DensityUtil.dip2px(20))
                                    //设置缩放模式
                                    .setCrop(true)
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            //设置加载中的图片
                                    .setLoadingDrawableId(R.mipmap.moren_user)
                                            //设置加载失败的图片
                                    .setFailureDrawableId(R.mipmap.moren_user)
                                    .build();//构建完成
                            x.image().bind(my_purchase_approve_head_portrait_im, "http://login.approval.example/" + userImage, imageOptionss);
                        }else{
                            my_purchase_approve_purchaseImage.setImageResource(R.mipmap.moren_user);
                            my_purchase_approve_head_portrait_im.setImageResource(R.mipmap.moren_user);
                        }


                        // data_info is required; each entry's five string fields are copied into a
                        // map for the adapter.
                        JSONArray array = (JSONArray) jsonObj.get("data_info");
                        data = new ArrayList<Map<String,Object>>();
                        for(int i=0;i<array.length();i++){
                            Map<String,Object> map = new HashMap<String,Object>();
                            JSONObject oj = array.getJSONObject(i);
                            String image = (String) oj.get("image");
                            String stuta = (String) oj.get("stuta");
                            String name = (String) oj.get("name");
                            String approvalTime = (String) oj.get("approvalTime");//时间
                            String approvalComments = (String) oj.get("approvalComments");//意见
                            map.put("name",name);
                            map.put("stuta",stuta);
                            map.put("image",image);
                            map.put("approvalTime",approvalTime);
                            map.put("approvalComments",approvalComments);
                            // When an entry has the signed-in user's name and its status is
                            // approved or refused, the action controls are hidden, so this user is
                            // not offered a second decision. A null mName never matches, because
                            // equals(null) returns false.
                            if(name.equals(mName)&&((stuta.equals("审批通过")||(stuta.equals("已拒绝"))))) {
                                my_purchase_approve_linerar_state.setVisibility(View.GONE);
                                my_purchase_approve_tongyi.setVisibility(View.GONE);
                                my_purchase_approve_jujue.setVisibility(View.GONE);
                            }
                            data.add(map);
                        }
                        // The adapter is created only after the loop, so it receives the complete
                        // list at once; the divider is removed for the list's own row styling.
                        myLeaveApproveContextAdapter = new MyLeaveApproveContextAdapter(MyPurchaseApproveActivity.this,data);
                        my_purchase_approve_list.setAdapter(myLeaveApproveContextAdapter);
                        my_purchase_approve_list.setDivider(null);
                        // The loading dialog is dismissed here on success; on failure onError
                        // dismisses it.
                        dialog.dismiss();
                    }else if(600 == code){
                        Intent intent = new Intent();
                        intent.setClass(MyPurchaseApproveActivity.this,MainActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures reuse onError, so the user sees the same toast as for a
                    // network failure.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                Toast.makeText(MyPurchaseApproveActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both action buttons pass their current label as the state, and initState maps that label
        // to a numeric state code.
        switch (v.getId()){
            case R.id.my_purchase_approve_context_back_iv:
                finish();
                break;
            case R.id.my_purchase_approve_tongyi:
                String state1 = my_purchase_approve_tongyi.getText().toString();
                approve(state1);
                break;
            case R.id.my_purchase_approve_jujue:
                String state2 = my_purchase_approve_jujue.getText().toString();
                reject(state2);
                break;
        }
    }
    /*
    * 拒绝
    * */
    private void reject(final String state){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final AlertDialog dialog = b.create();
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_examine_and_approve_reject,null);
        dialog.setView(root, 0, 0, 0, 0);
        dialog.show();
        // Looked up in this dialog's own root; it is separate from the etEaxmineReason field that
        // approve uses.
        final EditText etEaxmineReason = (EditText)root.findViewById(R.id.et_refuse_reason);
        Button btnOk = (Button)root.findViewById(R.id.btn_ok_examina);
        Button btnCancel = (Button)root.findViewById(R.id.btn_cancel_examine);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rejectReason = etEaxmineReason.getText().toString();
                dialog.dismiss();
                // The dialog closes before the request starts. state is the refuse button's label,
                // so the label "拒绝" maps to state 3 in initState.
                initState(state,rejectReason,"","");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /*
   * 同意
   * */
    private void approve(final String state){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final AlertDialog dialog = b.create();
        View root = LayoutInflater.from(MyPurchaseApproveActivity.this).inflate(R.layout.dialog_examine_and_approve_agree,null);
        dialog.setView(root, 0, 0, 0, 0);
        dialog.show();
        // Clearing here keeps selections from an earlier agree dialog from being sent with this
        // one.
        list.clear();
        listId.clear();
        etEaxmineReason = (EditText)root.findViewById(R.id.et_agree_reason);
        chkOne = (CheckBox)root.findViewById(R.id.chk_1);
        chkTwo = (CheckBox)root.findViewById(R.id.chk_2);
        chkThree = (CheckBox)root.findViewById(R.id.chk_3);
        chkFour = (CheckBox)root.findViewById(R.id.chk_4);
        chkFive = (CheckBox)root.findViewById(R.id.chk_5);
        chkSix = (CheckBox)root.findViewById(R.id.chk_6);
        chkSeven = (CheckBox)root.findViewById(R.id.chk_7);
        tvApprover = (TextView)root.findViewById(R.id.tv_approver);
        lldialog = (LinearLayout)root.findViewById(R.id.ll_dialog);
        //获取下一节点审批人列表
        String url = "http://login.approval.example/app/workFlowApproverListAppAction.do";
        RequestParams params = new RequestParams(url);
        params.addParameter("companyId",companyId);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("recordId",loderId);
        Log.i("recordId....",loderId);
        params.addParameter("billKey","PurchaseOrder");
        params.setCharset("gbk");
        Log.i("审批人列表",params.getUri());
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // This response is parsed with fastjson, and the code comes back as a string that
                // is parsed to int before the comparison.
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result);
                String codes = obj.getString("code");
                int code = Integer.parseInt(codes);
                if (200 == code) {
                    com.alibaba.fastjson.JSONArray array = obj.getJSONArray("data_info");
                    // The approver panel becomes visible only when at least one approver is
                    // returned. A non-200 code is ignored, with no toast, and leaves the panel
                    // hidden.
                    if(array.size()>0){
                        lldialog.setVisibility(View.VISIBLE);
                    }
                    approvers = new String[array.size()];
                    approverIds = new String[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        com.alibaba.fastjson.JSONObject o = array.getJSONObject(i);
                        String userName = o.getString("userName");
                        String userId = o.getString("userId");
                        approvers[i] = userName;
                        approverIds[i] = userId;
                    }
                    // Passes the last index rather than the count. Three approvers give 2, and
                    // initApprover shows three boxes. An empty array gives -1, and no box is
                    // shown.
                    initApprover(array.size() - 1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyPurchaseApproveActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        }) ;
        Button btnOk = (Button)root.findViewById(R.id.btn_ok_examina);
        Button btnCancel = (Button)root.findViewById(R.id.btn_cancel_examine);
        // Each checkbox listener keeps list and listId in step. Checking adds the box's name and
        // id once, and unchecking removes both by value. This box uses index 0 of approverIds,
        // which must already hold the fetched ids when the box is toggled.
        chkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkOneName = chkOne.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkOneName)){
                        list.add(chkOneName);
                    }
                    if(!listId.contains(approverIds[0])){
                        listId.add(approverIds[0]);
                    }
                }else{
                    if(list.contains(chkOneName)){
                        list.remove(chkOneName);
                    }
                    if(listId.contains(approverIds[0])){
                        listId.remove(approverIds[0]);
                    }
                }

            }
        });
        // Same bookkeeping for the second box, which is bound to approverIds[1].
        chkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkTwoName = chkTwo.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkTwoName)){
                        list.add(chkTwoName);
                    }
                    if(!listId.contains(approverIds[1])){
                        listId.add(approverIds[1]);
                    }

                }else{
                    if(list.contains(chkTwoName)){
                        list.remove(chkTwoName);
                    }
                    if(listId.contains(approverIds[1])){
                        listId.remove(approverIds[1]);
                    }
                }

            }
        });
        // Same bookkeeping for the third box, which is bound to approverIds[2].
        chkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkThreeName = chkThree.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkThreeName)){
                        list.add(chkThreeName);
                    }
                    if(!listId.contains(approverIds[2])){
                        listId.add(approverIds[2]);
                    }

                }else{
                    if(list.contains(chkThreeName)){
                        list.remove(chkThreeName);
                    }
                    if(listId.contains(approverIds[2])){
                        listId.remove(approverIds[2]);
                    }
                }

            }
        });
        // Same bookkeeping for the fourth box, which is bound to approverIds[3].
        chkFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkFourName = chkFour.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkFourName)){
                        list.add(chkFourName);
                    }
                    if(!listId.contains(approverIds[3])){
                        listId.add(approverIds[3]);
                    }

                }else{
                    if(list.contains(chkFourName)){
                        list.remove(chkFourName);
                    }
                    if(listId.contains(approverIds[3])){
                        listId.remove(approverIds[3]);
                    }
                }

            }
        });
        // Same bookkeeping for the fifth box, which is bound to approverIds[4].
        chkFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkFiveName = chkFive.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkFiveName)){
                        list.add(chkFiveName);
                    }
                    if(!listId.contains(approverIds[4])){
                        listId.add(approverIds[4]);
                    }

                }else{
                    if(list.contains(chkFiveName)){
                        list.remove(chkFiveName);
                    }
                    if(listId.contains(approverIds[4])){
                        listId.remove(approverIds[4]);
                    }
                }

            }
        });
        // Same bookkeeping for the sixth box, which is bound to approverIds[5].
        chkSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkSixName = chkSix.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkSixName)){
                        list.add(chkSixName);
                    }
                    if(!listId.contains(approverIds[5])){
                        listId.add(approverIds[5]);
                    }

                }else{
                    if(list.contains(chkSixName)){
                        list.remove(chkSixName);
                    }
                    if(listId.contains(approverIds[5])){
                        listId.remove(approverIds[5]);
                    }
                }

            }
        });
        // Same bookkeeping for the seventh box, which is bound to approverIds[6]; initApprover
        // shows this box only when there are at least seven approvers.
        chkSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String chkSevenName = chkSeven.getText().toString();
                if(isChecked) {
                    if(!list.contains(chkSevenName)){
                        list.add(chkSevenName);
                    }
                    if(!listId.contains(approverIds[6])){
                        listId.add(approverIds[6]);
                    }

                }else{
                    if(list.contains(chkSevenName)){
                        list.remove(chkSevenName);
                    }
                    if(listId.contains(approverIds[6])){
                        listId.remove(approverIds[6]);
                    }
                }

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The warning appears only when no box is checked and approvers is either still
                // null (the response has not arrived) or non-empty. When an empty approver list
                // has been returned, the user can confirm without a selection, and empty names and
                // ids are sent.
                if(!chkOne.isChecked()&&!chkTwo.isChecked()&&!chkThree.isChecked()&&!chkFour.isChecked()&&!chkFive.isChecked()&&!chkSix.isChecked()&&!chkSeven.isChecked()&&(approvers == null||approvers.length > 0)){
                    Toast.makeText(MyPurchaseApproveActivity.this,"请选择下一节点审批人",Toast.LENGTH_SHORT).show();
                }else {
                    // Names and ids are joined in check order, so the checked names ["A","B"] with
                    // ids ["7","9"] become "A,B" and "7,9", and each position refers to the same
                    // approver.
                    String approveNames = listToString(list, ',');
                    Log.i("approveNames",approveNames);
                    String approveNamesId = listToString(listId, ',');
                    Log.i("approveNamesId",approveNamesId);
                    String approveReason = etEaxmineReason.getText().toString();
                    if(approveReason == null||approveReason.isEmpty()){
                        approveReason = "";
                    }
                    // The dialog is dismissed before initState shows its own progress dialog.
                    dialog.dismiss();
                    initState(state, approveReason, approveNames, approveNamesId);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Converts the button label to the numeric state: "同意" (agree) gives 2, and any other label,
     * such as "拒绝", gives 3. It then shows dialogTwo and posts the decision with the comment and
     * chosen approvers. On code 200, mHandler is told to report success after a two-second delay.
     * Code 600 leads to MainActivity. Any other code or failure is reported as a failed approval.
     */
    private void initState(String state,String reason,String approveNames,String approveNamesId){
        int st ;
        if("同意".equals(state))
            st = 2;
        else
            st = 3;
        dialogTwo = new CustomProgressDialog(MyPurchaseApproveActivity.this,R.style.DialogStyle, "正在审批中。。", R.anim.frame);
        dialogTwo.show();
        String url = "http://login.approval.example/app/workFlowExecuteAppAction.do";
        RequestParams params = new RequestParams(url);
        // Each value is sent as a body part declared as JSON in GBK. For a refusal, approveNames
        // and approveIds arrive here as empty strings.
        params.addBodyParameter("userId",userId,"application/json;charset=gbk");
        params.addBodyParameter("companyId",companyId,"application/json;charset=gbk");
        params.addBodyParameter("token",token,"application/json;charset=gbk");
        params.addBodyParameter("recordId",loderId,"application/json;charset=gbk");
        params.addBodyParameter("billKey","PurchaseOrder","application/json;charset=gbk");
        params.addBodyParameter("approveNames",approveNames,"application/json;charset=gbk");
        params.addBodyParameter("approveIds",approveNamesId,"application/json;charset=gbk");
        params.addBodyParameter("approvalComments",reason,"application/json;charset=gbk");
        params.addBodyParameter("state",st,"application/json;charset=gbk");

        params.setCharset("gbk");
        x.http().post(params,new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    int code = (int) jsonObj.get("code");
                    if(200 == code) {
                        // A background thread waits two seconds and then posts what=2. Because
                        // mHandler was created on the main thread, the UI work it triggers runs
                        // there. An interrupted sleep still posts the message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message message = new Message();
                                message.what = 2;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                    }else if(600 == code) {
                        dialogTwo.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(MyPurchaseApproveActivity.this, MainActivity.class);
                        startActivity(intent);
                    }else {
                        // Any code other than 200 or 600 posts what=1 after the same two-second
                        // wait.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A response that cannot be parsed is treated as a failed approval through
                    // onError.
                    onError(e1, true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failures post the failure message at once, with no delay.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread. That lets handleMessage safely dismiss dialogs, show toasts
     * and start activities.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Failure: dismisses the progress dialog and shows a centred long toast with an
                // icon inserted at index 0, ahead of the text. The screen stays open so the user
                // can try again.
                case 1:
                    dialogTwo.dismiss();
                    Toast toast = Toast.makeText(MyPurchaseApproveActivity.this,"审批失败",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    LinearLayout toastView = (LinearLayout)toast.getView();
                    ImageView imageCodeProject = new ImageView(MyPurchaseApproveActivity.this);
                    imageCodeProject.setImageResource(R.mipmap.no_new);
                    toastView.addView(imageCodeProject,0);
                    toast.show();
                    break;
                // Success: shows the success toast, opens WaitForMeApproveActivity and finishes
                // this activity, which removes it from the back stack.
                case 2:
                    dialogTwo.dismiss();
                    Toast toasts = Toast.makeText(MyPurchaseApproveActivity.this,"恭喜，审批成功",Toast.LENGTH_LONG);
                    toasts.setGravity(Gravity.CENTER,0,0);
                    LinearLayout toastViews = (LinearLayout)toasts.getView();
                    ImageView imageCodeProjects = new ImageView(MyPurchaseApproveActivity.this);
                    imageCodeProjects.setImageResource(R.mipmap.yes_noe);
                    toastViews.addView(imageCodeProjects,0);
                    toasts.show();
                    Intent intent = new Intent();
                    intent.setClass(MyPurchaseApproveActivity.this, WaitForMeApproveActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * arraysize is the last index of approvers, and boxes 0 through arraysize are labelled and
     * shown, capped at seven. For example, 2 shows three boxes, 7 or more shows all seven, so an
     * eighth approver cannot be picked, and -1 shows none. tvApprover is shown in every case, but
     * it sits inside lldialog, which stays hidden for an empty list.
     */
    private void initApprover(int arraysize){
        tvApprover.setVisibility(View.VISIBLE);
        tvApprover.setText("选择 经理审批 审批人:");
        if(arraysize == 0){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
        }
        if(arraysize == 1){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
        }
        if(arraysize == 2){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
            chkThree.setText(approvers[2]);
            chkThree.setVisibility(View.VISIBLE);
        }
        if(arraysize == 3){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
            chkThree.setText(approvers[2]);
            chkThree.setVisibility(View.VISIBLE);
            chkFour.setText(approvers[3]);
            chkFour.setVisibility(View.VISIBLE);
        }
        if(arraysize == 4){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
            chkThree.setText(approvers[2]);
            chkThree.setVisibility(View.VISIBLE);
            chkFour.setText(approvers[3]);
            chkFour.setVisibility(View.VISIBLE);
            chkFive.setText(approvers[4]);
            chkFive.setVisibility(View.VISIBLE);
        }
        if(arraysize == 5){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
            chkThree.setText(approvers[2]);
            chkThree.setVisibility(View.VISIBLE);
            chkFour.setText(approvers[3]);
            chkFour.setVisibility(View.VISIBLE);
            chkFive.setText(approvers[4]);
            chkFive.setVisibility(View.VISIBLE);
            chkSix.setText(approvers[5]);
            chkSix.setVisibility(View.VISIBLE);
        }

        // Six or more takes the same branch, so any list longer than seven entries is cut to its
        // first seven.
        if(arraysize >= 6){
            chkOne.setText(approvers[0]);
            chkOne.setVisibility(View.VISIBLE);
            chkTwo.setText(approvers[1]);
            chkTwo.setVisibility(View.VISIBLE);
            chkThree.setText(approvers[2]);
            chkThree.setVisibility(View.VISIBLE);
            chkFour.setText(approvers[3]);
            chkFour.setVisibility(View.VISIBLE);
            chkFive.setText(approvers[4]);
            chkFive.setVisibility(View.VISIBLE);
            chkSix.setText(approvers[5]);
            chkSix.setVisibility(View.VISIBLE);
            chkSeven.setText(approvers[6]);
            chkSeven.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Joins items with the separator between them only. For example, ["A","B","C"] with ',' gives
     * "A,B,C", a single item gives just that item, and an empty list gives "". Items are appended
     * through StringBuilder.append(Object), so a null item becomes the text "null".
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
