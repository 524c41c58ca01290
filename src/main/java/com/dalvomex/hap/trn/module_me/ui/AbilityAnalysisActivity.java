/*
 * Shows a user's ability breakdown as a radar chart, drawn by a local HTML page in a WebView, next
 * to four rows of text stats. onCreate sets up the toolbar and shows a progress dialog. onResume,
 * through initView, binds the views and loads the page. Once the page has finished loading a
 * second time, initData sends default chart settings to the page and requests the scores. The
 * reply fills the text views and sends updated settings and values through the page's setformat
 * and setdata functions. Every outcome of the request closes the dialog.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.AbilityAnalysisEntity;
import com.dalvomex.hap.trn.entity.AbilityAnalysisRadarConfig;
import com.dalvomex.hap.trn.entity.AbilityAnalysisRadarData;
import com.dalvomex.hap.trn.module_me.business.MyDataInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AbilityAnalysisActivity extends BaseActivity {

    private WebView headerWeb;

    private TextView taskCompletionNumTV;
    private TextView taskCorrectRateTV;
    private TextView taskGradeTV;

    private TextView judgeCompletionNumTV;
    private TextView judgeCorrectRateTV;
    private TextView judgeGradeTV;

    private TextView choiceCompletionNumTV;
    private TextView choiceCorrectRateTV;
    private TextView choiceGradeTV;

    private TextView learnCompletionNumTV;
    private TextView learnCorrectRateTV;
    private TextView learnGradeTV;

    /**
     * The four per-dimension configs are kept as fields so the success callback can change each
     * axis maximum after the defaults have been sent; configs always holds them in the order task,
     * judge, select, learn.
     */
    private AbilityAnalysisRadarConfig taskConfig = null;
    private AbilityAnalysisRadarConfig judgeConfig = null;
    private AbilityAnalysisRadarConfig selectConfig = null;
    private AbilityAnalysisRadarConfig learnConfig = null;

    private List<AbilityAnalysisRadarConfig> configs;

    private ProgressDialog proDialog;

    /**
     * Set after the one forced reload so that the next onPageFinished fetches data instead of
     * reloading again; it is never reset, so later page loads go straight to initData.
     */
    private boolean isReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ability_analysis);
        initToolBar();
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("正在加载...");
        proDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume, so each return to this activity reloads the page and,
        // through onPageFinished, requests the data again.
        initView();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.mipmap.back_icon));
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void initView() {
        headerWeb = (WebView) findViewById(R.id.headerWeb);
        WebSettings webSettings = headerWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);//设置使用内置的缩放机制
        webSettings.setDisplayZoomControls(false);//设置在WebView内部是否使用屏幕上的缩放控件

        // The first finished load triggers a single reload, and only the load after it calls
        // initData, so the JavaScript calls in initData run against a page that has loaded twice.
        headerWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isReload) {
                    headerWeb.reload();
                    isReload = true;
                } else {
                    initData();
                }
            }
        });

        int color = ContextCompat.getColor(this, R.color.colorAccentLight);
        // ContextCompat.getColor returns an ARGB int. An opaque colour formats to eight hex
        // digits, so 0xFF3F51B5 becomes "ff3f51b5", and dropping the first two digits leaves
        // "3f51b5", the RGB part passed to the page as the color query value.
        String colorStr = String.format("%06x", color).substring(2);

        headerWeb.loadUrl("file:///android_asset/AbilityAnalysisHeader/test.html?color=" + colorStr);


        taskCompletionNumTV = (TextView) findViewById(R.id.taskCompletionNumTV);
        taskCorrectRateTV = (TextView) findViewById(R.id.taskCorrectRateTV);
        taskGradeTV = (TextView) findViewById(R.id.taskGradeTV);

        judgeCompletionNumTV = (TextView) findViewById(R.id.judgeCompletionNumTV);
        judgeCorrectRateTV = (TextView) findViewById(R.id.judgeCorrectRateTV);
        judgeGradeTV = (TextView) findViewById(R.id.judgeGradeTV);

        choiceCompletionNumTV = (TextView) findViewById(R.id.choiceCompletionNumTV);
        choiceCorrectRateTV = (TextView) findViewById(R.id.choiceCorrectRateTV);
        choiceGradeTV = (TextView) findViewById(R.id.choiceGradeTV);

        learnCompletionNumTV = (TextView) findViewById(R.id.learnCompletionNumTV);
        learnCorrectRateTV = (TextView) findViewById(R.id.learnCorrectRateTV);
        learnGradeTV = (TextView) findViewById(R.id.learnGradeTV);
    }

    private void initData() {
        // Each axis starts with a maximum of 100 until the server reports that dimension's score
        // count.
        taskConfig = new AbilityAnalysisRadarConfig();
        taskConfig.setField("task");
        taskConfig.setMax(100);
        taskConfig.setText("做任务");

        judgeConfig = new AbilityAnalysisRadarConfig();
        judgeConfig.setField("judge");
        judgeConfig.setMax(100);
        judgeConfig.setText("判断能力");

        selectConfig = new AbilityAnalysisRadarConfig();
        selectConfig.setField("select");
        selectConfig.setMax(100);
        selectConfig.setText("选择能力");

        learnConfig = new AbilityAnalysisRadarConfig();
        learnConfig.setField("learn");
        learnConfig.setMax(100);
        learnConfig.setText("课程学习");

        configs = new ArrayList<>();
        configs.add(taskConfig);
        configs.add(judgeConfig);
        configs.add(selectConfig);
        configs.add(learnConfig);


        final Gson gson = new Gson();
        // The config list is embedded as a JSON array literal in a call to the page's setformat
        // function, so the four axes are drawn before any scores exist.
        headerWeb.loadUrl("javascript:setformat(" + gson.toJson(configs) + ")");


        // A newly built data object is sent at once so the chart is drawn before the request
        // returns; the same instance is filled in the callback and sent again.
        final AbilityAnalysisRadarData data = new AbilityAnalysisRadarData();
        headerWeb.loadUrl("javascript:setdata(" + gson.toJson(data) + ")");

        final MyDataInterface myDataInterface = RetrofitUtil.createInterface(MyDataInterface.class);
        // The request uses the user id from LoginUserRecord, so a logged-in user must be recorded
        // there before this runs.
        Call<ResultData<AbilityAnalysisEntity>> call = myDataInterface.getAbilityAnalysis(LoginUserRecord.getInstance().getUser().getUserid());
        HttpBusiness.action(this, false, call, new HttpCallBack<AbilityAnalysisEntity>() {
            @Override
            public void success(AbilityAnalysisEntity abilityAnalysisEntity) {
                // Each bean is matched by its dimension_type; any other type falls through the
                // switch and changes nothing. A null dimension score shows as "0" and plots as 0,
                // and a null scorecount sets that axis maximum to 0.
                for (AbilityAnalysisEntity.CapacityVOSetBean bean : abilityAnalysisEntity.getCapacityVOSet()) {
                    switch (bean.getDimension_type()) {
                        case "task_001":
                            taskCompletionNumTV.setText("完成数：" + bean.getComp_count() + "/" +bean.getAll_count());
                            taskCorrectRateTV.setText("正确率：" + bean.getCorrect_percent() + "%");
                            taskGradeTV.setText(bean.getDimension_score() == null ? "0" : ""+ bean.getDimension_score());
                            taskConfig.setMax(bean.getScorecount() == null ? 0 : bean.getScorecount());
                            data.setTask(bean.getDimension_score() == null ? 0 : bean.getDimension_score());
                            break;
                        case "exam_judge":
                            judgeCompletionNumTV.setText("做题数：" + bean.getComp_count() + "/" +bean.getAll_count());
                            judgeCorrectRateTV.setText("正确率：" + bean.getCorrect_percent() + "%");
                            judgeGradeTV.setText(bean.getDimension_score() == null ? "0" : ""+ bean.getDimension_score());
                            judgeConfig.setMax(bean.getScorecount() == null ? 0 : bean.getScorecount());
                            data.setJudge(bean.getDimension_score() == null ? 0 : bean.getDimension_score());
                            break;
                        case "exam_select":
                            choiceCompletionNumTV.setText("做题数：" + bean.getComp_count() + "/" +bean.getAll_count());
                            choiceCorrectRateTV.setText("正确率：" + bean.getCorrect_percent() + "%");
                            choiceGradeTV.setText(bean.getDimension_score() == null ? "0" : ""+ bean.getDimension_score());
                            selectConfig.setMax(bean.getScorecount() == null ? 0 : bean.getScorecount());
                            data.setSelect(bean.getDimension_score() == null ? 0 : bean.getDimension_score());
                            break;
                        case "learning_001":
                            learnCompletionNumTV.setText("学习数：" + bean.getComp_count() + "/" +bean.getAll_count());
                            // The learning row shows correct_percent under a thirty-day frequency
                            // label rather than as a correct rate.
                            learnCorrectRateTV.setText("30天频率：" + bean.getCorrect_percent() + "%");
                            learnGradeTV.setText(bean.getDimension_score() == null ? "0" : ""+ bean.getDimension_score());
                            learnConfig.setMax(bean.getScorecount() == null ? 0 : bean.getScorecount());
                            data.setLearn(bean.getDimension_score() == null ? 0 : bean.getDimension_score());
                            break;
                    }
                }

                // The list is rebuilt with the same four configs in the same order and sent again,
                // so the chart picks up the maximums just set.
                configs.clear();
                configs.add(taskConfig);
                configs.add(judgeConfig);
                configs.add(selectConfig);
                configs.add(learnConfig);
                String json = gson.toJson(configs);
                headerWeb.loadUrl("javascript:setformat(" + json + ")");

                data.setScore(abilityAnalysisEntity.getScore());
                // A null overall score count becomes 0 before the values are sent through setdata.
                data.setTotalScore(abilityAnalysisEntity.getCapscorecount() != null ? abilityAnalysisEntity.getCapscorecount() : 0);

                headerWeb.loadUrl("javascript:setdata(" + gson.toJson(data) + ")");

                // The dialog is closed only after both JavaScript calls have been issued.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.cancel();
                }
            }

            @Override
            public void warning(String msg) {
                // On a warning or an error the dialog closes and a toast appears; the chart keeps
                // the default values sent earlier.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.cancel();
                }
                showToast(msg);
            }

            @Override
            public void error(Throwable t) {
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.cancel();
                }
                showToast("获取能力分析数据失败");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity, and the item is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }
}
