/*
 * Shows a script page from the app's assets in the realtabcontent container of activity_main.
 * onCreate sets the layout and the container first, so openWeexPage has somewhere to render.
 */
package com.dalvomex.hap.trn.module_me.weex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dalvomex.hap.common.login.business.LoginUser;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.weex.commons.AbsWeexActivity;
import com.dalvomex.hap.trn.R;

import java.util.HashMap;
import java.util.Map;

public class WXScoreActivity extends AbsWeexActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setContainer((ViewGroup)findViewById(R.id.realtabcontent));
        openWeexPage();
    }

    private void openWeexPage() {
        LoginUser user = LoginUserRecord.getInstance().getUser();
        long userid = user.getUserid();
        String userName = user.getUserName();
        // The options hold the current user's id and name under the keys userid and user_name and
        // are passed to renderAssetPage with the asset path.
        Map options = new HashMap();

        options.put("userid",userid);
        options.put("user_name",userName);

        renderAssetPage("dist/trainning/score/trainning.score.list.js",options,null);
    }
}
