/*
 * Builds the "me" tab: a toolbar with a settings menu, the user's avatar, name, department, points
 * and ranking, and buttons that open detail screens. onCreateView sets up the toolbar, binds the
 * views using values from the login record, and then requests the profile from the server. On
 * success the first returned record replaces the name and department and fills in the points and
 * ranking. That record is kept in myData, which the ranking button reads.
 */
package com.dalvomex.hap.trn.module_me.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.MyData;
import com.dalvomex.hap.trn.module_me.business.MyDataInterface;
import com.dalvomex.hap.trn.module_me.weex.WXAbilityRankingActivity;
import com.dalvomex.hap.trn.module_me.weex.WXCollectorActivity;
import com.dalvomex.hap.trn.module_me.weex.WXPointActivity;
import com.dalvomex.hap.trn.module_me.weex.WXScoreActivity;

import java.util.List;

import retrofit2.Call;

public class MeFragment extends Fragment {
    private SimpleDraweeView headSculpture;
    private TextView userNameTv;
    private TextView userDeptTv;
    private TextView myIntegralTv;
    private TextView myRankingTv;

    /**
     * Stays null until the profile request succeeds with a non-empty list.
     */
    private MyData myData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_me, null);

        initToolBar(layout);
        initView(layout);
        initData();
        return layout;
    }

    private void initView(View layout) {
        final Uri uri = Uri.parse("res://com.dalvomex.hap.fv/" + R.mipmap.head_default);
        headSculpture = (SimpleDraweeView) layout.findViewById(R.id.headSculpture);
        headSculpture.setImageURI(uri);

        userNameTv = (TextView) layout.findViewById(R.id.user_name);
        // Name and department are first filled from the login record so that text shows before the
        // request returns; a successful reply overwrites both.
        userNameTv.setText(LoginUserRecord.getInstance().getUser().getUserName());

        userDeptTv = (TextView) layout.findViewById(R.id.user_dept);
        userDeptTv.setText(LoginUserRecord.getInstance().getUser().getOrgName());

        View abilityAnalysisBtn = layout.findViewById(R.id.abilityAnalysisBtn);
        abilityAnalysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AbilityAnalysisActivity.class));
            }
        });

        View myScoreBtn = layout.findViewById(R.id.myScoreBtn);
        myScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WXScoreActivity.class));
            }
        });

        View myCollectorBtn = layout.findViewById(R.id.myCollectorBtn);
        myCollectorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WXCollectorActivity.class));
            }
        });

        View pointDetailBtn = layout.findViewById(R.id.pointDetailBtn);
        pointDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WXPointActivity.class));
            }
        });

        // The points button and the point-detail button open the same screen.
        View myIntegralBtn = layout.findViewById(R.id.myIntegralBtn);
        myIntegralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WXPointActivity.class));
            }
        });

        View abilityRankingBtn = layout.findViewById(R.id.abilityRankingBtn);
        abilityRankingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the profile arrives, or when the server sends no ranking number, a tap
                // shows a toast instead of opening the ranking screen.
                if (myData == null || myData.getRanking_no() == null) {
                    ToastUtil.toast(getActivity(), "暂无排名");
                } else {
                    startActivity(new Intent(getActivity(), WXAbilityRankingActivity.class));
                }
            }
        });

        myIntegralTv = (TextView) layout.findViewById(R.id.myIntegralTV);
        myRankingTv = (TextView) layout.findViewById(R.id.myRankingTV);
    }

    private void initToolBar(View layout) {
        // The host activity must be an AppCompatActivity, because the toolbar is installed as its
        // support action bar with the title hidden.
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Needed so the framework calls onCreateOptionsMenu below for this fragment.
        this.setHasOptionsMenu(true);
    }

    private void initData() {
        final MyDataInterface myDataInterface = RetrofitUtil.createInterface(MyDataInterface.class);
        Call<ResultData<List<MyData>>> call = myDataInterface.getMyData();
        HttpBusiness.action(getActivity(), true, call, new HttpCallBack<List<MyData>>() {
            @Override
            public void success(List<MyData> myDatas) {
                // Only the first element of the list is used; a null or empty list counts as a
                // failure and shows a toast. A null point count shows "0" and a null ranking shows
                // "--".
                if (myDatas != null && myDatas.size() != 0) {
                    myData = myDatas.get(0);
                    userNameTv.setText(myData.getUsername());
                    userDeptTv.setText(myData.getOrgname());
                    myIntegralTv.setText(myData.getBonuspointcount() == null ? "0" : "" + myData.getBonuspointcount());
                    myRankingTv.setText(myData.getRanking_no() == null ? "--" : "" + myData.getRanking_no());
                } else {
                    ToastUtil.toast(getActivity(), "获取我的资料失败");
                }
            }

            @Override
            public void warning(String msg) {
                ToastUtil.toast(getActivity(), msg);
            }

            @Override
            public void error(Throwable t) {
                ToastUtil.toast(getActivity(), "获取我的资料失败");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that items already in it are not shown next to this tab's
        // own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_me, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.setting:
                // Settings opens SettingActivity, and the item is still passed to the superclass
                // afterwards.
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
