/*
 * Shows one org: a trail of org names leading to it, then one list with its sub-orgs followed by
 * its people. The intent carries the title, the crumbs list under "crumbsData", and the org id
 * under the Contact class name key. Tapping a sub-org opens another DeptActivity one level deeper
 * with the trail extended, so the back stack mirrors the path. Tapping a person opens
 * PersonActivity with that user's id. loadMembers fills orgs, persons and the shared names list
 * that the adapter shows.
 */
package com.dalvomex.hap.trn.module_person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.module_person.business.Contact;
import com.dalvomex.hap.trn.module_person.business.ContactInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门: the crumbs down to this org, then its sub-orgs and its people.
 */
public class DeptActivity extends BaseActivity {
    /**
     * crumbs runs from the top org down to this one and is passed on, extended, to deeper screens.
     */
    private List<Contact.Org> crumbs;
    private List<Contact.Org> orgs = new ArrayList<>();
    private List<Contact.Person> persons = new ArrayList<>();
    /**
     * names is the list the adapter shows. The rows are all org names first, then all person
     * names, and onItemClick relies on that order.
     */
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_icon);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        crumbs = (List<Contact.Org>) getIntent().getSerializableExtra("crumbsData");
        StringBuilder crumbsText = new StringBuilder();
        for (Contact.Org org : crumbs) {
            // The separator goes only between names: crumbs A then B give "A > B".
            crumbsText.append(crumbsText.length() == 0 ? "" : " > ").append(org.getName());
        }
        ((TextView) findViewById(R.id.crumbsTv)).setText(crumbsText);

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below orgs.size() are orgs, and the rest map to people. With 2 orgs
                // and 3 people, position 3 gives persons.get(1).
                if (position < orgs.size()) {
                    Contact.Org org = orgs.get(position);
                    // A copy is extended, so this screen's own trail stays as it was when the user
                    // comes back.
                    ArrayList<Contact.Org> subCrumbs = new ArrayList<>(crumbs);
                    subCrumbs.add(org);
                    Intent intent = new Intent(DeptActivity.this, DeptActivity.class);
                    intent.putExtra(Contact.class.getName(), org.getId());
                    intent.putExtra("title", org.getName());
                    // The cast selects the Serializable overload of putExtra. ArrayList and Org
                    // are both serializable, so the list survives the trip.
                    intent.putExtra("crumbsData", (Serializable) subCrumbs);
                    startActivity(intent);
                } else {
                    Contact.Person person = persons.get(position - orgs.size());
                    Intent intent = new Intent(DeptActivity.this, PersonActivity.class);
                    intent.putExtra(Contact.class.getName(), person.getUserid());
                    intent.putExtra("title", person.getUsername());
                    startActivity(intent);
                }
            }
        });
        // With no id extra, the lookup uses 0.
        loadMembers(getIntent().getLongExtra(Contact.class.getName(), 0));
    }

    private void loadMembers(long orgId) {
        ContactInterface contactInterface = RetrofitUtil.createInterface(ContactInterface.class);
        HttpBusiness.action(this, true, contactInterface.getOrgMembers(orgId), new HttpCallBack<Contact>() {
            @Override
            public void success(Contact contact) {
                // All three lists are cleared together, so a reload never leaves names out of step
                // with orgs and persons.
                orgs.clear();
                persons.clear();
                names.clear();
                if (contact.getData() != null) {
                    orgs.addAll(contact.getData());
                }
                if (contact.getUsers() != null) {
                    persons.addAll(contact.getUsers());
                }
                for (Contact.Org org : orgs) {
                    names.add(org.getName());
                }
                for (Contact.Person person : persons) {
                    names.add(person.getUsername());
                }
                // The adapter shows the same names list object, so it only has to be told the list
                // changed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void warning(String msg) {
                showToast(msg);
            }

            @Override
            public void error(Throwable t) {
                showToast("获取部门人员失败");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, which returns to the screen one level up in
        // the trail.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
