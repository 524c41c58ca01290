/*
 * Login screen. It reads a user name and password and checks that both are present, then sends
 * them through the shared request helper. On success it stores the returned user in
 * LoginUserRecord, opens MainActivity and closes itself, so Back does not return to the login
 * form.
 */
package com.dalvomex.hap.trn.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.login.business.LoginInterface;
import com.dalvomex.hap.common.login.business.LoginUser;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.trn.R;

/**
 * 登录界面，应用的入口
 */
public class LoginActivity extends BaseActivity {
    private EditText userNameEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameEt = (EditText) findViewById(R.id.userNameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // Only the user name is trimmed. The password is sent exactly as typed, spaces included.
        String userName = userNameEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        // Empty fields stop here with a toast, and no request is made.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            showToast("请输入用户名和密码");
            return;
        }
        LoginInterface loginInterface = RetrofitUtil.createInterface(LoginInterface.class);
        HttpBusiness.action(this, true, loginInterface.login(userName, password), new HttpCallBack<LoginUser>() {
            @Override
            public void success(LoginUser user) {
                LoginUserRecord.getInstance().setUser(user);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish() removes this screen from the back stack once MainActivity is started.
                finish();
            }

            @Override
            public void warning(String msg) {
                // A refusal shows the server's own message, while a failed call shows a fixed
                // network hint instead.
                showToast(msg);
            }

            @Override
            public void error(Throwable t) {
                showToast("登录失败，请检查网络");
            }
        });
    }
}
