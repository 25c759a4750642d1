/*
 * Shows one general approval record, chosen by the "loderId" extra, and lets the current user
 * agree or reject it. onCreate reads the session values from the "data" preferences and the intent
 * extras, binds the views, then calls initDate, which queries the record and fills the header, up
 * to four attachment thumbnails, the buttons that depend on status, and the approver history list.
 * Agreeing opens a dialog that fetches next-node approver candidates into approvers/approverIds
 * and offers up to seven checkboxes; rejecting opens a reason dialog. Both dialogs end in
 * initState, which posts the decision and reports the outcome through mHandler on the main thread.
 */
package com.app.weike.approve;

import android.annotation.SuppressLint;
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
 * All clickable views in the main layout (back, agree, reject) share this activity as listener and
 * are told apart by view id in onClick.
 */
public class MyCurrencyApproveActivity extends Activity implements View.OnClickListener {

	private TextView my_currency_approve_top_name;//头部名字
	private TextView my_currency_approve_number;//单号
	private TextView my_currency_approve_type;//申请标题
	private TextView my_currency_approve_start_time;//申请时间
	private TextView my_currency_approve_text;//申请文本
	private TextView my_currency_approve_detail;//文本详情
	private TextView my_currency_approve_name;//显示审批人
	private TextView my_currency_approve_state;//审批人通过理由
	private ImageView ivAttach1;//附件1
	private ImageView ivAttach2;//附件2
	private ImageView ivAttach3;//附件3
	private ImageView ivAttach4;//附件4
	private ImageView my_currency_approvalImag;//头像
	private ImageView my_currency_approve_head_portrait_im;//我的控件头像
	private TextView my_leave_approve_createTime;//同意或拒绝时间
	private MyListView my_currency_approve_list;
	private MyLeaveApproveContextAdapter myLeaveApproveContextAdapter;
	/**
	 * Rows for the approver history list: each map holds name, stuta, image, approvalTime and
	 * approvalComments, with missing optional values stored as "". Rebuilt on each successful
	 * query.
	 */
	private List<Map<String, Object>> data;
	private TextView my_currency_approve_tongyi;
	private TextView my_currency_approve_jujue;
	/**
	 * Loading spinner created and shown by initDate; its success path and onError dismiss it.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Taken from the "linear" extra; the value "g" makes the opinion block visible in onCreate.
	 */
	private String linear;
	private LinearLayout my_currency_approve_opinion;
	private String token;
	private String mName;
	/**
	 * userId and companyId default to 0 when the preferences lack them, and every request in this
	 * class sends them.
	 */
	private int userId;
	private int companyId;
	private String loder;
	/**
	 * Record id from the extras; sent as "loderId" to the query and as "recordId" to the
	 * approver-list and execute calls.
	 */
	private String loderId;
	/**
	 * attachPath1 to attachPath5 hold the first five entries of the response's atta_list, with
	 * backslashes replaced by forward slashes, relative to the image host.
	 */
	private String attachPath1;
	private String attachPath2;
	private String attachPath3;
	private String attachPath4;
	private String attachPath5;
	/**
	 * Size of atta_list. It is written inside the loop, so an empty list leaves the earlier value,
	 * which is 0 on a first load.
	 */
	private int len;
	/**
	 * chkOne to chkSeven are rebound from the agree dialog each time approve runs. Checkbox n is
	 * tied to approvers[n-1] and approverIds[n-1].
	 */
	private CheckBox chkOne;
	private CheckBox chkTwo;
	private CheckBox chkThree;
	private CheckBox chkFour;
	private CheckBox chkFive;
	private CheckBox chkSix;
	private CheckBox chkSeven;
	/**
	 * Field so that the agree dialog's OK handler can read the reason; reject uses a local
	 * variable with the same name instead.
	 */
	private EditText etEaxmineReason;
	/**
	 * Submission spinner. mHandler dismisses it, so initState has to create it before any message
	 * can arrive.
	 */
	private CustomProgressDialog dialogTwo;
	private ImageView imgApproveAgrRef;
	private TextView tvApprover;
	private LinearLayout lldialog;
	/**
	 * approvers and approverIds are parallel arrays filled from the approver-list response. The
	 * same index refers to the same candidate.
	 */
	private String[] approvers;
	private String[] approverIds;
	/**
	 * list and listId hold the checked candidate names and ids in the order they were checked.
	 * Both are cleared when approve opens a dialog and joined with commas for submission.
	 */
	private List<String> list = new ArrayList<>();
	private List<String> listId = new ArrayList<>();

	/**
	 * Built on the main thread, so its messages are handled there. what 1 reports failure and what
	 * 2 reports success; both dismiss dialogTwo first.
	 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					dialogTwo.dismiss();
					Toast toast = Toast.makeText(MyCurrencyApproveActivity.this, "审批失败", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					// The toast's own view is cast to a LinearLayout so an icon can be inserted at
					// index 0, which puts it before the message text.
					LinearLayout toastView = (LinearLayout) toast.getView();
					ImageView imageCodeProject = new ImageView(MyCurrencyApproveActivity.this);
					imageCodeProject.setImageResource(R.mipmap.no_new);
					toastView.addView(imageCodeProject, 0);
					toast.show();
					break;
				case 2:
					dialogTwo.dismiss();
					Toast toasts = Toast.makeText(MyCurrencyApproveActivity.this, "恭喜，审批成功", Toast.LENGTH_LONG);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout toastViews = (LinearLayout) toasts.getView();
					ImageView imageCodeProjects = new ImageView(MyCurrencyApproveActivity.this);
					imageCodeProjects.setImageResource(R.mipmap.yes_noe);
					toastViews.addView(imageCodeProjects, 0);
					toasts.show();
					// After a success the user goes to WaitForMeApproveActivity. finish() removes
					// this screen so Back does not return to a record already decided.
					Intent intent = new Intent();
					intent.setClass(MyCurrencyApproveActivity.this, WaitForMeApproveActivity.class);
					startActivity(intent);
					finish();
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes xUtils before any x.http() or x.image() call made by this activity.
		x.Ext.init(getApplication());
		setContentView(R.layout.activity_my_currency_approve);
		// Session values saved elsewhere. Missing ints become 0 and missing strings become null; a
		// null mName matches no row in the history list.
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		userId = sharedata.getInt("userId", 0);
		companyId = sharedata.getInt("companyId", 0);
		mName = sharedata.getString("userName", null);
		token = sharedata.getString("token", null);
		// Expects the activity to be started with an extras bundle, because getExtras() is
		// dereferenced directly.
		loder = this.getIntent().getExtras().getString("loder");
		loderId = this.getIntent().getExtras().getString("loderId");
		linear = this.getIntent().getExtras().getString("linear");
		my_currency_approve_opinion = (LinearLayout) findViewById(R.id.my_currency_approve_opinion);
		// Any value other than "g" leaves the layout's own visibility for the opinion block.
		if("g".equals(linear)){
			my_currency_approve_opinion.setVisibility(View.VISIBLE);
		} 
		// 返回按钮
		findViewById(R.id.my_currency_approve_back_iv).setOnClickListener(this);
		my_currency_approve_head_portrait_im = (ImageView) findViewById(R.id.my_currency_approve_head_portrait_im);
		// 头部名字
		my_currency_approve_top_name = (TextView) findViewById(R.id.my_currency_approve_top_name);
		// 单号
		my_currency_approve_number = (TextView) findViewById(R.id.my_currency_approve_number);
		// 申请标题
		my_currency_approve_type = (TextView) findViewById(R.id.my_currency_approve_type);
		// 申请时间
		my_currency_approve_start_time = (TextView) findViewById(R.id.my_currency_approve_start_time);
		// 申请文本
		my_currency_approve_text = (TextView) findViewById(R.id.my_currency_approve_text);
		// 申请文本详情
		my_currency_approve_detail = (TextView) findViewById(R.id.my_currency_approve_detail);
		// 同意或拒绝图片
		imgApproveAgrRef = (ImageView) findViewById(R.id.img_approve_agr_ref);
		// 审批人
		my_currency_approve_name = (TextView) findViewById(R.id.my_currency_approve_name);
		// 审批人头像
		my_currency_approvalImag = (ImageView) findViewById(R.id.my_currency_approvalImag);
		// 审批人通过理由
		my_currency_approve_state = (TextView) findViewById(R.id.my_currency_approve_state);
		// 同意或拒绝时间
		my_leave_approve_createTime = (TextView) findViewById(R.id.my_leave_approve_createTime);
		// 同意
		my_currency_approve_tongyi = (TextView) findViewById(R.id.my_currency_approve_tongyi);
		my_currency_approve_tongyi.setOnClickListener(this);
		// 拒绝
		my_currency_approve_jujue = (TextView) findViewById(R.id.my_currency_approve_jujue);
		my_currency_approve_jujue.setOnClickListener(this);
		// 审批人列表
		my_currency_approve_list = (MyListView) findViewById(R.id.my_currency_approve_list);
		// 图片
		ivAttach1 = (ImageView) findViewById(R.id.iv_attach1);
		ivAttach2 = (ImageView) findViewById(R.id.iv_attach2);
		ivAttach3 = (ImageView) findViewById(R.id.iv_attach3);
		ivAttach4 = (ImageView) findViewById(R.id.iv_attach4);
		// Called last so every view it writes to has already been bound.
		initDate();
	}

	/**
	 * 访问网络解析数据
	 */
	private void initDate() {
		// Stays on screen until the query answers, or until a parse failure routes through
		// onError.
		dialog = new CustomProgressDialog(this, R.style.DialogStyle, "正在加载中", R.anim.frame);
		dialog.show();
		String url = "http://login.approval.example/app/queryGeneralApprovalAppAction.do";
		RequestParams params = new RequestParams(url);
		params.addParameter("userId", userId);
		params.addParameter("companyId", companyId);
		params.addParameter("loderId", loderId);
		params.addParameter("token", token);
		// Requests use GBK. The same charset is set on the approver-list and execute calls.
		params.setCharset("gbk");
		Log.i("通用", params.getUri());
		x.http().post(params, new Callback.CommonCallback<String>() {
			public void onSuccess(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					// The cast requires the code to be a JSON number. A string code throws
					// ClassCastException, which the catch block hands to onError.
					int code = (Integer) jsonObj.get("code");
					if (200 == code) {
						// These six keys are read with get, so a missing one throws JSONException
						// and the screen falls to onError. approver, approvalComments and
						// approvalTime are guarded by has and may be absent.
						String approveCode = (String) jsonObj.get("approveCode");// 单号
						String approvalType = (String) jsonObj.get("approvalType");// 类型
						String userName = (String) jsonObj.get("userName");// 发起人
						String Time = (String) jsonObj.get("Time");// 时间
						String text = (String) jsonObj.get("text");// 内容
						String detail = (String) jsonObj.get("detail");// 详情
						if (jsonObj.has("approver")) {
							String approver = (String) jsonObj.get("approver");// 审批人名字
							my_currency_approve_name.setText(approver);// 显示审批人名字
						}
						if (jsonObj.has("approvalComments")) {
							String approvalComments = (String) jsonObj.get("approvalComments");// 理由
							my_currency_approve_state.setText(approvalComments);// 显示审批文本（同意或拒绝）
						}
						if (jsonObj.has("approvalTime")) {
							String approvalTime = (String) jsonObj.get("approvalTime");// 审批时间
							my_leave_approve_createTime.setText(approvalTime);// 审批时间
						}

						// Required array. The loop stores the first five paths by index and only
						// logs any further ones. The regex "\\\\" matches one backslash, so a path
						// like up\img\a.jpg becomes up/img/a.jpg.
						JSONArray arr = jsonObj.getJSONArray("atta_list");
						int i;
						for (i = 0; i < arr.length(); i++) {
							len = arr.length();
							JSONObject o = arr.getJSONObject(i);
							String atchPacth = (String) o.get("atchPath");
							if (i == 0) {
								attachPath1 = atchPacth;
								attachPath1 = attachPath1.replaceAll("\\\\", "/");
							}
							if (i == 1) {
								attachPath2 = atchPacth;
								attachPath2 = attachPath2.replaceAll("\\\\", "/");
							}
							if (i == 2) {
								attachPath3 = atchPacth;
								attachPath3 = attachPath3.replaceAll("\\\\", "/");
							}
							if (i == 3) {
								attachPath4 = atchPacth;
								attachPath4 = attachPath4.replaceAll("\\\\", "/");
							}
							if (i == 4) {
								attachPath5 = atchPacth;
								attachPath5 = attachPath5.replaceAll("\\\\", "/");
							}
							Log.i("atchPacth", atchPacth);
						}
						// Shows the same placeholder while an attachment loads and when it fails.
						ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.yjz)
								.setFailureDrawableId(R.mipmap.yjz).build();
						// len decides how many thumbnails are bound. For example, 1 binds
						// ivAttach1 and 3 binds ivAttach1 to ivAttach3. Any other nonzero value, 4
						// or 5, binds all four, so a fifth path is stored but not shown. A click
						// opens PictureSetActivity with the relative path under "ss", without the
						// host prefix.
						if (len != 0) {
							if (len == 1) {
								x.image().bind(ivAttach1, "http://login.approval.example/" + attachPath1, options);
								ivAttach1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath1);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							} else if (len == 2) {
								x.image().bind(ivAttach1, "http://login.approval.example/" + attachPath1, options);
								ivAttach1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath1);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach2, "http://login.approval.example/" + attachPath2, options);
								ivAttach2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath2);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							} else if (len == 3) {
								x.image().bind(ivAttach1, "http://login.approval.example/" + attachPath1, options);
								ivAttach1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath1);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach2, "http://login.approval.example/" + attachPath2, options);
								ivAttach2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath2);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach3, "http://login.approval.example/" + attachPath3, options);
								ivAttach3.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath3);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							} else {
								x.image().bind(ivAttach1, "http://login.approval.example/" + attachPath1, options);
								ivAttach1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath1);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach2, "http://login.approval.example/" + attachPath2, options);
								ivAttach2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath2);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach3, "http://login.approval.example/" + attachPath3, options);
								ivAttach3.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath3);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								x.image().bind(ivAttach4, "http://login.approval.example/" + attachPath4, options);
								ivAttach4.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyCurrencyApproveActivity.this, PictureSetActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ss", attachPath4);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							}
						}

						// Status decides the action buttons. "审批中" labels them, "审批通过" and "审批未通过"
						// show the matching stamp and hide the opinion block and both buttons, and
						// any other value leaves them untouched.
						String sturs = (String) jsonObj.get("stuts");
						if ("审批中".equals(sturs)) {
							// These labels matter later: onClick reads them back, and initState
							// maps exactly "同意" to state 2.
							my_currency_approve_tongyi.setText("同意");
							my_currency_approve_jujue.setText("拒绝");
						} else {
							if ("审批通过".equals(sturs)) {
								imgApproveAgrRef.setImageResource(R.mipmap.approve_agree);
								my_currency_approve_opinion.setVisibility(View.GONE);
								my_currency_approve_tongyi.setVisibility(View.GONE);
								my_currency_approve_jujue.setVisibility(View.GONE);
							} else {
								if ("审批未通过".equals(sturs)) {
									imgApproveAgrRef.setImageResource(R.mipmap.approve_refuse);
									my_currency_approve_opinion.setVisibility(View.GONE);
									my_currency_approve_tongyi.setVisibility(View.GONE);
									my_currency_approve_jujue.setVisibility(View.GONE);
								}
							}
						}
						// The header is the applicant's name directly followed by the approval
						// type, with no separator.
						my_currency_approve_top_name.setText(userName + approvalType);
						my_currency_approve_number.setText(approveCode);
						my_currency_approve_type.setText(approvalType);
						my_currency_approve_start_time.setText(Time);
						my_currency_approve_text.setText(text);
						my_currency_approve_detail.setText(detail);

						// Binds the applicant's avatar twice. The radius is half the side each
						// time (80dp with radius 40dp, 40dp with radius 20dp), so both crops come
						// out round. Without userImage both views get the default user drawable.
						if (jsonObj.has("userImage")) {
							String userImage = (String) jsonObj.get("userImage");// 头像
							ImageOptions imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80)).setRadius(DensityUtil.dip2px(40)).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.moren_user).setFailureDrawableId(R.mipmap.moren_user).build();
							x.image().bind(my_currency_approvalImag, "http://login.approval.example/" + userImage, imageOptions);
							ImageOptions imageOptionss = new ImageOptions.Builder().setSize(DensityUtil.dip2px(40), DensityUtil.dip2px(40)).setRadius(DensityUtil.dip2px(20)).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.moren_user).setFailureDrawableId(R.mipmap.moren_user).build();
							x.image().bind(my_currency_approve_head_portrait_im, "http://login.approval.example/" + userImage, imageOptionss);
						} else {
							my_currency_approvalImag.setImageResource(R.mipmap.moren_user);
							my_currency_approve_head_portrait_im.setImageResource(R.mipmap.moren_user);
						}

						// Required array of approval steps. In each row name and stuta are
						// required, while image, approvalTime and approvalComments fall back to
						// "".
						JSONArray array = (JSONArray) jsonObj.get("data_info");
						data = new ArrayList<Map<String, Object>>();
						for (i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject oj = array.getJSONObject(i);
							String image = "";
							if (oj.has("image")) {
								image = (String) oj.get("image");// 头像
							}
							String stuta = (String) oj.get("stuta");
							String name = (String) oj.get("name");
							// If the logged-in user's own row already shows "审批通过" or "已拒绝", the
							// opinion block and both buttons are hidden. This can override the
							// buttons shown for "审批中" above.
							if (name.equals(mName)) {
								if (stuta.equals("审批通过") || stuta.equals("已拒绝")) {
									my_currency_approve_opinion.setVisibility(View.GONE);
									my_currency_approve_tongyi.setVisibility(View.GONE);
									my_currency_approve_jujue.setVisibility(View.GONE);
								}
							}
							String approvalTime = "";
							if (oj.has("approvalTime")) {
								approvalTime = (String) oj.get("approvalTime");// 时间
							}
							String approvalComments = "";
							if (oj.has("approvalComments")) {
								approvalComments = (String) oj.get("approvalComments");// 理由
							}
							map.put("name", name);
							map.put("stuta", stuta);
							map.put("image", image);
							map.put("approvalTime", approvalTime);
							map.put("approvalComments", approvalComments);
							data.add(map);
						}
						// A new adapter is created on each load. setDivider(null) removes the row
						// separators.
						myLeaveApproveContextAdapter = new MyLeaveApproveContextAdapter(MyCurrencyApproveActivity.this, data);
						my_currency_approve_list.setAdapter(myLeaveApproveContextAdapter);
						my_currency_approve_list.setDivider(null);
						dialog.dismiss();
					} else if (600 == code) {
						Intent intent = new Intent();
						intent.setClass(MyCurrencyApproveActivity.this, MainActivity.class);
						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse and cast failures reuse onError, which dismisses the spinner and shows
					// the load failure toast.
					onError(e, true);
				}

			}

			public void onError(Throwable throwable, boolean b) {
				dialog.dismiss();
				Toast.makeText(MyCurrencyApproveActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			public void onCancelled(Callback.CancelledException e) {

			}

			public void onFinished() {

			}

		});
	}

	@Override
	public void onClick(View v) {
		// The agree and reject cases pass the button's current label, which initDate set from the
		// status, on to the dialogs.
		switch (v.getId()) {
			case R.id.my_currency_approve_back_iv:// 返回
				finish();
				break;
			case R.id.my_currency_approve_tongyi:
				String state = my_currency_approve_tongyi.getText().toString();
				approve(state);
				break;
			case R.id.my_currency_approve_jujue:
				final String sta = my_currency_approve_jujue.getText().toString();
				reject(sta);
				break;
		}
	}

	/**
	 * Asks for a rejection reason. OK closes the dialog and submits with empty approver names and
	 * ids, and sta decides the submitted state.
	 */
	private void reject(final String sta) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final AlertDialog dialog = b.create();
		final View root = LayoutInflater.from(this).inflate(R.layout.dialog_examine_and_approve_reject, null);
		dialog.setView(root, 0, 0, 0, 0);
		dialog.show();

		// Local lookup in the reject layout. It shadows the field used by the agree dialog.
		final EditText etEaxmineReason = (EditText) root.findViewById(R.id.et_refuse_reason);

		Button btnOk = (Button) root.findViewById(R.id.btn_ok_examina);
		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel_examine);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String rejectReason = etEaxmineReason.getText().toString();
				dialog.dismiss();
				initState(sta, rejectReason, "", "");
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
	 * Builds the agree dialog and starts the candidate request, then attaches the checkbox and
	 * button listeners straight away, before that request answers. A box takes part once
	 * initApprover has filled the arrays and made it visible.
	 */
	private void approve(final String state) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final AlertDialog dialog = b.create();
		final View root = LayoutInflater.from(this).inflate(R.layout.dialog_examine_and_approve_agree, null);
		dialog.setView(root, 0, 0, 0, 0);
		dialog.show();
		// Selections persist in fields between openings, so each new dialog starts empty.
		list.clear();
		listId.clear();
		etEaxmineReason = (EditText) root.findViewById(R.id.et_agree_reason);

		chkOne = (CheckBox) root.findViewById(R.id.chk_1);
		chkTwo = (CheckBox) root.findViewById(R.id.chk_2);
		chkThree = (CheckBox) root.findViewById(R.id.chk_3);
		chkFour = (CheckBox) root.findViewById(R.id.chk_4);
		chkFive = (CheckBox) root.findViewById(R.id.chk_5);
		chkSix = (CheckBox) root.findViewById(R.id.chk_6);
		chkSeven = (CheckBox) root.findViewById(R.id.chk_7);

		tvApprover = (TextView) root.findViewById(R.id.tv_approver);
		lldialog = (LinearLayout) root.findViewById(R.id.ll_dialog);

		//审批人列表回调接口
		String path = "http://login.approval.example/app/workFlowApproverListAppAction.do";
		RequestParams params = new RequestParams(path);
		params.addParameter("companyId", companyId);
		params.addParameter("userId", userId);
		params.addParameter("token", token);
		params.addParameter("recordId", loderId);
		Log.i("recordId....", loderId);
		params.addParameter("billKey", "generalApprovalOrder");
		params.setCharset("gbk");
		Log.i("审批人列表", params.getUri());
		// Candidate request for the next approval node. It sends the same record id and bill key
		// that initState later submits.
		x.http().post(params, new Callback.CacheCallback<String>() {
			public void onSuccess(String s) {
				com.alibaba.fastjson.JSONObject obj = JSON.parseObject(s);
				String codes = obj.getString("code");

				// The code is read as a string and parsed, so a "200" string and a numeric 200
				// both pass.
				int code = Integer.parseInt(codes);
				if (200 == code) {
					com.alibaba.fastjson.JSONArray array = obj.getJSONArray("data_info");
					// The candidate area is shown when at least one candidate is returned.
					if (array.size() > 0) {
						lldialog.setVisibility(View.VISIBLE);
					}
					// Arrays sized to the response, so index i in both arrays refers to the same
					// candidate.
					approvers = new String[array.size()];
					approverIds = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						com.alibaba.fastjson.JSONObject o = array.getJSONObject(i);
						String userName = o.getString("userName");
						String userId = o.getString("userId");
						approvers[i] = userName;
						approverIds[i] = userId;
					}
					// Passes the last index, not the count. Three candidates give initApprover(2),
					// which shows three boxes; an empty list gives -1 and shows none.
					initApprover(array.size() - 1);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Toast.makeText(MyCurrencyApproveActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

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
		// Checking adds the box's label and approverIds[0] unless already present, and unchecking
		// removes both, which keeps list and listId in step.
		chkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkOneName = chkOne.getText().toString();
				if (isChecked) {
					if (!list.contains(chkOneName)) {
						list.add(chkOneName);
					}
					if (!listId.contains(approverIds[0])) {
						listId.add(approverIds[0]);
					}
				} else {
					if (list.contains(chkOneName)) {
						list.remove(chkOneName);
					}
					if (listId.contains(approverIds[0])) {
						listId.remove(approverIds[0]);
					}
				}
			}
		});
		// Same add and remove pattern for the second candidate, at index 1.
		chkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkTwoName = chkTwo.getText().toString();
				if (isChecked) {
					if (!list.contains(chkTwoName)) {
						list.add(chkTwoName);
					}
					if (!listId.contains(approverIds[1])) {
						listId.add(approverIds[1]);
					}
				} else {
					if (list.contains(chkTwoName)) {
						list.remove(chkTwoName);
					}
					if (listId.contains(approverIds[1])) {
						listId.remove(approverIds[1]);
					}
				}
			}
		});
		// Third candidate, index 2.
		chkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkThreeName = chkThree.getText().toString();
				if (isChecked) {
					if (!list.contains(chkThreeName)) {
						list.add(chkThreeName);
					}
					if (!listId.contains(approverIds[2])) {
						listId.add(approverIds[2]);
					}
				} else {
					if (list.contains(chkThreeName)) {
						list.remove(chkThreeName);
					}
					if (listId.contains(approverIds[2])) {
						listId.remove(approverIds[2]);
					}
				}
			}
		});
		// Fourth candidate, index 3.
		chkFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkFourName = chkFour.getText().toString();
				if (isChecked) {
					if (!list.contains(chkFourName)) {
						list.add(chkFourName);
					}
					if (!listId.contains(approverIds[3])) {
						listId.add(approverIds[3]);
					}
				} else {
					if (list.contains(chkFourName)) {
						list.remove(chkFourName);
					}
					if (listId.contains(approverIds[3])) {
						listId.remove(approverIds[3]);
					}
				}
			}
		});
		// Fifth candidate, index 4.
		chkFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkFiveName = chkFive.getText().toString();
				if (isChecked) {
					if (!list.contains(chkFiveName)) {
						list.add(chkFiveName);
					}
					if (!listId.contains(approverIds[4])) {
						listId.add(approverIds[4]);
					}
				} else {
					if (list.contains(chkFiveName)) {
						list.remove(chkFiveName);
					}
					if (listId.contains(approverIds[4])) {
						listId.remove(approverIds[4]);
					}
				}
			}
		});
		// Sixth candidate, index 5.
		chkSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkSixName = chkSix.getText().toString();
				if (isChecked) {
					if (!list.contains(chkSixName)) {
						list.add(chkSixName);
					}
					if (!listId.contains(approverIds[5])) {
						listId.add(approverIds[5]);
					}
				} else {
					if (list.contains(chkSixName)) {
						list.remove(chkSixName);
					}
					if (listId.contains(approverIds[5])) {
						listId.remove(approverIds[5]);
					}
				}
			}
		});
		// Seventh candidate, index 6. No further candidate can be selected.
		chkSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String chkSevenName = chkSeven.getText().toString();
				if (isChecked) {
					if (!list.contains(chkSevenName)) {
						list.add(chkSevenName);
					}
					if (!listId.contains(approverIds[6])) {
						listId.add(approverIds[6]);
					}
				} else {
					if (list.contains(chkSevenName)) {
						list.remove(chkSevenName);
					}
					if (listId.contains(approverIds[6])) {
						listId.remove(approverIds[6]);
					}
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is allowed when the candidate list came back empty or when any box is
				// checked. approvers is null until a first candidate response arrives, and in that
				// case a checked box is required.
				if ((approvers != null && approvers.length == 0) || chkOne.isChecked() || chkTwo.isChecked() || chkThree.isChecked() || chkFour.isChecked() || chkFive.isChecked() || chkSix.isChecked() || chkSeven.isChecked()) {
					// Joins the selections in check order, for example ["A","B"] becomes "A,B",
					// and the ids are joined the same way.
					String approveNames = listToString(list, ',');
					Log.i("approveNames", approveNames);
					String approveNamesId = listToString(listId, ',');
					Log.i("approveNamesId", approveNamesId);
					String approveReason = etEaxmineReason.getText().toString();
					if (approveReason == null || approveReason.isEmpty()) {
						approveReason = "";
					}
					// The dialog is closed before submitting. initState then shows its own
					// progress dialog.
					dialog.dismiss();
					initState(state, approveReason, approveNames, approveNamesId);
				} else {
					Toast.makeText(MyCurrencyApproveActivity.this, "请选择下一节点审批人", Toast.LENGTH_SHORT).show();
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
	 * size is the index of the last candidate. Each branch shows size+1 boxes labeled approvers[0]
	 * onward, values of 6 or more stop at seven boxes, and a negative value shows only the
	 * heading.
	 */
	private void initApprover(int size) {
		// The heading is shown for any size, even when no boxes follow.
		tvApprover.setVisibility(View.VISIBLE);
		if (size == 0) {
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
		}
		if (size == 1) {
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
		}
		if (size == 2) {
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
			chkThree.setText(approvers[2]);
			chkThree.setVisibility(View.VISIBLE);
		}
		if (size == 3) {
			chkOne.setText(approvers[0]);
			chkOne.setVisibility(View.VISIBLE);
			chkTwo.setText(approvers[1]);
			chkTwo.setVisibility(View.VISIBLE);
			chkThree.setText(approvers[2]);
			chkThree.setVisibility(View.VISIBLE);
			chkFour.setText(approvers[3]);
			chkFour.setVisibility(View.VISIBLE);
		}
		if (size == 4) {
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
		if (size == 5) {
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
		if (size >= 6) {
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
	 * 提交审批结果（同意为 2，其余为 3）
	 */
	private void initState(final String sta, final String approveReason, final String approveNames, final String approveNamesId) {
		int state;
		// Only the exact label "同意" submits state 2. Any other label, such as the reject button's
		// "拒绝", submits 3.
		if ("同意".equals(sta)) {
			state = 2;
		} else {
			state = 3;
		}
		// Created before the request so that the handler's dismiss has a dialog to act on.
		dialogTwo = new CustomProgressDialog(this, R.style.DialogStyle, "正在审批中。。", R.anim.frame);
		dialogTwo.show();
		String url = "http://login.approval.example/app/workFlowExecuteAppAction.do";
		RequestParams params = new RequestParams(url);
		// Each body part carries its own JSON content type with the GBK charset.
		params.addBodyParameter("userId", userId, "application/json;charset=gbk");
		params.addBodyParameter("companyId", companyId, "application/json;charset=gbk");
		params.addBodyParameter("token", token, "application/json;charset=gbk");
		params.addBodyParameter("recordId", loderId, "application/json;charset=gbk");
		params.addBodyParameter("billKey", "generalApprovalOrder", "application/json;charset=gbk");
		// Empty strings when coming from reject, or when approval needs no next-node approver.
		params.addBodyParameter("approveNames", approveNames, "application/json;charset=gbk");
		params.addBodyParameter("approveIds", approveNamesId, "application/json;charset=gbk");
		params.addBodyParameter("approvalComments", approveReason, "application/json;charset=gbk");
		params.addBodyParameter("state", state, "application/json;charset=gbk");
		params.setCharset("gbk");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					int code = (Integer) jsonObj.get("code");
					// On success a worker thread waits 2000 ms before posting what 2. The
					// in-progress dialog stays up for those two seconds, then the handler shows
					// the toast and navigates away on the main thread.
					if (200 == code) {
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
					} else if (600 == code) {
						// Code 600 closes the spinner and opens MainActivity.
						dialogTwo.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyCurrencyApproveActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						// Any other code posts what 1 after the same two-second wait, giving the
						// failure toast.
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
					// A malformed response is treated as a failure through onError.
					onError(e, true);
				}
			}

			public void onError(Throwable throwable, boolean b) {
				// Network errors post the failure message at once, without the two-second wait.
				mHandler.sendEmptyMessage(1);
			}

			public void onCancelled(Callback.CancelledException e) {

			}

			public void onFinished() {

			}
		});
	}

	/**
	 * list to string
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
