/*
 * Shows the signed-in user's approval requests in two tabs: requests waiting for their approval
 * and requests they have already approved. onCreate reads userId, companyId and token from the
 * "data" preferences and shows the progress dialog. It then posts to the same endpoint twice:
 * initData(false) only fills the count on the approved tab, while initDate(true) fills the list
 * and the count for the pending tab. A tab click in onClick changes the shared is flag, recolors
 * the tabs, shows the dialog again and calls initDate, which rebuilds data and swaps in a new
 * adapter. Tapping a row opens a detail screen chosen by the order number's prefix.
 */
package com.app.weike.approve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.weike.application.MainActivity;
import com.app.weike.approve.adapter.WaitForMeApproveAdapter;
import com.app.weike.dialog.CustomProgressDialog;
import com.app.weike.weike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WaitForMeApproveActivity extends Activity implements View.OnClickListener {

    private ListView wait_for_me_approve_list_View;

    /**
     * Shown only after a response with code 300, and hidden on code 200; it is always the opposite
     * of layout_wait_for_me_cont and the list.
     */
    private RelativeLayout wait_for_me_context;
    private RelativeLayout layout_wait_for_me_cont;

    /**
     * The ids default to 0 and the token to null when the keys are missing; all three are read
     * once in onCreate and sent with every request.
     */
    private int userId;
    private int companyId;
    private String token;
    private TextView tab_wait_for_me_approve_tv;
    private TextView tab_wait_for_me_approve_tv_underline;
    private TextView tab_me_approve_is_ok_tv;
    private TextView tab_me_approve_is_ok_tv_underline;
    private WaitForMeApproveAdapter waitForMeApproveAdapter;
    /**
     * Replaced by a new list on each code 200 response in initDate, so rows from the other tab
     * never mix in.
     */
    private List<Map<String,Object>> data;
    /**
     * Shown in onCreate and on each tab click. It is dismissed by initDate's callbacks, and by
     * initData only on codes 600 and 300.
     */
    private CustomProgressDialog dialog;
    private boolean is = true;//判断是否是待我审批的请求
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils must be initialised before the x.http() calls below.
        x.Ext.init(getApplication());
        setContentView(R.layout.activity_wait_for_me_approve);
        wait_for_me_approve_list_View = (ListView) findViewById(R.id.wait_for_me_approve_list_View);
        layout_wait_for_me_cont = (RelativeLayout) findViewById(R.id.layout_wait_for_me_cont);
        wait_for_me_context = (RelativeLayout) findViewById(R.id.wait_for_me_context);
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0);
        companyId = sp.getInt("companyId", 0);
        token = sp.getString("token", null);
        tab_wait_for_me_approve_tv = (TextView) findViewById(R.id.tab_wait_for_me_approve_tv);
        tab_wait_for_me_approve_tv_underline = (TextView) findViewById(R.id.tab_wait_for_me_approve_tv_underline);
        findViewById(R.id.wait_for_me_approve_process_back).setOnClickListener(this);
        findViewById(R.id.wait_for_me_approve_process_back_tv).setOnClickListener(this);
        tab_me_approve_is_ok_tv = (TextView) findViewById(R.id.tab_me_approve_is_ok_tv);
        tab_me_approve_is_ok_tv_underline = (TextView) findViewById(R.id.tab_me_approve_is_ok_tv_underline);
        tab_wait_for_me_approve_tv.setOnClickListener(WaitForMeApproveActivity.this);
        tab_me_approve_is_ok_tv.setOnClickListener(WaitForMeApproveActivity.this);
        dialog = new CustomProgressDialog(WaitForMeApproveActivity.this, R.style.DialogStyle, "正在加载中", R.anim.frame);
            dialog.show();
        // Both requests run asynchronously and may finish in either order. Each writes a different
        // tab label, so their order does not matter for the counts.
        initData(false);

            // The field starts true and nothing has changed it yet, so this branch always runs on
            // first load.
            if (is){//判断是否是待我审批的请求
                tab_wait_for_me_approve_tv.setTextColor(ContextCompat.getColor(this, R.color.shennan));
                tab_wait_for_me_approve_tv_underline.setVisibility(View.VISIBLE);
                initDate(is);
            }
        // The order number and id are read from the row's text views, not from data, so the
        // adapter's row layout must contain these two view ids.
        wait_for_me_approve_list_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView approvaloder = (TextView) view.findViewById(R.id.wait_for_me_approve_ltem_tv_approvaloder);
                TextView  approvaloderId = (TextView) view.findViewById(R.id.wait_for_me_approve_ltem_tv_approvaloderId);

                String loder = approvaloder.getText().toString();
                Log.i("loder",loder);
                String loderId = approvaloderId.getText().toString();
                // The checks below run in a fixed order: an order containing both "TY" and "CG"
                // opens the general screen. One with none of the three prefixes, for example
                // "AB12", falls through to the leave screen.
                boolean ty = loder.contains("TY");// 包含单列 则为通用审批
                boolean cg = loder.contains("CG");// 包含单列 则为采购审批
                boolean bx = loder.contains("BX");// 包含单列 则为报销审批
                // The same value "g" is passed unchanged to every target activity.
                String  linear = "g";
                if (ty){
                    Intent intent = new Intent();
                    intent.putExtra("loder",loder);
                    intent.putExtra("loderId",loderId);
                    intent.putExtra("linear",linear);
                    intent.setClass(WaitForMeApproveActivity.this, MyCurrencyApproveActivity.class);
                    startActivity(intent);
                }else if (cg){
                    Intent intent = new Intent();
                    intent.putExtra("loder",loder);
                    intent.putExtra("loderId",loderId);
                    intent.putExtra("linear",linear);
                    intent.setClass(WaitForMeApproveActivity.this, MyPurchaseApproveActivity.class);
                    startActivity(intent);
                }else if (bx){
                    Intent intent = new Intent();
                    intent.putExtra("loder",loder);
                    intent.putExtra("loderId",loderId);
                    intent.putExtra("linear",linear);
                    intent.setClass(WaitForMeApproveActivity.this, MyReimbursementApproveActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("loder",loder);
                    intent.putExtra("loderId",loderId);
                    intent.putExtra("linear",linear);
                    intent.setClass(WaitForMeApproveActivity.this, MyLeaveApproveContextActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The is argument is sent as "bool" and chooses which list the server returns. A code 200
     * reply redraws the list and the label of the matching tab.
     */
    private void initDate(boolean is) {
        RequestParams params = new RequestParams("http://login.app.example/app/myApprovalListAppAction.do");
        params.addParameter("bool",is);
        params.addParameter("companyId", companyId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        // The request is sent with the GBK charset.
        params.setCharset("gbk");
        Log.i("我的审批...",params.getUri());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObj = JSON.parseObject(s);
                    String codes = jsonObj.getString("code");
                    Log.i("code",codes);
                    // A missing or non-numeric code makes parseInt throw, which ends in the catch
                    // below and shows the failure toast.
                    int code = Integer.parseInt(codes);
                    if (200 == code) {
                        JSONArray array = jsonObj.getJSONArray("data_info");
                        wait_for_me_approve_list_View.setVisibility(View.VISIBLE);
                        layout_wait_for_me_cont.setVisibility(View.VISIBLE);
                        wait_for_me_context.setVisibility(View.GONE);
                        // Only the active tab's label changes; for example, three items with is
                        // true give "待我审批的(3)".
                        if (is){
                            tab_wait_for_me_approve_tv.setText("待我审批的("+array.size()+")");
                        }else {
                            tab_me_approve_is_ok_tv.setText("我已审批的("+array.size()+")");
                            // An empty approved list dismisses the dialog here, and it is
                            // dismissed again after the adapter is set.
                            if (array.size() == 0 ){
                                dialog.dismiss();
                            }
                        }
                        data = new ArrayList<Map<String,Object>>();
                        for (int i = 0; i < array.size(); i++) {
                            Map<String,Object> map = new HashMap<String,Object>();
                            JSONObject oj = array.getJSONObject(i);
                            String approvaloder = oj.getString("approvaloder");
                            String approvaloderName = oj.getString("approvaloderName");
                            String approvaloderId = oj.getString("approvaloderId");
                            String crateTime = oj.getString("crateTime");
                            String filtrationType;
                            // When orderStatus is absent the row is treated as status "1". When it
                            // is present, it is cast to String, so a non-string value throws and
                            // lands in the catch.
                            if (oj.containsKey("orderStatus")){
                                filtrationType = (String) oj.get("orderStatus");
                            }else{
                                filtrationType = "1";//默认为审批中
                            }
                            // Only rows whose JSON has an image get an "image" key; otherwise the
                            // key is absent from the map.
                            if (oj.containsKey("image")){

                                String image = (String) oj.get("image");
                                map.put("image",image);
                            }
                            map.put("approvaloder",approvaloder);
                            map.put("approvaloderName",approvaloderName);
                            map.put("approvaloderId",approvaloderId);
                            map.put("crateTime",crateTime);

                            // Status "2" and "3" have their own labels, and any other value except
                            // "1", for example "5", gets the 撤回 label.
                            if (filtrationType.equals("1")){
                                map.put("filtrationType","审批中");
                            }else if (filtrationType.equals("2")){
                                map.put("filtrationType","审批通过");
                            }else if (filtrationType.equals("3")){
                                map.put("filtrationType","拒绝");
                            }else{
                                map.put("filtrationType","撤回");
                            }
                            data.add(map);
                        }
                        // A new adapter is built on each load instead of updating the old one.
                        waitForMeApproveAdapter = new WaitForMeApproveAdapter(WaitForMeApproveActivity.this,data);
                        wait_for_me_approve_list_View.setAdapter(waitForMeApproveAdapter);
                        dialog.dismiss();
                    }else if (600 == code){
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(WaitForMeApproveActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (300 == code) {
                        dialog.dismiss();
                        wait_for_me_approve_list_View.setVisibility(View.GONE);
                        layout_wait_for_me_cont.setVisibility(View.GONE);
                        wait_for_me_context.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses the error callback so that a parse failure also dismisses the dialog
                    // and shows the toast.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                Toast.makeText(WaitForMeApproveActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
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
        switch (v.getId()){
            case R.id.wait_for_me_approve_process_back:
                finish();
                break;
            case R.id.wait_for_me_approve_process_back_tv:
                finish();
                break;
            case R.id.tab_wait_for_me_approve_tv://待我审批的请求
                tab_me_approve_is_ok_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
                tab_me_approve_is_ok_tv_underline.setVisibility(View.GONE);
                tab_wait_for_me_approve_tv.setTextColor(ContextCompat.getColor(this,R.color.shennan));
                tab_wait_for_me_approve_tv_underline.setVisibility(View.VISIBLE);
                is = true;
                // The dialog is shown again because initDate's callbacks dismiss it on every path
                // except unhandled codes.
                dialog.show();
                initDate(is);
                break;
            case R.id.tab_me_approve_is_ok_tv://已审批的请求
                tab_me_approve_is_ok_tv.setTextColor(ContextCompat.getColor(this, R.color.shennan));
                tab_me_approve_is_ok_tv_underline.setVisibility(View.VISIBLE);
                tab_wait_for_me_approve_tv.setTextColor(ContextCompat.getColor(this,R.color.black));
                tab_wait_for_me_approve_tv_underline.setVisibility(View.GONE);
                is = false;
                dialog.show();
                initDate(is);
                break;
                default:
                    break;
        }
    }

    /**
     * 首次进入时获取我已审批的数量
     */
    private void initData(boolean is) {
        // Same endpoint and parameters as initDate. On code 200 it sets only the approved tab's
        // count and leaves the list and the dialog alone.
        RequestParams params = new RequestParams("http://login.app.example/app/myApprovalListAppAction.do");
        params.addParameter("bool",is);
        params.addParameter("companyId", companyId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.setCharset("gbk");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObj = JSON.parseObject(s);
                    String codes = jsonObj.getString("code");
                    int code = Integer.parseInt(codes);
                    if (200 == code) {
                        JSONArray array = jsonObj.getJSONArray("data_info");
                        // The count is the size of data_info; for example, five approved items
                        // give "我已审批的(5)".
                        tab_me_approve_is_ok_tv.setText("我已审批的("+array.size()+")");
                        if (array.size() == 0 ){
                            tab_me_approve_is_ok_tv.setText("我已审批的(0)");
                        }
                    }else if (600 == code){
                        // Codes 600 and 300 are handled the same way as in initDate, so this count
                        // request alone can also leave the screen or show the empty view.
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(WaitForMeApproveActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (300 == code) {
                        dialog.dismiss();
                        wait_for_me_approve_list_View.setVisibility(View.GONE);
                        layout_wait_for_me_cont.setVisibility(View.GONE);
                        wait_for_me_context.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Parse failures here are only logged: no toast is shown and the dialog is not
                    // dismissed by this callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
