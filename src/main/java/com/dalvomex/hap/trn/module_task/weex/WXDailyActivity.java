/*
 * Opens the daily-practice weex page. onCreate sets the content layout, makes its realtabcontent
 * view the container, and then renders a bundled script. The options carry the logged-in user's id
 * and name plus the paper_id intent extra.
 */
package com.dalvomex.hap.trn.module_task.weex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dalvomex.hap.common.login.business.LoginUser;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.weex.commons.AbsWeexActivity;
import com.dalvomex.hap.trn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 每日练习界面
 */

public class WXDailyActivity extends AbsWeexActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The container is set before openWeexPage, so rendering has a view to attach to.
        setContainer((ViewGroup)this.findViewById(R.id.realtabcontent));
        openWeexPage();
    }


    /**
     * 以当前用户和试卷参数渲染 weex 页面
     */
    private void openWeexPage() {
        LoginUser user = LoginUserRecord.getInstance().getUser();
        long userid = user.getUserid();
        String userName = user.getUserName();
        // When the launching intent has no paper_id extra, 0 is passed to the page.
        long paperId = getIntent().getLongExtra("paper_id", 0);

        Map<String, Object> option = new HashMap<String, Object>();
        option.put("userid", userid);
        option.put("user_name", userName);
        option.put("paper_id", paperId);

        renderAssetPage("dist/trainning/trainning.daily.js", option, null);
    }

}
