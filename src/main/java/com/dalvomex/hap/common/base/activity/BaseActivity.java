/*
 * Registers each screen with ActivityManager while it lives, so reLogin can reach it, and offers a
 * short toast helper.
 */
package com.dalvomex.hap.common.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dalvomex.hap.common.utils.ToastUtil;

/**
 * Every screen of the app; ActivityManager knows the open ones.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removing here keeps destroyed screens out of the list that reLogin walks.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        ToastUtil.toast(this, msg);
    }
}
