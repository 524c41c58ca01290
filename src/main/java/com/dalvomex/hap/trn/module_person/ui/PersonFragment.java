package com.dalvomex.hap.trn.module_person.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.common.ui.BaseMainFragment;
import com.dalvomex.hap.trn.module_person.business.Contact;
import com.dalvomex.hap.trn.module_person.business.ContactInterface;

/**
 * 人员: the top orgs, each with its entries.
 */
public class PersonFragment extends BaseMainFragment {
    private ListView deptListView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_person, null);
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("人员");
        deptListView = (ListView) layout.findViewById(R.id.deptListView);
        refreshData();
        return layout;
    }

    private void refreshData() {
        ContactInterface contactInterface = RetrofitUtil.createInterface(ContactInterface.class);
        HttpBusiness.action(getContext(), true, contactInterface.getContact(), new HttpCallBack<Contact>() {
            @Override
            public void success(Contact contact) {
                deptListView.setAdapter(new TopDeptListAdapter(getContext(), contact));
            }

            @Override
            public void warning(String msg) {
                ToastUtil.toast(getContext(), msg);
            }

            @Override
            public void error(Throwable t) {
                ToastUtil.toast(getContext(), "获取组织架构失败");
            }
        });
    }
}
