/*
 * Dialog offering an app update, with a title, a message, the new and current versions, a progress
 * bar and two buttons. The setters only store values. onCreate, which runs on the first show,
 * inflates dialog_versionup and copies those values into the views through initView and initData,
 * so they must be set before that. setProgress and setConfirmBtnEnabled act on the views directly
 * and do nothing until onCreate has run.
 */
package com.dalvomex.hap.common.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvomex.hap.common.R;

public class VersionUpDialog extends Dialog {

    private Button cancelBtn, confirmBtn;
    private TextView titleTv, messageTv, newVersionTv, nowVersionTv;
    private ProgressBar progressBar;

    private View.OnClickListener cancelBtnOnClickListener;
    private View.OnClickListener confirmBtnOnClickLister;

    private String title, message, newVersion, nowVersion, cancel, confirm;
    private int max;

    public VersionUpDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_versionup);
        // Touching outside does not close the dialog; the back key still can, since setCancelable
        // is left unchanged.
        setCanceledOnTouchOutside(false);

        initView();
        initData();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        messageTv = (TextView) findViewById(R.id.messageTv);
        newVersionTv = (TextView) findViewById(R.id.newVersionTv);
        nowVersionTv = (TextView) findViewById(R.id.nowVersionTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
    }

    private void initData() {
        titleTv.setText(title);
        messageTv.setText(message);
        newVersionTv.setText("最新版本：" + newVersion);
        nowVersionTv.setText("当前版本：" + nowVersion);
        // A max of 0, the value when setProgressBarMax was never called, falls back to 100. For
        // example, with max 5, setProgress(5) fills the bar.
        if (max != 0) {
            progressBar.setMax(max);
        } else {
            progressBar.setMax(100);
        }
        cancelBtn.setText(cancel);
        confirmBtn.setText(confirm);

        cancelBtn.setOnClickListener(cancelBtnOnClickListener);
        confirmBtn.setOnClickListener(confirmBtnOnClickLister);
    }

    /**
     * Overloads Dialog.setTitle for String arguments. The text goes to titleTv on creation, not to
     * the window title, which is turned off.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNowVersion(String nowVersion) {
        this.nowVersion = nowVersion;
    }

    public void setCancelBtn(String cancelText, View.OnClickListener cancelBtnOnClickListener) {
        this.cancel = cancelText;
        this.cancelBtnOnClickListener = cancelBtnOnClickListener;
    }

    public void setConfirmBtn(String confirmText, View.OnClickListener confirmBtnOnClickLister) {
        this.confirm = confirmText;
        this.confirmBtnOnClickLister = confirmBtnOnClickLister;
    }

    public void setProgressBarMax(int max) {
        this.max = max;
    }

    /**
     * Ignored before onCreate because progressBar is still null; ProgressBar clamps values beyond
     * its max.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setConfirmBtnEnabled(boolean isEnable) {
        if (confirmBtn != null) {
            confirmBtn.setEnabled(isEnable);
        }
    }
}
