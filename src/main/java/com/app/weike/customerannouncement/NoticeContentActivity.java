/*
 * Displays one notice. The screen reads the login values from the "data" preferences, takes the
 * notice id from the launching intent and posts them to the server while a progress dialog is
 * shown. On a 200 reply it fills the title, department range and release time, then parses the
 * HTML body on a worker thread, because imgGetter downloads its images over the network. The
 * worker stores the result in sp and sends message 2 to mHandler, which sets the text on the main
 * thread. A 600 reply dismisses the dialog and opens MainActivity; a failed request or unreadable
 * reply dismisses it and shows a toast.
 */
package com.app.weike.customerannouncement;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.weike.application.MainActivity;
import com.app.weike.dialog.CustomProgressDialog;
import com.app.weike.weike.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoticeContentActivity extends Activity implements View.OnClickListener {
	private TextView notice_content_noticeTitle_tv;
	private TextView notice_content_deptrange_tv;
	private TextView notice_content_releaseTime_tv;
	private TextView notice_content_content_tv;
	private String cId = null;
	private String token;
	private int companyId;
	private int userId;
	private String content;
	private Spanned sp;
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils is initialised with the application before x.http() and x.image() are used on
		// this screen.
		x.Ext.init(getApplication());
		setContentView(R.layout.activity_notice_content);
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		// Missing preferences fall back to 0 for both ids and null for the token, and are sent to
		// the server as they are.
		companyId = sharedata.getInt("companyId", 0);
		userId = sharedata.getInt("userId", 0);
		token = sharedata.getString("token", null);
		findViewById(R.id.notice_content_back).setOnClickListener(this);
		findViewById(R.id.notice_content_back_tv).setOnClickListener(this);
		notice_content_noticeTitle_tv = (TextView) findViewById(R.id.notice_content_noticeTitle_tv);
		notice_content_deptrange_tv = (TextView) findViewById(R.id.notice_content_deptrange_tv);
		notice_content_releaseTime_tv = (TextView) findViewById(R.id.notice_content_releaseTime_tv);
		notice_content_content_tv = (TextView) findViewById(R.id.notice_content_content_tv);

		// getExtras() returns null when the intent carries no extras, so this screen needs to be
		// started with a contextId extra.
		cId = getIntent().getExtras().getString("contextId");
		dialog = new CustomProgressDialog(this, R.style.DialogStyle, "正在加载中",
				R.anim.frame);
		dialog.show();
		initDate();

	}

	private void initDate() {
		String url="http://app-server.example/app/readNoticeAppAction.do";
		RequestParams params = new RequestParams(url);
		params.addParameter("token", token);
		params.addParameter("companyId", companyId);
		params.addParameter("userId", userId);
		params.addParameter("noticeId", cId);
		// The request parameters are encoded as GBK.
		params.setCharset("gbk");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				dialog.dismiss();
				Toast.makeText(NoticeContentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					// The cast expects code to be a JSON integer; any other type throws and is
					// handled by the catch below.
					int code = (int) jsonObj.get("code");
					if (200 == code) {
						dialog.dismiss();
						String deptrange = (String) jsonObj.get("deptrange");
						String releaseTime = (String) jsonObj.get("releaseTime");
						String noticeTitle = (String) jsonObj.get("noticeTitle");
						// content is kept in a field so that the worker thread below can read it.
						content =  (String) jsonObj.get("content");
						notice_content_noticeTitle_tv.setText(noticeTitle);
						notice_content_deptrange_tv.setText(deptrange);
						notice_content_releaseTime_tv.setText(releaseTime);
						notice_content_content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

						// HTML 中的图片需要联网加载，所以在子线程中解析
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									// Html.fromHtml calls imgGetter for each img tag, and each
									// call blocks on a network download, which Android does not
									// allow on the main thread.
									sp = Html.fromHtml(content, imgGetter, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The message is sent even when parsing fails; in that case sp
								// keeps its previous value, which is null on the first load.
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							}
						}).start();

					} else if (600 == code) {
						dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(NoticeContentActivity.this, MainActivity.class);
					startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors, including a missing key, reuse the error path, so the dialog
					// closes and the failure toast appears.
					onError(e, true);
				}

			}

		});
	}
	
	/**
	 * 获取网络图片
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Called on the worker thread with the image's src value, which is appended to the server
		// base address and read as a stream.
		public Drawable getDrawable(String source) {
			Drawable drawable = null;

			try {
				InputStream is = (InputStream) new URL(
						"http://app-server.example/" + source).getContent();
				drawable = Drawable.createFromStream(is, "src");
				is.close();
				// Bounds start 50px from the left and add 200 to each edge: a 100x80 image gets
				// bounds (50, 0, 300, 280), so it is drawn 250 wide and 280 high.
				drawable.setBounds(50, 0, drawable.getIntrinsicWidth()+200, // 改变宽高
																					// 让图片显示的不是原始大小
						drawable.getIntrinsicHeight()+200);

			} catch (Exception e) {
				// Any failure, such as a network error or a stream that cannot be decoded, returns
				// null for that image.
				drawable = null;
			}
			return drawable;
		}

	};

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				notice_content_content_tv.setText(sp);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// The back icon and the back text both close the screen.
		switch (v.getId()) {
		case R.id.notice_content_back:
			finish();
			break;

		case R.id.notice_content_back_tv:
			finish();
			break;
		}

	}
}
