/*
 * Builds the settings screen: a logout confirmation, the installed version with an optional
 * upgrade flow, and a cache-size row that can clear the user cache. The upgrade flow runs through
 * shared fields. A click on versionLayout creates verDialog, whose confirm button starts
 * fileTransfer.download with progressResponseListener driving the dialog's progress bar. Its
 * cancel button stops the same transfer by URL, and isStartDownload records between these
 * callbacks whether a download is running. A finished .apk download goes to installApk, while
 * cache clearing asks for confirmation and then lets DelCacheTask delete the directory in the
 * background and reset the shown size.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.common.base.activity.ActivityManager;
import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.manager.AppDirManager;
import com.dalvomex.hap.common.common.transfer.FileTransfer;
import com.dalvomex.hap.common.common.transfer.ProgressResponseListener;
import com.dalvomex.hap.common.common.transfer.RequestCallback;
import com.dalvomex.hap.common.common.ui.VersionUpDialog;
import com.dalvomex.hap.common.login.business.AppVersion;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.utils.FileUtil;
import com.dalvomex.hap.common.utils.SysUtil;
import com.dalvomex.hap.trn.R;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * 系统设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when installApk launches the package
     * installer.
     */
    private static final int REQUEST_INSTALL_CODE = 6;
    /**
     * Recreated on every click of versionLayout; the cancel, download and progress callbacks all
     * use whichever dialog is current.
     */
    private VersionUpDialog verDialog;
    /**
     * A single transfer instance is kept so the cancel button can stop the download that the
     * confirm button started, matching it by the upgrade URL.
     */
    private FileTransfer fileTransfer = new FileTransfer();
    /**
     * Set true on the confirm click and cleared by the download or cancel callbacks; the cancel
     * button only calls fileTransfer.cancel while it is true.
     */
    private boolean isStartDownload;
    private TextView mCacheSizeTV;
    private RelativeLayout mClearCacheBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and initView look up their views, otherwise
        // findViewById has nothing to search.
        setContentView(R.layout.activity_setting);
        initToolBar();
        initView();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//设置左上角的返回按钮为可用状态
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.mipmap.back_icon));
            // The toolbar shows only the back arrow, and pressing it reaches onOptionsItemSelected
            // as android.R.id.home.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void initView() {
        Button logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setMessage("确定要退出吗？");
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming hands logout to ActivityManager.reLogin; the cancel button
                        // above does nothing beyond closing the dialog.
                        ActivityManager.getInstance().reLogin();
                    }
                });
                builder.create().show();
            }
        });

        TextView versionNameTV = (TextView) findViewById(R.id.versionNameTV);
        versionNameTV.setText(SysUtil.getVersionName(this));
        final TextView newVersionTv = (TextView) findViewById(R.id.newVersionTv);
        //获取版本信息。
        final AppVersion version = LoginUserRecord.getInstance().getUser().getNewAppVer();
        if (version == null) {
            newVersionTv.setVisibility(View.GONE);
        }
        // Any exception in this block, such as a null version or a segment Integer.valueOf cannot
        // parse, lands in the catch below, which hides the label and leaves versionLayout without
        // a click listener.
        try {
            // 逐段比较版本号，第一个不同的段决定新旧
            String[] nowParts = SysUtil.getVersionName(this).split("\\.");
            String[] newParts = version.getCurrentVer().split("\\.");
            int nowVersion = 0;
            int newVersion = 0;
            // Missing segments count as 0 and the loop stops once the two numbers differ. For
            // installed 1.2 against offered 1.2.1 it compares 1/1, 2/2, then 0/1, so an update is
            // offered. For 1.10 against 1.9 it stops at 10/9 and offers none.
            for (int i = 0; nowVersion == newVersion && i < Math.max(nowParts.length, newParts.length); i++) {
                nowVersion = i < nowParts.length ? Integer.valueOf(nowParts[i]) : 0;
                newVersion = i < newParts.length ? Integer.valueOf(newParts[i]) : 0;
            }
            if (nowVersion < newVersion) {
                newVersionTv.setVisibility(View.VISIBLE);
                findViewById(R.id.versionLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        verDialog = new VersionUpDialog(SettingActivity.this);
                        verDialog.setTitle("版本升级");
                        verDialog.setMessage("发现新版本，是否更新");
                        verDialog.setNewVersion(version.getCurrentVer());
                        verDialog.setNowVersion(SysUtil.getVersionName(SettingActivity.this));
                        // A known non-zero size puts the bar on a 0 to 100 scale and stores the
                        // size in fileSize, which is the fallback divisor when the transfer
                        // reports no content length.
                        if (version.getApp_size() != null && version.getApp_size() != 0L) {
                            verDialog.setProgressBarMax(100);
                            fileSize = version.getApp_size();
                        }
                        verDialog.setCancelBtn("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes first, and a running download is then
                                // cancelled. Either callback clears isStartDownload so that a
                                // later confirm can start again.
                                verDialog.cancel();
                                if (isStartDownload) {
                                    fileTransfer.cancel(version.getUpgradeUrl(), new RequestCallback() {
                                        @Override
                                        public void onSuccess(String data) {
                                            isStartDownload = false;
                                        }

                                        @Override
                                        public void onError(Throwable msg) {
                                            isStartDownload = false;
                                        }
                                    });
                                }
                            }
                        });
                        // With a known size the label includes the formatted size; otherwise it is
                        // only the plain upgrade text.
                        verDialog.setConfirmBtn((version.getApp_size() != null && version.getApp_size()!=0L) ? ("升级(" + FileUtil.CalculateFileSizeForDisplay(version.getApp_size()) + ")") : "升级", new View.OnClickListener() {//属性文字被抽换成全文件大小的信息。
                            @Override
                            public void onClick(View v) {
                                // Disabling the button stops a second tap from starting a parallel
                                // download; only the error path turns it back on.
                                verDialog.setConfirmBtnEnabled(false);
                                isStartDownload = true;
                                HashMap<Object, Object> map = new HashMap<>();
                                map.put("url", version.getUpgradeUrl());
                                // The request map carries only the url key, and the success
                                // callback's string is treated as the local path of the saved
                                // file.
                                fileTransfer.download(map, new RequestCallback() {
                                    @Override
                                    public void onSuccess(final String data) {
                                        Logger.getLogger("test").info("下载结束->" + data);
                                        // Toast, flag and dialog updates are posted to the UI
                                        // thread with runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("下载结束");
                                                isStartDownload = false;
                                                // Only a path ending in .apk is installed; any other
                                                // result just ends with the toast.
                                                if (data.endsWith(".apk")) {//apk安装
                                                    File file = new File(data);
                                                    installApk(file);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(final Throwable t) {
                                        Logger.getLogger("test").info("下载失败->" + t.getMessage());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("下载失败");
                                                isStartDownload = false;
                                                // Re-enabling confirm lets the user retry after a
                                                // failed download.
                                                verDialog.setConfirmBtnEnabled(true);
                                            }
                                        });
                                    }
                                }, progressResponseListener);
                            }
                        });
                        verDialog.show();
                    }
                });
            } else {
                newVersionTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            newVersionTv.setVisibility(View.GONE);
        }

        mCacheSizeTV = (TextView) findViewById(R.id.cacheSizeTV);
        String cacheFilesPath = AppDirManager.getInstance(this).getUserCacheDir();
        String cacheSize = com.dalvomex.hap.trn.utils.FileUtil.getAutoFileOrFilesSize(cacheFilesPath);
        mCacheSizeTV.setText(cacheSize);

        mClearCacheBtn = (RelativeLayout) findViewById(R.id.clearCacheBtn);
        mClearCacheBtn.setOnClickListener(this);
    }

    private long fileSize;    //目标文件的文件大小。
    /**
     * Turns each progress report into a percentage for verDialog. With contentLength 2048 and 512
     * bytes read it sets 25. When contentLength is 0 or negative it divides by fileSize instead,
     * and when neither is known the bar is left unchanged.
     */
    ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
        @Override
        public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            if (contentLength > 0) {
                // The multiplication is done in long before the cast, so large byte counts do not
                // overflow while the percentage is computed.
                int no = (int) (bytesRead * 100 / contentLength);
                verDialog.setProgress(no);
            } else if (fileSize > 0) {
                int no = (int) (bytesRead * 100 / fileSize);
                verDialog.setProgress(no);
            }

        }
    };


    private void update(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * apk文件安装，需要判断Android版本来分别处理
     *
     * @param file
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // The installer is started in a new task, and the data URI and MIME type are chosen below
        // according to the SDK level.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0之前与之后使用的路径不同
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0之后
            // 适配7.0(路径)
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".commonfileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N the plain file URI is passed directly.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, REQUEST_INSTALL_CODE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.clearCacheBtn:
                // The second argument selects the unit in which FileUtil reports the size; only
                // the sign of the result matters here.
                double cacheSize = com.dalvomex.hap.trn.utils.FileUtil.getFileOrFilesSize(AppDirManager.getInstance(this).getUserCacheDir(),1);
                if (cacheSize <= 0) {//缓存大小为0，不提示
                    showToast("当前没有缓存");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage("确认要清除缓存吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new task is created for each confirmation because an AsyncTask
                                // instance can be executed only once.
                                DelCacheTask task = new DelCacheTask();
                                String cacheFilesPath = AppDirManager.getInstance(SettingActivity.this).getUserCacheDir();
                                // The path is read again at confirm time and passed as the task's
                                // single argument.
                                task.execute(new String[]{cacheFilesPath});
                            }
                        });
                builder.show();

                break;
        }
    }

    /**
     * Deletes the directory given as its first argument in the background, keeping a progress
     * dialog on screen from start to finish.
     */
    private class DelCacheTask extends AsyncTask<String,Integer,Boolean> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the UI thread and dismissed in onPostExecute whatever
            // the result.
            dialog = new ProgressDialog(SettingActivity.this);
            dialog.setMessage("正在清除缓存...");
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only strings[0] is used, and the task's result is whatever deleteFileOrDirectory
            // reports for that path.
            boolean flag = com.dalvomex.hap.trn.utils.FileUtil.deleteFileOrDirectory(strings[0]);
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (aBoolean) {
                Toast.makeText(SettingActivity.this,"清除成功",Toast.LENGTH_SHORT).show();
                mCacheSizeTV.setText("0B");//删除成功标签显示0
            } else {
                // On failure the size label keeps its previous value.
                Toast.makeText(SettingActivity.this,"清除失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
