/*
 * Signs a user in against the server and, on success, moves on to the list of requests waiting for
 * their approval. A tap on the login button posts the typed user name and password. The JSON reply
 * is read on success. A reply code of 200 stores the user's id, company id, token, name and avatar
 * path in the private "data" preferences, which later screens read, then opens the waiting list
 * and closes this screen. Any other code keeps the screen open and shows a failure toast.
 */
package com.app.weike.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.weike.approve.WaitForMeApproveActivity;
import com.app.weike.util.Util;
import com.app.weike.weike.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录界面：保存登录信息后进入审批列表
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private EditText main_user_name;//用户名
    private EditText main_password;//密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils must be initialised with the application before any x.http() or x.image() call.
        x.Ext.init(getApplication());
        setContentView(R.layout.activity_main);
        main_user_name = (EditText) findViewById(R.id.main_user_name);
        main_password = (EditText) findViewById(R.id.main_password);
        findViewById(R.id.main_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap sends a new request; empty fields are still sent, and the server's reply code
        // decides the outcome.
        RequestParams params = new RequestParams(Util.Url + "loginAppAction.do");
        params.addParameter("userName", main_user_name.getText().toString());
        params.addParameter("password", main_password.getText().toString());
        // The form body is encoded as GBK, so non-ASCII user names reach the server in that
        // encoding.
        params.setCharset("gbk");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObj = JSON.parseObject(s);
                // fastjson's getIntValue reads a missing code as 0, so a reply without a code
                // counts as a failed sign-in.
                if (200 == jsonObj.getIntValue("code")) {
                    SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                    editor.putInt("userId", jsonObj.getIntValue("userId"));
                    editor.putInt("companyId", jsonObj.getIntValue("companyId"));
                    editor.putString("token", jsonObj.getString("token"));
                    editor.putString("userName", jsonObj.getString("userName"));
                    editor.putString("img", jsonObj.getString("img"));
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the next screen already sees these values.
                    editor.apply();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, WaitForMeApproveActivity.class);
                    startActivity(intent);
                    // Finishing removes the sign-in screen from the back stack, so Back from the
                    // list does not return here.
                    finish();
                } else {
                    Toast.makeText(MainActivity.this, "登录失败，用户名或密码错误", Toast.LENGTH_SHORT).show();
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
