/*
 * Opens the task weex page. onCreate sets the shared main layout, registers realtabcontent as the
 * container and renders the bundled task script. The options hold the current user's id and name
 * and the paper_id passed in the launching intent.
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

public class WXTaskActivity extends AbsWeexActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setContainer((ViewGroup) this.findViewById(R.id.realtabcontent));
        openWeexPage();
    }


    /**
     * Builds the options map from the logged-in user and intent, then renders the task script. It
     * runs only after setContainer in onCreate.
     */
    private void openWeexPage() {

        LoginUser user = LoginUserRecord.getInstance().getUser();
        long userid = user.getUserid();
        String userName = user.getUserName();
        // The paper_id extra defaults to 0 when it is absent.
        long paperId = getIntent().getLongExtra("paper_id", 0);

        Map<String,Object> option = new HashMap<>();
        option.put("userid",userid);
        option.put("user_name",userName);
        option.put("paper_id",paperId);

        renderAssetPage("dist/trainning/trainning.task.js", option, null);
    }
}
