/*
 * Shows one leave request in detail and lets the current user approve or reject it. On creation
 * the activity reads session values from SharedPreferences and the record id from the intent, then
 * initDate posts a detail request and fills the header, times, reason, up to four attachment
 * thumbnails, the approval-history list and the visibility of the action buttons from the
 * response. Approving opens a dialog that loads candidate next approvers into up to seven
 * checkboxes, collects the checked names and ids in the shared list and listId fields, and joins
 * them with listToString. Rejecting opens a simpler dialog with only a reason field. Both paths
 * end in initState, which posts the decision; its callback then signals mHandler, which shows a
 * result toast on the UI thread and, on success, moves to the waiting-approval screen.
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

/**
 * Implements View.OnClickListener so that a single onClick switches on the view id for the back
 * icon and the tongyi and jujue buttons.
 */
public class MyLeaveApproveContextActivity extends Activity implements View.OnClickListener{
	private LinearLayout my_leave_approve_context_linear;
	private ImageView my_approve_head_portrait_im,my_leave_approve_approva_image;
	private TextView my_leave_approve_context_top,my_leave_approve_name_tv,my_leave_approve_action,
	my_leave_approve_number,my_leave_approve_type,my_leave_approve_start_time,my_leave_approve_end_time,
	my_leave_approve_date_day,my_leave_approve_date_time,my_leave_approve_content,my_leave_approve_createTime,
	my_leave_approve__title_name,my_leave_approve_tongyi,my_leave_approve_state,my_leave_approve_jujue,my_leave_approve_context_comments,
	my_leave_approve_department;
	/**
	 * token, img and name come from the "data" preferences, and loder, loderId and linear come
	 * from the intent extras; attachPath1 to attachPath5 hold the relative attachment paths from
	 * atta_list in response order, with backslashes already turned into slashes.
	 */
	private String token,loder,loderId,linear,img,name,attachPath1,attachPath2,attachPath3,attachPath4,attachPath5;
	private ImageView my_leave_approvae_askImage;
	/**
	 * len is set inside the atta_list loop, so it only changes when the array has at least one
	 * entry; on a first load with an empty array it keeps its default of 0.
	 */
	private int userId,companyId,len;
	/**
	 * Holds one map per data_info entry, with the keys name, stuta, image, approvalTime and
	 * approvalComments; it is rebuilt on each successful detail load and then handed to the
	 * adapter.
	 */
	private List<Map<String, Object>> data;
	private MyLeaveApproveContextAdapter myLeaveApproveContextAdapter;
	private MyListView my_leave_approve_list;
	private ImageView ivApprove;
	/**
	 * dialog covers the detail load in initDate; dialogTwo covers the submission in initState and
	 * is dismissed either by mHandler or by the code 600 branch.
	 */
	private CustomProgressDialog dialog,dialogTwo;
	private ImageView ivAttach1,ivAttach2,ivAttach3,ivAttach4;//审批图片
	//弹出同意dialog中的控件
	private CheckBox chkOne,chkTwo,chkThree,chkFour,chkFive,chkSix,chkSeven;
	/**
	 * Rebound each time the approve dialog opens; reject declares its own local EditText with the
	 * same name instead of using this field.
	 */
	private EditText etEaxmineReason;
	private TextView tvApprover;
	private LinearLayout lldialog;
	/**
	 * approvers and approverIds are parallel arrays filled from the same data_info entry at each
	 * index, and checkbox k+1 maps to index k in both.
	 */
	private String[] approvers;
	private String[] approverIds;
	/**
	 * Names and ids of the checked approvers, kept in check order; both lists are cleared whenever
	 * the approve dialog opens and are joined with commas before submission.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listId = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises xUtils with the application so that x.http() and x.image() work in the
		// methods below.
		x.Ext.init(getApplication());
		setContentView(R.layout.activity_my_leave_approve_context);
		
		// Values missing from preferences fall back to null or 0, and those defaults are sent
		// unchanged as request parameters.
		SharedPreferences read = getSharedPreferences("data",MODE_PRIVATE);
		img = read.getString("img",null);
		userId = read.getInt("userId", 0);
		companyId = read.getInt("companyId", 0);
		name = read.getString("userName", null);
		token = read.getString("token", null);
		
		loder = getIntent().getExtras().getString("loder");
		loderId = getIntent().getExtras().getString("loderId");
		linear = getIntent().getExtras().getString("linear");
		my_leave_approve_context_linear = (LinearLayout) findViewById(R.id.my_leave_approve_context_linear);
		// Putting the constant first keeps the comparison safe when the linear extra is absent;
		// only "g" makes the action area visible here, and the detail response can hide it again
		// later.
		if("g".equals(linear)){
			my_leave_approve_context_linear.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.my_leave_approve_context_back_iv).setOnClickListener(this);
		my_approve_head_portrait_im = (ImageView) findViewById(R.id.my_approve_head_portrait_im);
		my_leave_approve_approva_image = (ImageView) findViewById(R.id.my_leave_approve_approva_image);
		my_leave_approve_context_top  = (TextView) findViewById(R.id.my_leave_approve_context_top);
		my_leave_approve_name_tv = (TextView) findViewById(R.id.my_leave_approve_name_tv);
		my_leave_approve_action = (TextView)findViewById(R.id.my_leave_approve_action);
		my_leave_approve_number = (TextView)findViewById(R.id.my_leave_approve_number);
		my_leave_approve_type = (TextView) findViewById(R.id.my_leave_approve_type);
		my_leave_approve_start_time = (TextView)findViewById(R.id.my_leave_approve_start_time);
		my_leave_approve_end_time = (TextView)findViewById(R.id.my_leave_approve_end_time);
		my_leave_approve_date_day = (TextView)findViewById(R.id.my_leave_approve_date_day);
		my_leave_approve_date_time = (TextView)findViewById(R.id.my_leave_approve_date_time);
		my_leave_approve_content = (TextView)findViewById(R.id.my_leave_approve_content);
		my_leave_approve_createTime = (TextView)findViewById(R.id.my_leave_approve_createTime);
		my_leave_approve__title_name = (TextView)findViewById(R.id.my_leave_approve__title_name);
		my_leave_approve_tongyi = (TextView)findViewById(R.id.my_leave_approve_tongyi);
		my_leave_approve_tongyi.setOnClickListener(this);
		my_leave_approvae_askImage = (ImageView)findViewById(R.id.my_leave_approvae_askImage);
		my_leave_approve_state = (TextView)findViewById(R.id.my_leave_approve_state);
		my_leave_approve_jujue = (TextView)findViewById(R.id.my_leave_approve_jujue);
		my_leave_approve_jujue.setOnClickListener(this);
		my_leave_approve_context_comments = (TextView)findViewById(R.id.my_leave_approve_context_comments);
		my_leave_approve_list = (MyListView)findViewById(R.id.my_leave_approve_list);
		ivApprove = (ImageView) findViewById(R.id.img_approve_agr_ref);
		ivAttach1 = (ImageView) findViewById(R.id.iv_attach1);
		ivAttach2 = (ImageView) findViewById(R.id.iv_attach2);
		ivAttach3 = (ImageView) findViewById(R.id.iv_attach3);
		ivAttach4 = (ImageView) findViewById(R.id.iv_attach4);
		// Called last because the response callback writes into every view bound above.
		initDate();
	}
	private void initDate() {
		// The progress dialog is shown before the request starts and is dismissed on every
		// outcome: each code branch, any parse exception and the error callback.
		dialog = new CustomProgressDialog(this,R.style.DialogStyle,"正在加载中",R.anim.frame);
		dialog.show();
		RequestParams params = new RequestParams("http://app.company.example/app/askForLeaveOperateAppAction.do");
		params.addParameter("loderId", loderId);
		params.addParameter("companyId", companyId);
		params.addParameter("userId", userId);
		params.addParameter("token", token);
		// Request parameters are encoded as GBK, the same charset the other requests in this
		// activity use.
		params.setCharset("gbk");
		Log.i("请假详情",params.getUri());
		// The callback updates views directly, so it relies on xUtils delivering results on the UI
		// thread.
		x.http().post(params, new Callback.CommonCallback<String>() {	
			
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					// Any missing key or value of the wrong type in the fields read with get or a
					// cast throws here or below, and the catch at the end sends it to onError.
					int code = (int)jsonObj.get("code");
					if(200==code){
						String userName = (String)jsonObj.get("userName");
						String leaveCode = (String)jsonObj.get("leaveCode");
						String leaveType = (String)jsonObj.get("leaveType");
						String startDate = (String)jsonObj.get("startDate");
						String startTime = (String)jsonObj.get("startTime");
						String endDate = (String)jsonObj.get("endDate");
						String endTime = (String)jsonObj.get("endTime");
						String totallTime = (String)jsonObj.get("totallTime");
						String time = (String)jsonObj.get("time");
						String reason = (String)jsonObj.get("reason");
                        String create = (String) jsonObj.get("create");
						String state = (String)jsonObj.get("state");

						// Attachments are read in order, and each index from 0 to 4 goes into its
						// own path field; entries after the fifth are only logged.
						JSONArray arr = jsonObj.getJSONArray("atta_list");
						for (int i = 0; i < arr.length(); i++) {
							len = arr.length();
							JSONObject o = arr.getJSONObject(i);
							String atchPacth = (String) o.get("atchPath");
							if (i==0){
								attachPath1=atchPacth;
								// The Java literal "\\\\" is the regex \\, which matches one
								// backslash, so a path such as upload\leave\a.jpg becomes
								// upload/leave/a.jpg.
								attachPath1 = attachPath1.replaceAll("\\\\", "/");
							}
							if (i==1){
								attachPath2 = atchPacth;

								attachPath2=attachPath2.replaceAll("\\\\", "/");
							}
							if (i==2){
								attachPath3 = atchPacth;
								attachPath3=attachPath3.replaceAll("\\\\", "/");
							}
							if (i==3){
								attachPath4 = atchPacth;
								attachPath4=attachPath4.replaceAll("\\\\", "/");
							}
							if (i==4){
								attachPath5 = atchPacth;
								attachPath5=attachPath5.replaceAll("\\\\", "/");
							}

							Log.i("atchPacth",atchPacth);
						}
						// The same placeholder image is used while a thumbnail loads and when it
						// fails to load.
						ImageOptions options = new ImageOptions.Builder()
								.setLoadingDrawableId(R.mipmap.yjz)
								.setFailureDrawableId(R.mipmap.yjz)
								.build();
						// Picks how many thumbnails to bind from the attachment count. len 1 binds
						// ivAttach1; 2 binds views 1–2; 3 binds views 1–3; any other nonzero value
						// binds all four. For example, with len 5 four views are bound and
						// attachPath5 is stored but has no view.
						if (len==0){

						}
						else if (len==1){

							x.image().bind(ivAttach1,"http://app.company.example/"+attachPath1,options);
							// Opens PictureSetActivity with the relative path under the key "ss",
							// not with the full URL that was used for the thumbnail.
							ivAttach1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath1);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}
						else if (len==2){

							x.image().bind(ivAttach1,"http://app.company.example/"+attachPath1,options);
							ivAttach1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss",attachPath1 );
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach2,"http://app.company.example/"+attachPath2,options);
							ivAttach2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath2);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}
						else if (len==3){

							x.image().bind(ivAttach1,"http://app.company.example/"+attachPath1,options);
							ivAttach1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss",attachPath1 );
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach2,"http://app.company.example/"+attachPath2,options);
							ivAttach2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath2);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach3,"http://app.company.example/"+attachPath3,options);
							ivAttach3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath3);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}
						else{
							x.image().bind(ivAttach1,"http://app.company.example/"+attachPath1,options);
							ivAttach1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss",attachPath1 );
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach2,"http://app.company.example/"+attachPath2,options);
							ivAttach2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath2);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach3,"http://app.company.example/"+attachPath3,options);
							ivAttach3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath3);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							x.image().bind(ivAttach4,"http://app.company.example/"+attachPath4,options);
							ivAttach4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MyLeaveApproveContextActivity.this, PictureSetActivity.class);
									Bundle b = new Bundle();
									b.putString("ss", attachPath4);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
						}


						// The state string drives the controls: "审批中" (in approval) labels the two
						// buttons 同意 and 拒绝, which onClick later passes on as the decision text.
						// The two finished states show the agree or refuse stamp and hide the
						// action area and both buttons.
						if ("审批中".equals(state)) {
							my_leave_approve_tongyi.setText("同意");
							my_leave_approve_jujue.setText("拒绝");
						}else if("审批通过".equals(state)){
							ivApprove.setImageResource(R.mipmap.approve_agree);
							my_leave_approve_context_linear.setVisibility(View.GONE);
							my_leave_approve_tongyi.setVisibility(View.GONE);
							my_leave_approve_jujue.setVisibility(View.GONE);
						}else if("审批未通过".equals(state)){
							ivApprove.setImageResource(R.mipmap.approve_refuse);
							my_leave_approve_context_linear.setVisibility(View.GONE);
							my_leave_approve_tongyi.setVisibility(View.GONE);
							my_leave_approve_jujue.setVisibility(View.GONE);
						}
						// These fields are optional, so they are checked with has() before
						// reading; if a field is absent, its view keeps its layout text.
						if (jsonObj.has("approver")){
							String approver = (String)jsonObj.get("approver");
							my_leave_approve__title_name.setText(approver);
						}
						if (jsonObj.has("approvalComments")){
							String approvalComments = (String)jsonObj.get("approvalComments");
							my_leave_approve_context_comments.setText(approvalComments);
						}
						if (jsonObj.has("approvalTime")){
							String approvalTime = (String)jsonObj.get("approvalTime");
							my_leave_approve_createTime.setText(approvalTime);
						}
						// The request image is drawn 80dp with a 40dp radius and the header
						// portrait 40dp with a 20dp radius, so each radius is half the size and
						// both show as circles cropped to the centre.
						if (jsonObj.has("userImage")){
							String userImage = (String)jsonObj.get("userImage");
							ImageOptions imageOptions = new ImageOptions.Builder()
									.setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
									.setRadius(DensityUtil.dip2px(40)).setCrop(true)
									.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(R.mipmap.moren_user)
									.setFailureDrawableId(R.mipmap.moren_user)
									.build();
							x.image().bind(my_leave_approvae_askImage,"http://app.company.example/"+userImage,imageOptions);
							ImageOptions options1 = new ImageOptions.Builder()
									.setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40))
									.setRadius(DensityUtil.dip2px(20)).setCrop(true)
									.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(R.mipmap.moren_user)
									.setFailureDrawableId(R.mipmap.moren_user)
									.build();
							x.image().bind(my_approve_head_portrait_im,"http://app.company.example/"+userImage,options1);
						}else{
							my_leave_approvae_askImage.setImageResource(R.mipmap.moren_user);
							my_approve_head_portrait_im.setImageResource(R.mipmap.moren_user);
						}
						// The title is the user name followed by the literal suffix 的请假.
						my_leave_approve_context_top.setText(userName+"的请假");
						my_leave_approve_name_tv.setText(userName);
						my_leave_approve_number.setText(leaveCode);
						my_leave_approve_type.setText(leaveType);
						// Date and time are joined with two spaces, for start and for end alike.
						my_leave_approve_start_time.setText(startDate+"  "+startTime);
						my_leave_approve_end_time.setText(endDate+"  "+endTime);
						my_leave_approve_date_day.setText(totallTime);
						my_leave_approve_date_time.setText(time);
						my_leave_approve_content.setText(reason);
						
						// Builds the approval-history rows; image is optional and defaults to an
						// empty string, while stuta, name, approvalTime and approvalComments are
						// required.
						JSONArray array = (JSONArray) jsonObj.get("data_info");
						data = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject oj = array.getJSONObject(i);
							String image = "";
							if(oj.has("image")){
								image = (String) oj.get("image");
							}
							String stuta = (String) oj.get("stuta");
							String name = (String) oj.get("name");
							// The local name shadows the field, so the current user's name is read
							// through the outer instance. If this user's entry already has stuta
							// 已同意 or 已拒绝, the action controls are hidden even when the overall
							// state is still 审批中. The match is made on display name, not on user
							// id.
							if(name.equals(MyLeaveApproveContextActivity.this.name) &&(stuta.equals("已同意")||stuta.equals("已拒绝"))){
								my_leave_approve_context_linear.setVisibility(View.GONE);
								my_leave_approve_tongyi.setVisibility(View.GONE);
								my_leave_approve_jujue.setVisibility(View.GONE);
							}
							String approvalTime = (String) oj.get("approvalTime");
							String approvalComments = (String) oj.get("approvalComments");
							map.put("name", name);
							map.put("stuta", stuta);
							map.put("image", image);
							map.put("approvalTime", approvalTime);
							map.put("approvalComments", approvalComments);
							data.add(map);
							}
						// The adapter is created only after the whole list is built, and
						// setDivider(null) removes the row separators.
						myLeaveApproveContextAdapter = new MyLeaveApproveContextAdapter(MyLeaveApproveContextActivity.this, data);
						my_leave_approve_list.setAdapter(myLeaveApproveContextAdapter);
						my_leave_approve_list.setDivider(null);
						
						// The spinner is dismissed only after every view has been filled.
						dialog.dismiss();
					}else if(600==code){
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyLeaveApproveContextActivity.this, MainActivity.class);
						startActivity(intent);
					}else{
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Calls onError by hand so that parse failures get the same dismiss and
					// failure toast as network errors.
					onError(e, true);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				dialog.dismiss();
				Toast.makeText(MyLeaveApproveContextActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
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
	 * The approve and reject buttons pass their current text, such as 同意 for tongyi, and initState
	 * later maps that text to a numeric state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_leave_approve_context_back_iv:
			finish();
			break;
		case R.id.my_leave_approve_tongyi:
			String state = my_leave_approve_tongyi.getText().toString();
			approve(state);
			break;
		case R.id.my_leave_approve_jujue:
			String sta = my_leave_approve_jujue.getText().toString();
			reject(sta);
			break;
		default:
			break;
		}
	}

	//同意
	private void approve(final String state){
		// Each call inflates a new dialog view and rebinds the shared checkbox, reason and label
		// fields to it, so the listeners below always refer to the dialog that is currently open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View root = LayoutInflater.from(this).inflate(R.layout.dialog_examine_and_approve_agree, null);
		dialog.setView(root,0,0,0,0);
		dialog.show();
		// Clearing here stops names and ids checked in an earlier dialog from leaking into this
		// submission.
		list.clear();
		listId.clear();
		lldialog = (LinearLayout) root.findViewById(R.id.ll_dialog);
		etEaxmineReason = (EditText)root.findViewById(R.id.et_agree_reason);
		chkOne = (CheckBox) root.findViewById(R.id.chk_1);
		chkTwo = (CheckBox) root.findViewById(R.id.chk_2);
		chkThree = (CheckBox) root.findViewById(R.id.chk_3);
		chkFour = (CheckBox) root.findViewById(R.id.chk_4);
		chkFive = (CheckBox) root.findViewById(R.id.chk_5);
		chkSix = (CheckBox) root.findViewById(R.id.chk_6);
		chkSeven = (CheckBox) root.findViewById(R.id.chk_7);
		tvApprover = (TextView) root.findViewById(R.id.tv_approver);
		// Asks for the candidate next approvers of this record, using the record id loderId and
		// the bill key askForLeaveOrder.
		RequestParams params = new RequestParams("http://app.company.example/app/workFlowApproverListAppAction.do");
		params.addParameter("companyId", companyId);
		params.addParameter("userId", userId);
		params.addParameter("token", token);
		params.addParameter("recordId", loderId);
		Log.i("recordId....",loderId);
		params.addParameter("billKey", "askForLeaveOrder");
		params.setCharset("gbk");
		Log.i("审批人列表",params.getUri());
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String s) {
				com.alibaba.fastjson.JSONObject obj = JSON.parseObject(s);
				// This callback reads the code as a string with fastjson and parses it to an int,
				// whereas the other two requests use org.json.
				String codes = obj.getString("code");
				int code = Integer.parseInt(codes);
				if (200 == code) {
					com.alibaba.fastjson.JSONArray array = obj.getJSONArray("data_info");
					// The selection area is shown only when at least one candidate is returned.
					if (array.size()>0){
						lldialog.setVisibility(View.VISIBLE);
					}
					// Both arrays are reallocated to the response size, replacing any values from
					// an earlier dialog.
					approvers = new String[array.size()];
					approverIds = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						com.alibaba.fastjson.JSONObject o = array.getJSONObject(i);
						String userName =  o.getString("userName");
						String userId = o.getString("userId");
						approvers[i] = userName;
						approverIds[i] = userId;
					}
					// Passes the last index rather than the count. For example, 3 approvers give 2
					// and show three boxes, while an empty list gives -1 and shows no box, only
					// the label.
					initApprover(array.size()-1);//加载下一审批人
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Toast.makeText(MyLeaveApproveContextActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String s) {
				return false;
			}
		});

		Button btnOk = (Button) root.findViewById(R.id.btn_ok_examina);
		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel_examine);
		//多选框的监听
		chkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box text is the approver name that initApprover set. Checking adds that name
				// and the id at index 0 only if they are absent, and unchecking removes them, so
				// each value appears at most once.
				String chkOneName = chkOne.getText().toString();
				if (isChecked){
					if (!list.contains(chkOneName)){
						list.add(chkOneName);
					}
					if (!listId.contains(approverIds[0])){
						listId.add(approverIds[0]);
					}
				}else{
					if (list.contains(chkOneName)){
						list.remove(chkOneName);
					}
					if (listId.contains(approverIds[0])){
						listId.remove(approverIds[0]);
					}
				}
			}
		});
		// Same add-or-remove pattern as the first box, tied to index 1 of approverIds.
		chkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkTwoName = chkTwo.getText().toString();
				if (isChecked){
					if (!list.contains(chkTwoName)){
						list.add(chkTwoName);
					}
					if (!listId.contains(approverIds[1])){
						listId.add(approverIds[1]);
					}
				}else{
					if (list.contains(chkTwoName)){
						list.remove(chkTwoName);
					}
					if (listId.contains(approverIds[1])){
						listId.remove(approverIds[1]);
					}
				}
			}
		});
		chkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkThreeName = chkThree.getText().toString();
				if (isChecked){
					if (!list.contains(chkThreeName)){
						list.add(chkThreeName);
					}
					if (!listId.contains(approverIds[2])){
						listId.add(approverIds[2]);
					}
				}else{
					if (list.contains(chkThreeName)){
						list.remove(chkThreeName);
					}
					if (listId.contains(approverIds[2])){
						listId.remove(approverIds[2]);
					}
				}
			}
		});
		chkFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkFourName = chkFour.getText().toString();
				if (isChecked){
					if (!list.contains(chkFourName)){
						list.add(chkFourName);
					}
					if (!listId.contains(approverIds[3])){
						listId.add(approverIds[3]);
					}
				}else{
					if (list.contains(chkFourName)){
						list.remove(chkFourName);
					}
					if (listId.contains(approverIds[3])){
						listId.remove(approverIds[3]);
					}
				}
			}
		});
		chkFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkFiveName = chkFive.getText().toString();
				if (isChecked){
					if (!list.contains(chkFiveName)){
						list.add(chkFiveName);
					}
					if (!listId.contains(approverIds[4])){
						listId.add(approverIds[4]);
					}
				}else{
					if (list.contains(chkFiveName)){
						list.remove(chkFiveName);
					}
					if (listId.contains(approverIds[4])){
						listId.remove(approverIds[4]);
					}
				}
			}
		});
		chkSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkSixName = chkSix.getText().toString();
				if (isChecked){
					if (!list.contains(chkSixName)){
						list.add(chkSixName);
					}
					if (!listId.contains(approverIds[5])){
						listId.add(approverIds[5]);
					}
				}else{
					if (list.contains(chkSixName)){
						list.remove(chkSixName);
					}
					if (listId.contains(approverIds[5])){
						listId.remove(approverIds[5]);
					}
				}
			}
		});
		// The seventh and last box is tied to index 6; candidates after the seventh have no box
		// and cannot be chosen.
		chkSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String chkSevenName = chkSeven.getText().toString();
				if (isChecked){
					if (!list.contains(chkSevenName)){
						list.add(chkSevenName);
					}
					if (!listId.contains(approverIds[6])){
						listId.add(approverIds[6]);
					}
				}else{
					if (list.contains(chkSevenName)){
						list.remove(chkSevenName);
					}
					if (listId.contains(approverIds[6])){
						listId.remove(approverIds[6]);
					}
				}
			}
		});
		//提交按钮----------------------
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks submission only when no box is checked and the candidate list is either
				// not loaded yet or non-empty. For example, if the response held zero approvers,
				// approvers.length is 0, the condition is false, and the decision goes out with
				// empty names and ids.
				if (!chkOne.isChecked()&&!chkTwo.isChecked()&&
						!chkThree.isChecked()&&!chkFour.isChecked()&&
						!chkFive.isChecked()&&!chkSix.isChecked()&&
						!chkSeven.isChecked()&&(approvers == null || approvers.length > 0)){
					Toast.makeText(MyLeaveApproveContextActivity.this,"请选择下一节点审批人",Toast.LENGTH_SHORT).show();
				}else{
					// Joins the selections in check order, for example two checked names become
					// "A,B" and their ids "7,9".
					String approveNames = listToString(list, ',');
					Log.i("approveNames",approveNames);
					String approveNamesId = listToString(listId,',');
					Log.i("approveNamesId",approveNamesId);
					String approveReason =etEaxmineReason.getText().toString();
					// An empty reason is sent as an empty string.
					if(approveReason == null || approveReason.isEmpty()){
						approveReason = "";
					}
					// The selection dialog is closed before submitting because initState shows its
					// own progress dialog.
					dialog.dismiss();
					initState(state,approveReason,approveNames,approveNamesId);
				}
			}
		});
		//取消按钮---------------------------------
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	//弹窗显示下一审批人结果
	private void initApprover(int arraysize){
		// The label is always shown. For arraysize n from 0 to 5, the first n+1 boxes get the
		// matching names and become visible; 6 or more shows all seven, and a negative value shows
		// none.
		tvApprover.setVisibility(View.VISIBLE);
		if (arraysize==0){
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
		}
		if (arraysize==1){
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
		}
		if (arraysize==2){
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
			chkThree.setText(approvers[2]);
			chkThree.setVisibility(View.VISIBLE);
		}
		if (arraysize==3){
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
			chkThree.setText(approvers[2]);
			chkThree.setVisibility(View.VISIBLE);
			chkFour.setText(approvers[3]);
			chkFour.setVisibility(View.VISIBLE);
		}
		if (arraysize==4){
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
		if (arraysize==5){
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
		if (arraysize>=6){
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
	//将选中的审批人装到list中，然后拼接在一起
	public String listToString(List list ,char separator){
		// Appends the separator between items only, never after the last one; for example
		// ["A","B","C"] with ',' gives "A,B,C", and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i<list.size()-1){
				sb.append(separator);
			}
		}
		return sb.toString();
	}
	//拒绝
	private void reject(final String sta){
		// The reject dialog has only a reason field, so the decision is sent with empty approver
		// names and ids.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View root = LayoutInflater.from(this).inflate(R.layout.dialog_examine_and_approve_reject, null);
		dialog.setView(root,0,0,0,0);
		dialog.show();
		final EditText etEaxmineReason = (EditText)root.findViewById(R.id.et_refuse_reason);
		Button btnOk = (Button) root.findViewById(R.id.btn_ok_examina);
		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel_examine);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is sent as typed, even when it is empty.
				String rejectReason = etEaxmineReason.getText().toString();
				dialog.dismiss();
				initState(sta,rejectReason,"","");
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
	 * Only the exact text 同意 maps to state 2; any other text, including 拒绝, maps to 3. For
	 * example, tongyi → approve("同意") → 2, and jujue → reject("拒绝") → 3.
	 */
	private void initState(String state,String reason,String approveNames,String approveNamesId){
		int st;
		if("同意".equals(state)){
			st = 2;
		}else{
			st = 3;
		}
		// This spinner stays visible until mHandler or the 600 branch dismisses it.
		dialogTwo = new CustomProgressDialog(this,R.style.DialogStyle,"正在审批中。。",R.anim.frame);
		dialogTwo.show();
		RequestParams params = new RequestParams("http://app.company.example/app/workFlowExecuteAppAction.do");
		// Each value is sent as a body parameter with the same content type string, and the
		// decision is sent as the int st.
		params.addBodyParameter("userId", userId, "application/json;charset=gbk");
		params.addBodyParameter("companyId", companyId, "application/json;charset=gbk");
		params.addBodyParameter("token", token, "application/json;charset=gbk");
		params.addBodyParameter("recordId", loderId, "application/json;charset=gbk");
		params.addBodyParameter("billKey","askForLeaveOrder", "application/json;charset=gbk");
		params.addBodyParameter("approveNames", approveNames, "application/json;charset=gbk");
		params.addBodyParameter("approveIds", approveNamesId, "application/json;charset=gbk");
		params.addBodyParameter("approvalComments", reason, "application/json;charset=gbk");
		params.addBodyParameter("state", st, "application/json;charset=gbk");
		params.setCharset("gbk");
		Log.i("qingjia shenpi",params.getUri());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					int code = (int)jsonObj.get("code");
					if(200==code){
						// On code 200 a worker thread waits 2000 ms and then posts message 2. The
						// sleep runs off the UI thread, so the spinner keeps animating during the
						// pause.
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
					}else if(600==code){
						// Code 600 closes the spinner and opens MainActivity, again without
						// finishing this screen.
						dialogTwo.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyLeaveApproveContextActivity.this, MainActivity.class);
						startActivity(intent);
					}else{
						// Any other code takes the same 2000 ms path but posts message 1, the
						// failure case.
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
				} catch (Exception e) {
					e.printStackTrace();
					// A response that cannot be parsed is handed to onError, which reports failure
					// at once without the delay.
					onError(e, true);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// Network errors post the failure message straight away, with no 2000 ms pause.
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
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler uses the main looper; messages posted from the worker threads therefore run here on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast toast;
			switch (msg.what) {
			// Failure: closes the spinner and shows a centred long toast with the no_new image
			// added at index 0 of the toast's layout, above the text; the activity stays open so
			// the user can try again.
			case 1:
				dialogTwo.dismiss();
				toast=Toast.makeText(MyLeaveApproveContextActivity.this,"审批失败",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);  //控制显示的位置在中间
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView imageCodeProject = new ImageView(MyLeaveApproveContextActivity.this);
				imageCodeProject.setImageResource(R.mipmap.no_new);
				toastView.addView(imageCodeProject, 0);
				toast.show();
				break;
			// Success: closes the spinner, shows a centred toast with the yes_noe image, opens
			// WaitForMeApproveActivity and finishes this screen, so pressing back does not return
			// to the decided request.
			case 2:
				dialogTwo.dismiss();
				toast=Toast.makeText(MyLeaveApproveContextActivity.this,"恭喜，审批成功",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);  //控制显示的位置在中间
				LinearLayout toastViews = (LinearLayout) toast.getView();
				ImageView imageCodeProjects = new ImageView(MyLeaveApproveContextActivity.this);
				imageCodeProjects.setImageResource(R.mipmap.yes_noe);
				toastViews.addView(imageCodeProjects, 0);
				toast.show();
				Intent intent = new Intent();
				intent.setClass(MyLeaveApproveContextActivity.this, WaitForMeApproveActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
		;
	};
}
