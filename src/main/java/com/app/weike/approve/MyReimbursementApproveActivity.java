/*
 * Loads one reimbursement bill from the server, shows its details, and lets the signed-in user
 * approve or reject it with a comment. onCreate reads the session (userId, companyId, userName,
 * token) from the "data" preferences and the record id from the launching intent, binds the views,
 * then calls initData. initData fills the header, avatars, up to four attachment thumbnails, the
 * expense lines and the approval trail, and decides whether the decision controls stay visible.
 * Tapping agree or reject opens a dialog, and its OK button calls initState, which posts the
 * decision. That outcome reaches mHandler as message 1 (failure) or 2 (success); a server code of
 * 600 from either request sends the user to MainActivity.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
 * The agree and reject text views act as buttons, and the text each one currently shows is what
 * initState turns into the numeric decision. mHandler is the only path by which a decision result
 * reaches the UI.
 */
@SuppressLint("HandlerLeak")
public class MyReimbursementApproveActivity extends Activity implements
		OnClickListener {
	/**
	 * my_reimbursement_approve_tongyi and my_reimbursement_approve_jujue get their labels from
	 * initData when the status is in progress, and onClick reads those labels back.
	 */
	private TextView my_reimbursement_approve_number, my_reimbursement_approve_start_time,
			my_reimbursement_approve_content, my_reimbursement_approve_jujue,
			my_reimbursement_approve_tongyi, my_reimbursement_approve_context_top, my_reimbursement_approve__title_name,
			my_reimbursement_approve_state,my_leave_approve__title_my_name_ty,my_leave_approve_createTime;
	private MyListView my_reimbursement_approve_list_li;
	/**
	 * Read from preferences with a default of 0, and sent with both requests to identify the
	 * session.
	 */
	private int userId, companyId;

	/**
	 * dialog covers the detail load in initData. dialogTwo is created only in initState, so
	 * mHandler's dismiss calls rely on initState having run first.
	 */
	private CustomProgressDialog dialog, dialogTwo;
	private ImageView my_reimbursement_approve_reimbursementName_image,
			my_reimbursement_approve_head_portrait_im,my_reimbursement_approve_approva_image,
			ivAttach1, ivAttach2, ivAttach3,ivAttach4,ivApproveAgrRef;
	/**
	 * data holds one row per expense line for the SimpleAdapter. dataView holds one row per
	 * approver for MyLeaveApproveContextAdapter; both are rebuilt on each successful load.
	 */
	private List<Map<String, Object>> data,dataView;
	private Map<String, Object> map;
	private MyLeaveApproveContextAdapter myLeaveApproveContextAdapter;
	private String mName,token;
	private MyListView my_reimbursement_approve_list;
	/**
	 * loderId is the record id sent to both endpoints. linear equal to "g" reveals the decision
	 * panel. attachPath1 to attachPath5 hold atta_list entries by index, with backslashes turned
	 * into forward slashes so they can be appended to the server URL.
	 */
	private String loder,loderId,linear,attachPath1,attachPath2,attachPath3,attachPath4,attachPath5;
	private LinearLayout my_reimbursement_approve_lineral;
	/**
	 * Set to the atta_list length only inside the loop body. When the list is empty the body never
	 * runs, so len keeps its earlier value, which is 0 on the first load.
	 */
	private int len;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast toast;
			switch (msg.what) {

			// Failure path: close the progress dialog and show a centred long toast with a failure
			// icon. Adding the icon at index 0 of the toast's LinearLayout places it before the
			// message text.
			case 1:
				dialogTwo.dismiss();
				toast = Toast.makeText(MyReimbursementApproveActivity.this,
						"审批失败", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView imageCodeProject = new ImageView(
						MyReimbursementApproveActivity.this);
				imageCodeProject.setImageResource(R.mipmap.no_new);
				toastView.addView(imageCodeProject, 0);
				toast.show();
				break;
			// Success path: show the success toast, then open WaitForMeApproveActivity and finish
			// this screen so that Back does not return to a bill that has already been decided.
			case 2:
				dialogTwo.dismiss();
				toast = Toast.makeText(MyReimbursementApproveActivity.this,
						"恭喜，审批成功", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				LinearLayout toastViews = (LinearLayout) toast.getView();
				ImageView imageCodeProjects = new ImageView(
						MyReimbursementApproveActivity.this);
				imageCodeProjects.setImageResource(R.mipmap.yes_noe);
				toastViews.addView(imageCodeProjects, 0);
				toast.show();

				Intent intent = new Intent();
				intent.setClass(MyReimbursementApproveActivity.this,
						WaitForMeApproveActivity.class);
				startActivity(intent);
				finish();
				break;

			}

		}
	};

	/**
	 * x.Ext.init must run before initData, because initData uses x.http() and x.image().
	 * getExtras() is dereferenced directly, so the launching intent must carry extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.Ext.init(getApplication());
		setContentView(R.layout.activity_my_reimbursement_approve);

		// The session values come from the private "data" preferences. A missing userName or token
		// is read as null and passed on unchanged.
		SharedPreferences sharedata = getSharedPreferences("data",
				MODE_PRIVATE);
		userId = sharedata.getInt("userId", 0);
		companyId = sharedata.getInt("companyId", 0);
		mName = sharedata.getString("userName", null);
		token = sharedata.getString("token", null);

		loder = this.getIntent().getExtras().getString("loder");
		loderId = this.getIntent().getExtras().getString("loderId");
		linear = this.getIntent().getExtras().getString("linear");

		my_reimbursement_approve_lineral = (LinearLayout) findViewById(R.id.my_reimbursement_approve_lineral);
		// Only the exact value "g" reveals the panel; any other value leaves it at its layout
		// default. initData can still hide it again, depending on the bill's status or the
		// approval trail.
		if ("g".equals(linear)) {
			my_reimbursement_approve_lineral.setVisibility(View.VISIBLE);
		}
		my_reimbursement_approve_number = (TextView) findViewById(R.id.my_reimbursement_approve_number);
		my_reimbursement_approve_start_time = (TextView) findViewById(R.id.my_reimbursement_approve_start_time);
		my_reimbursement_approve_content = (TextView) findViewById(R.id.my_reimbursement_approve_content);

		my_reimbursement_approve_reimbursementName_image = (ImageView) findViewById(R.id.my_reimbursement_approve_reimbursementName_image);
		my_reimbursement_approve__title_name = (TextView) findViewById(R.id.my_reimbursement_approve__title_name);
		my_reimbursement_approve_tongyi = (TextView) findViewById(R.id.my_reimbursement_approve_tongyi);
		my_reimbursement_approve_jujue = (TextView) findViewById(R.id.my_reimbursement_approve_jujue);
		my_reimbursement_approve_context_top = (TextView) findViewById(R.id.my_reimbursement_approve_context_top);
		my_reimbursement_approve_head_portrait_im = (ImageView) findViewById(R.id.my_reimbursement_approve_head_portrait_im);
		findViewById(R.id.my_reimbursement_approve_context_back_iv)
				.setOnClickListener(this);
		my_reimbursement_approve_list = (MyListView) findViewById(R.id.my_reimbursement_approve_list);
		my_reimbursement_approve_state = (TextView) findViewById(R.id.my_reimbursement_approve_state);
		my_leave_approve__title_my_name_ty = (TextView)findViewById(R.id.my_leave_approve__title_my_name_ty);
		my_reimbursement_approve_tongyi.setOnClickListener(this);
		my_reimbursement_approve_jujue.setOnClickListener(this);
		my_leave_approve_createTime = (TextView) findViewById(R.id.my_leave_approve_createTime);
		my_reimbursement_approve_list_li = (MyListView)findViewById(R.id.my_reimbursement_approve_list_li);
		ivAttach1 = (ImageView)findViewById(R.id.iv_attach1);
		ivAttach2 = (ImageView)findViewById(R.id.iv_attach2);
		ivAttach3 = (ImageView)findViewById(R.id.iv_attach3);
		ivAttach4 = (ImageView)findViewById(R.id.iv_attach4);
		ivApproveAgrRef = (ImageView)findViewById(R.id.img_approve_agr_ref);
		// Called last because the response callback writes into every view bound above and needs
		// loderId from the extras.
		initData();
	}

	/**
	 * Shows the loading dialog, posts loderId, companyId, userId and token to the query endpoint,
	 * and fills the screen from the JSON reply on success. Any parsing exception inside onSuccess
	 * is routed to the same onError, which dismisses the dialog and shows a toast.
	 */
	private void initData() {
		dialog = new CustomProgressDialog(this, R.style.DialogStyle, "正在加载中",
				R.anim.frame);
		dialog.show();
		RequestParams params = new RequestParams(
				"http://api.example/app/queryReimbursementAppAction.do");
		params.addParameter("loderId", loderId);
		params.addParameter("companyId", companyId);
		params.addParameter("userId", userId);
		params.addParameter("token", token);
		// The request and the reply are both encoded as GBK, presumably to match the server's
		// Chinese text.
		params.setCharset("gbk");
		Log.i("MyReimbursementApprove", "loderId=" + loderId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				try {

					JSONObject jsonObj = new JSONObject(s);
					// The cast to Integer throws ClassCastException if "code" is not an int, for
					// example if it arrives as a string. The catch below turns that into the
					// load-failure toast.
					int code = (Integer) jsonObj.get("code");

					if (200 == code) {
						String reimbursementCode = (String) jsonObj
								.get("reimbursementCode");
						String time = (String) jsonObj.get("time");
						String remarks = (String) jsonObj.get("remarks");
						String managerName = (String) jsonObj
								.get("managerName");
						String status = (String) jsonObj.get("status");

						// The same userImage path is shown twice: as an 80dp circle (radius 40dp)
						// and as a 40dp circle (radius 20dp). The default user icon appears while
						// loading, on failure, and when the field is absent.
						if (jsonObj.has("userImage")) {
							String userImage = (String) jsonObj.get("userImage");
							ImageOptions imageOptions = new ImageOptions.Builder()
									.setSize(DensityUtil.dip2px(80),
											DensityUtil.dip2px(80))
									.setRadius(DensityUtil.dip2px(40))
									.setCrop(true)
									.setImageScaleType(
											ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(R.mipmap.moren_user)
									.setFailureDrawableId(R.mipmap.moren_user)
									.build();

							x.image().bind(
									my_reimbursement_approve_reimbursementName_image,
									"http://api.example/" + userImage, imageOptions);

							ImageOptions imageOptionss = new ImageOptions.Builder()
									.setSize(DensityUtil.dip2px(40),
											DensityUtil.dip2px(40))
									.setRadius(DensityUtil.dip2px(20))
									.setCrop(true)
									.setImageScaleType(
											ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(R.mipmap.moren_user)
									.setFailureDrawableId(R.mipmap.moren_user)
									.build();

							x.image().bind(
									my_reimbursement_approve_head_portrait_im,
									"http://api.example/" + userImage,
									imageOptionss);
						} else {
							my_reimbursement_approve_reimbursementName_image
									.setImageResource(R.mipmap.moren_user); 
							my_reimbursement_approve_head_portrait_im
									.setImageResource(R.mipmap.moren_user);
						}

						// atta_list must be present, or getJSONArray throws and the load ends in
						// onError. Each entry must also contain atchPath.
						JSONArray ar = jsonObj.getJSONArray("atta_list");
						for (int i = 0; i < ar.length(); i++) {
							len = ar.length();
							JSONObject o = ar.getJSONObject(i);
							String atchPacth = (String) o.get("atchPath");
							Log.i("附件图像",atchPacth);
							// Only indexes 0 to 4 are stored, so a sixth or later attachment is
							// logged but not kept.
							if (i == 0) {

								attachPath1 = atchPacth;
								attachPath1 = attachPath1.replaceAll("\\\\", "/") ;
							}
							if (i == 1) {
								attachPath2 = atchPacth;
								attachPath2 = attachPath2.replaceAll("\\\\", "/") ;
							}
							if (i == 2) {
								attachPath3 = atchPacth;
								attachPath3 = attachPath3.replaceAll("\\\\", "/") ;

							}
							if (i == 3) {
								attachPath4 = atchPacth;
								attachPath4 = attachPath4.replaceAll("\\\\", "/") ;
							}
							
							if (i == 4) {
								attachPath5 = atchPacth;
								attachPath5 = attachPath5.replaceAll("\\\\", "/") ;
							}

							Log.i("atchPacth", atchPacth);

						}
						ImageOptions options = new ImageOptions.Builder()
								.setLoadingDrawableId(R.mipmap.yjz)
								.setFailureDrawableId(R.mipmap.yjz).build();
						// len decides how many thumbnails get bound. 0 binds none; 1, 2 or 3 bind
						// that many, starting at ivAttach1; any other value binds all four views.
						// For example, len=2 binds ivAttach1 and ivAttach2, and len=6 binds
						// ivAttach1 to ivAttach4. Each click opens PictureSetActivity with the
						// path under the key "ss", reading the field's value at click time.
						if (len != 0) {
							if (len == 1) {
								x.image().bind(ivAttach1,
										"http://api.example/" + attachPath1, options);
								ivAttach1
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath1);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								

							} else if (len == 2) {
								x.image().bind(ivAttach1,
										"http://api.example/" + attachPath1, options);
								ivAttach1
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath1);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								x.image().bind(ivAttach2,
										"http://api.example/" + attachPath2, options);
								ivAttach2
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath2);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
							} else if (len == 3) {
								x.image().bind(ivAttach1,
										"http://api.example/" + attachPath1, options);
								ivAttach1
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath1);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								x.image().bind(ivAttach2,
										"http://api.example/" + attachPath2, options);
								ivAttach2
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath2);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								x.image().bind(ivAttach3,
										"http://api.example/" + attachPath3, options);
								ivAttach3
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath3);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
							} else {
								x.image().bind(ivAttach1,
										"http://api.example/" + attachPath1, options);
								ivAttach1
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath1);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								x.image().bind(ivAttach2,
										"http://api.example/" + attachPath2, options);
								ivAttach2
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath2);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								x.image().bind(ivAttach3,
										"http://api.example/" + attachPath3, options);
								ivAttach3
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath3);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
								
								x.image().bind(ivAttach4,
										"http://api.example/" + attachPath4, options);
								ivAttach4
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MyReimbursementApproveActivity.this,
														PictureSetActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("ss", attachPath4);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
							
							}
						}

						// approver, approvalComments and approvalTime are optional at the top
						// level. Views whose key is missing keep their layout text.
						if (jsonObj.has("approver")) {
							String approver = (String) jsonObj.get("approver");
							my_reimbursement_approve__title_name
									.setText(approver);
						}
						if (jsonObj.has("approvalComments")) {
							String approvalComments = (String) jsonObj.get("approvalComments");
							my_reimbursement_approve_state.setText(approvalComments);
						}
						
						if (jsonObj.has("approvalTime")) {
							String approvalTime = (String) jsonObj.get("approvalTime");
							my_leave_approve_createTime.setText(approvalTime);
						}
						
						// When the status means in progress, the buttons get the labels "同意"
						// (agree) and "拒绝" (reject), which initState maps to 2 and 3. When it
						// means approved or not approved, an agree or refuse stamp is shown and
						// the whole decision area is hidden. Any other status string leaves the
						// views unchanged.
						if("审批中".equals(status)){
							my_reimbursement_approve_tongyi.setText("同意");
							my_reimbursement_approve_jujue.setText("拒绝");
						}else if("审批通过".equals(status)){
							ivApproveAgrRef.setImageResource(R.mipmap.approve_agree);
							my_reimbursement_approve_lineral.setVisibility(View.GONE);
							my_reimbursement_approve_tongyi.setVisibility(View.GONE);
							my_reimbursement_approve_jujue.setVisibility(View.GONE);
						}else if("审批未通过".equals(status)){
							ivApproveAgrRef.setImageResource(R.mipmap.approve_refuse);
							my_reimbursement_approve_lineral.setVisibility(View.GONE);
							my_reimbursement_approve_tongyi.setVisibility(View.GONE);
							my_reimbursement_approve_jujue.setVisibility(View.GONE);
						}
						
						
						// reimbursementCode, time, remarks, managerName and status were read with
						// get() above, so each of them is required. A missing one throws and sends
						// the load to onError before anything here is set.
						my_reimbursement_approve_number
								.setText(reimbursementCode);
						my_reimbursement_approve_start_time.setText(time);
						my_reimbursement_approve_content.setText(remarks);
						my_reimbursement_approve_context_top
								.setText(managerName + "报销单");

						// An empty data_info clears the list's adapter, so no expense rows are
						// shown. Otherwise each element must contain type, certificate, amount and
						// remarks.
						JSONArray array = jsonObj.getJSONArray("data_info");

						if (array.length() <= 0) {
							my_reimbursement_approve_list.setAdapter(null);
						} else {
							data = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject oj = array.getJSONObject(i);

								String type = (String) oj.get("type");
								String certificate = (String) oj
										.get("certificate");
								String amount = (String) oj.get("amount");
								String remark = (String) oj.get("remarks");

								map.put("type", type);
								map.put("certificate", certificate);
								map.put("amount", amount);
								map.put("remark", remark);
								data.add(map);
							}
							// The keys map to the view ids by position, so the two arrays must
							// stay in the same order. The JSON "remarks" is stored under "remark"
							// to match.
							SimpleAdapter adapter = new SimpleAdapter(
									MyReimbursementApproveActivity.this, data,
									R.layout.list_my_reimbursement_approve_item,
									new String[] { "type", "certificate", "amount",
											"remark" },
									new int[] {
											R.id.my_reimbursement_approve_type,
											R.id.my_reimbursement_approve_certificate,
											R.id.my_reimbursement_approve_amount,
											R.id.my_reimbursement_approve_remarks});
							my_reimbursement_approve_list.setAdapter(adapter);
						}

						// data_approve is read with get() and cast, so a missing key throws
						// JSONException and a non-array value throws ClassCastException. Both end
						// in onError.
						JSONArray arr = (JSONArray) jsonObj
								.get("data_approve");
						dataView = new ArrayList<>();
						for (int i = 0; i < arr.length(); i++) {
							Map<String, Object> mapView = new HashMap<>();
							JSONObject ojs = arr.getJSONObject(i);
							// Every approver entry must have stuta and name. name is compared with
							// the userName stored in preferences, so a null stored name simply
							// never matches.
							String stuta = (String) ojs.get("stuta");
							String name = (String) ojs.get("name");
							// the current user has already decided: hide the approval buttons
							if(name.equals(mName) && (stuta.equals("已同意") || stuta.equals("已拒绝"))){
								my_reimbursement_approve_lineral.setVisibility(View.GONE);
								my_reimbursement_approve_tongyi.setVisibility(View.GONE);
								my_reimbursement_approve_jujue.setVisibility(View.GONE);
							}
							// The optional per-approver fields default to empty strings, so the
							// adapter never receives null for them.
							String approvalTime = ""; 
							if (ojs.has("approvalTime")) { 
								approvalTime = (String) ojs.get("approvalTime");
							}
							String approvalComments="";
							if (ojs.has("approvalComments")) {
								approvalComments = (String) ojs.get("approvalComments");
							}
							String image="";
							if (ojs.has("image")) {
								image = (String) ojs.get("image");
							}
							
							mapView.put("name", name);
							mapView.put("stuta", stuta);
							mapView.put("image", image);
							mapView.put("approvalTime", approvalTime); 
							mapView.put("approvalComments", approvalComments);
							
							dataView.add(mapView);
						}
						// A new adapter is attached on each successful load, and the divider is
						// removed to suit the timeline-style rows.
						myLeaveApproveContextAdapter = new MyLeaveApproveContextAdapter(MyReimbursementApproveActivity.this,dataView);
						my_reimbursement_approve_list_li.setAdapter(myLeaveApproveContextAdapter);
						my_reimbursement_approve_list_li.setDivider(null);
						// On the success path the loading dialog is closed only after every view
						// is filled. An exception part way through leaves dismissal to onError.
						dialog.dismiss();
					} else if (600 == code) {
						dialog.dismiss();

						Intent intent = new Intent();
						intent.setClass(MyReimbursementApproveActivity.this,
								MainActivity.class);
						startActivity(intent);

					} else {
						dialog.dismiss();
					}

				} catch (Exception e) {

					e.printStackTrace();
					// The catch reuses onError, so malformed replies produce the same "加载失败" (load
					// failed) toast as network errors.
					onError(e, true);
				}

			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				dialog.dismiss();
				Toast.makeText(MyReimbursementApproveActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}

			// Cancellation and completion need no extra work, because each outcome path already
			// dismisses the dialog.
			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_reimbursement_approve_context_back_iv:
			finish();
			break;
		case R.id.my_reimbursement_approve_tongyi:
			String state = my_reimbursement_approve_tongyi.getText().toString();
			approve(state);
			break;
		case R.id.my_reimbursement_approve_jujue:
			String sta = my_reimbursement_approve_jujue.getText().toString();
			reject(sta);
			break;
		}
	}

	/**
	 * Opens a dialog with a custom layout and a reason field. OK closes the dialog and sends the
	 * typed text, which may be empty, together with the button label to initState. Cancel only
	 * closes it.
	 */
	private void approve(final String state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		// Inflated with a null parent because AlertDialog.setView attaches the view itself.
		@SuppressLint("InflateParams") View root = LayoutInflater.from(this).inflate(
				R.layout.dialog_reimbersement_approve, null);
		// The zero spacing lets the custom layout fill the dialog edge to edge.
		alertDialog.setView(root, 0, 0, 0, 0);
		alertDialog.show();

		final EditText etEaxmineReason = (EditText) root
				.findViewById(R.id.et_agree_reason);
		Button btnOk = (Button) root.findViewById(R.id.btn_ok_examina);
		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel_examine);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String approveReason = etEaxmineReason.getText().toString();
				initState(state, approveReason);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Mirrors approve but uses the refusal layout and its et_refuse_reason field. The OK and
	 * Cancel button ids are the same in both layouts.
	 */
	private void reject(final String sta) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		@SuppressLint("InflateParams") View root = LayoutInflater.from(this).inflate(
				R.layout.dialog_examine_and_approve_reject, null);
		alertDialog.setView(root, 0, 0, 0, 0);

		alertDialog.show();

		final EditText etEaxmineReason = (EditText) root
				.findViewById(R.id.et_refuse_reason);
		Button btnOk = (Button) root.findViewById(R.id.btn_ok_examina);
		Button btnCancel = (Button) root.findViewById(R.id.btn_cancel_examine);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String rejectReason = etEaxmineReason.getText().toString();
				initState(sta, rejectReason);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Turns the button label into the server's state code and posts the decision for this record.
	 * For example, "同意" gives 2, and any other text, such as "拒绝", gives the default 3.
	 */
	private void initState(String state, String reason) {
		int tongyistate = 3;
		if ("同意".equals(state)) {
			tongyistate = 2;
		}

		// Created here and dismissed by mHandler or by the code 600 branch.
		dialogTwo = new CustomProgressDialog(MyReimbursementApproveActivity.this,
				R.style.DialogStyle, "正在加载中", R.anim.frame);
		dialogTwo.show();
		RequestParams params = new RequestParams(
				"http://api.example/app/workFlowExecuteAppAction.do");
		// Every field is sent as a separate body part labelled as GBK JSON, alongside
		// setCharset("gbk") below.
		params.addBodyParameter("userId", userId,
				"application/json;charset=gbk");
		params.addBodyParameter("companyId", companyId,
				"application/json;charset=gbk");
		params.addBodyParameter("token", token, "application/json;charset=gbk");
		params.addBodyParameter("recordId", loderId,
				"application/json;charset=gbk");
		// billKey is fixed to ReimbursementBill, so this endpoint is told the record id belongs to
		// a reimbursement bill.
		params.addBodyParameter("billKey", "ReimbursementBill",
				"application/json;charset=gbk");
		// No follow-up approver names or ids are supplied with the decision.
		params.addBodyParameter("approveNames", null,
				"application/json;charset=gbk");
		params.addBodyParameter("approveIds", null,
				"application/json;charset=gbk");
		params.addBodyParameter("approvalComments", reason,
				"application/json;charset=gbk");
		params.addBodyParameter("state", tongyistate,
				"application/json;charset=gbk");
		params.setCharset("gbk");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {

					JSONObject jsonObj = new JSONObject(s);
					int code = (Integer) jsonObj.get("code");
					if (200 == code) {
						// On success, a worker thread waits 2000 ms and then posts message 2. The
						// sleep runs off the main thread, so the progress dialog keeps animating
						// until mHandler closes it.
						new Thread(new Runnable() {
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
						dialogTwo.dismiss();

						Intent intent = new Intent();
						intent.setClass(MyReimbursementApproveActivity.this,
								MainActivity.class);
						startActivity(intent);

					} else {
						new Thread(new Runnable() {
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
					onError(e, true);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				mHandler.sendEmptyMessage(1);
			}

			// Nothing is needed here, because every outcome path above already posts to mHandler
			// or closes dialogTwo.
			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

}
