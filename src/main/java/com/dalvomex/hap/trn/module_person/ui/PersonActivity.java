/*
 * Shows one person's details. The title comes from the intent, and the user id is read under the
 * Contact class name key, defaulting to 0 when absent. One getPerson request runs from onCreate.
 * On success its fields fill five text views, each with a fixed Chinese label before the value. A
 * refusal shows the server's message, and a failed call shows a fixed toast. There is no reload,
 * so the data is fetched once per screen creation.
 */
package com.dalvomex.hap.trn.module_person.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.module_person.business.Contact;
import com.dalvomex.hap.trn.module_person.business.ContactInterface;

/**
 * 人员详情
 */
public class PersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_icon);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        // The key and the long type match what DeptActivity puts in for a person row.
        long userId = getIntent().getLongExtra(Contact.class.getName(), 0);
        ContactInterface contactInterface = RetrofitUtil.createInterface(ContactInterface.class);
        HttpBusiness.action(this, true, contactInterface.getPerson(userId), new HttpCallBack<Contact.Person>() {
            @Override
            public void success(Contact.Person person) {
                ((TextView) findViewById(R.id.nameTv)).setText(person.getUsername());
                ((TextView) findViewById(R.id.orgTv)).setText("部门：" + person.getOrgname());
                ((TextView) findViewById(R.id.positionTv)).setText("职位：" + person.getPosition());
                ((TextView) findViewById(R.id.phoneTv)).setText("电话：" + person.getPhone());
                ((TextView) findViewById(R.id.emailTv)).setText("邮箱：" + person.getEmail());
            }

            @Override
            public void warning(String msg) {
                showToast(msg);
            }

            @Override
            public void error(Throwable t) {
                showToast("获取人员信息失败");
            }
        });
    }

    /**
     * The up arrow closes the screen and returns to the org list that opened it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
