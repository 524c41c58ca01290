/*
 * Shows search results for one category in a list and lets the user search again with Enter.
 * onCreate reads the search text and a category key from the launching intent. If the text is
 * present, it fills the search box and searches at once. search() posts the text with a one-item
 * type list. Its callback refills four result lists in place and notifies all four adapters. Each
 * adapter wraps one of those same list objects. The category chosen in initView decides which
 * adapter the list shows and what a tapped row opens.
 */
package com.dalvomex.hap.trn.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.common.common.ui.NoScrollListView;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.common.utils.SysUtil;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.CourseDir;
import com.dalvomex.hap.trn.entity.SearchEntity;
import com.dalvomex.hap.trn.module_learn.weex.WXLearnActivity;
import com.dalvomex.hap.trn.module_person.business.Contact;
import com.dalvomex.hap.trn.module_person.ui.PersonActivity;
import com.dalvomex.hap.trn.search.business.SearchInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 描述：搜索结果详细界面(列表)
 *
 */
public class SearchDetailActivity extends BaseActivity {


    /**
     * Shows the one adapter that initView picks for the intent's type.
     */
    private NoScrollListView listView;

    private TextView typeTv;
    private EditText searchEt;
    /**
     * Made visible only when all four result lists are empty after a successful search.
     */
    private ImageView emptyIv;


    /**
     * Each list is created once in initView and handed to its adapter. So it must be cleared and
     * refilled in place, never reassigned, or its adapter would keep showing the old object.
     */
    private List<SearchEntity.Paper> tasks;
    private List<SearchEntity.Subject> learns;
    private List<SearchEntity.User> persons;
    private List<SearchEntity.Resource> resources;

    private TaskLvAdapter taskLvAdapter;
    private LearnLvAdapter learnLvAdapter;
    private PersonLvAdapter personLvAdapter;
    private ResourceLvAdapter resourceLvAdapter;

    /**
     * Category key taken from the intent extra "type". It picks the adapter and the click action,
     * and it is sent as the only search type on every search, including ones started from the
     * keyboard.
     */
    private String type;


    /**
     * The action bar is set up first, then the keyboard mode, then the views and any first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
        initActionBar();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("searchStr"))) {
            // A search starts right away when text is given, so the keyboard is kept down instead
            // of covering the results.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//避免自动弹出键盘
        }
        initView();
    }

    /**
     * Uses the layout's toolbar as the action bar, with no title and the app's back icon as the up
     * button. Presses on that button arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_icon);


    }

    /**
     * Views, lists and adapters must all exist before search() can run here, because its success
     * callback touches the lists, emptyIv and all four adapters.
     */
    private void initView() {


        emptyIv = (ImageView) findViewById(R.id.emptyIv);
        typeTv = (TextView) findViewById(R.id.type);
        listView = (NoScrollListView) findViewById(R.id.listView);

        //初始化数据和适配器
        {
            tasks = new ArrayList<>();
            learns = new ArrayList<>();
            resources = new ArrayList<>();
            persons = new ArrayList<>();
            taskLvAdapter = new TaskLvAdapter(tasks);
            learnLvAdapter = new LearnLvAdapter(learns);
            resourceLvAdapter = new ResourceLvAdapter(resources);
            personLvAdapter = new PersonLvAdapter(persons);
        }
        searchEt = (EditText) findViewById(R.id.searchEt);
        String searchStr = getIntent().getStringExtra("searchStr");
        type = getIntent().getStringExtra("type");
        // A missing or empty search string skips the first search. The lists then stay empty and
        // emptyIv keeps whatever state the layout gives it.
        if (!TextUtils.isEmpty(searchStr)) {
            searchEt.setText(searchStr);
            search(searchStr, type);
        }
        //回车键搜索
        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // A key press sends both a down and an up event, so matching only ACTION_UP runs
                // one search per press. Returning false still lets the EditText handle the key
                // itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String searchStr = searchEt.getText().toString();
                    // Only exactly empty text is rejected here; text made only of spaces is sent
                    // as it is.
                    if (searchStr.equals("")) {
                        showToast("请输入搜索内容");
                    } else {
                        search(searchStr, type);
                    }
                }
                return false;
            }
        });
        // Task rows get an adapter but no click listener, so tapping them does nothing.
        switch (type) {
            case "paper":
                typeTv.setText("任务");
                listView.setAdapter(taskLvAdapter);

                break;
            case "subject":
                typeTv.setText("培训");
                listView.setAdapter(learnLvAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes learns directly; it lines up with the rows
                        // because the adapter wraps this same list.
                        SearchEntity.Subject subject = learns.get(position);
                        // The literal is compared first, so a null su_type counts as "not
                        // level_subject" and shows the toast instead of throwing. For example,
                        // su_type "level_subject" opens the learning screen; any other value only
                        // shows a toast.
                        if ("level_subject".equals(subject.getSu_type())) {
                            // Only the name, id and type are copied into the CourseDir that
                            // WXLearnActivity receives under the class-name key.
                            CourseDir courseDir = new CourseDir();
                            courseDir.setSu_name(subject.getSu_name());
                            courseDir.setSubject_id(subject.getSubject_id());
                            courseDir.setSu_type(subject.getSu_type());
                            Intent intent = new Intent(SearchDetailActivity.this, WXLearnActivity.class);
                            intent.putExtra(CourseDir.class.getName(), courseDir);
                            startActivity(intent);
                        } else {
                            ToastUtil.toast(SearchDetailActivity.this, "这是题库目录");
                        }


                    }
                });
                break;
            case "resource":
                typeTv.setText("资料库");
                listView.setAdapter(resourceLvAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SearchEntity.Resource resource = resources.get(position);
                        // The resource id goes under "id" in a HashMap, which can travel as a
                        // Serializable extra. The page receives it alongside the bundled script
                        // path in "url".
                        HashMap<String, Object> options = new HashMap<>();
                        options.put("id", resource.getResource_id());
                        Intent intent = new Intent(SearchDetailActivity.this, WXPageActivity.class);
                        intent.putExtra("url", "file://assets/dist/trainning/resource/trainning.resource.detail.js");
                        intent.putExtra("options", options);
                        startActivity(intent);
                    }
                });
                break;
            case "user":
                typeTv.setText("人员");
                listView.setAdapter(personLvAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SearchDetailActivity.this, PersonActivity.class);
                        // The user id is sent under Contact's class-name key, and the user name
                        // becomes the next screen's title.
                        intent.putExtra(Contact.class.getName(), persons.get(position).getUserid());
                        intent.putExtra("title", persons.get(position).getUsername());
                        startActivity(intent);
                    }
                });
                break;
        }

    }

    /**
     * Hides the keyboard and sends a request whose type list holds exactly one entry. For example,
     * text "java" with type "user" sends types ["user"].
     */
    private void search(String searchStr, String searchType) {
        SysUtil.packUpImm(this);
        SearchInterface httpInterface = RetrofitUtil.createInterface(SearchInterface.class);
        SearchInterface.SearchObj obj = new SearchInterface.SearchObj();
        obj.searchStr = searchStr;
        obj.types = new ArrayList<>();
        obj.types.add(searchType);
        Call<ResultData<SearchEntity>> call = httpInterface.search(obj);

        HttpBusiness.action(SearchDetailActivity.this, true, call, new HttpCallBack<SearchEntity>() {
            @Override
            public void success(SearchEntity data) {
                // Clearing first means a null response or a null or empty section leaves that list
                // empty, with no results left over from the previous search.
                tasks.clear();
                if (data != null && data.getPaper() != null && data.getPaper().size() != 0) {
                    tasks.addAll(data.getPaper());
                }

                learns.clear();
                if (data != null && data.getSubject() != null && data.getSubject().size() != 0) {
                    learns.addAll(data.getSubject());
                }

                resources.clear();
                if (data != null && data.getResource() != null && data.getResource().size() != 0) {
                    resources.addAll(data.getResource());
                }

                persons.clear();
                if (data != null && data.getUser() != null && data.getUser().size() != 0) {
                    persons.addAll(data.getUser());
                }

                // For example, 0 tasks, 0 subjects, 0 resources and 3 users gives GONE; only four
                // zeros show the empty image.
                if (tasks.size() == 0 && learns.size() == 0 && resources.size() == 0 && persons.size() == 0) {
                    emptyIv.setVisibility(View.VISIBLE);
                } else {
                    emptyIv.setVisibility(View.GONE);
                }

                // All four adapters are notified even though only one is bound to the list. This
                // keeps each one's count in step with its list.
                taskLvAdapter.notifyDataSetChanged();
                learnLvAdapter.notifyDataSetChanged();
                resourceLvAdapter.notifyDataSetChanged();
                personLvAdapter.notifyDataSetChanged();

            }

            @Override
            public void warning(String msg) {
                showToast(msg);
            }

            @Override
            public void error(Throwable e) {
                showToast("搜索失败，请稍后重试");
            }
        });
    }


    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow closes the screen without setting a result.
            case android.R.id.home:
                exit();
                break;
            // The cancel item sets RESULT_OK before closing, so the caller gets that result. Both
            // cases then still fall through to the super call below.
            case R.id.cancel:
                setResult(RESULT_OK);
                exit();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard before finishing.
     */
    private void exit() {
        SysUtil.packUpImm(this);
        finish();
    }

    /**
     * All four adapters differ only in their element type and the name getter that fills text1.
     * Each one inflates a new simple_list_item_1 row on every getView call and returns the
     * position as the item id.
     */
    private class TaskLvAdapter extends BaseAdapter {
        /**
         * This is the activity's own list, not a copy, so getCount follows it after each
         * notifyDataSetChanged.
         */
        private List<SearchEntity.Paper> data = null;

        TaskLvAdapter(List<SearchEntity.Paper> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holdView = LayoutInflater.from(SearchDetailActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView itemtv = (TextView) holdView.findViewById(android.R.id.text1);
            // A task row shows only the paper name.
            itemtv.setText(data.get(position).getPaper_name());
            return holdView;
        }
    }

    ;

    /**
     * A training row shows only the subject name; the click handler reads su_type from the same
     * list entry.
     */
    private class LearnLvAdapter extends BaseAdapter {
        private List<SearchEntity.Subject> data = null;

        LearnLvAdapter(List<SearchEntity.Subject> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holdView = LayoutInflater.from(SearchDetailActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView itemtv = (TextView) holdView.findViewById(android.R.id.text1);
            itemtv.setText(data.get(position).getSu_name());
            return holdView;
        }
    }

    ;

    /**
     * A resource row shows only r_name; the click handler reads the resource id from the same list
     * entry.
     */
    private class ResourceLvAdapter extends BaseAdapter {
        private List<SearchEntity.Resource> data = null;

        ResourceLvAdapter(List<SearchEntity.Resource> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holdView = LayoutInflater.from(SearchDetailActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView itemtv = (TextView) holdView.findViewById(android.R.id.text1);
            itemtv.setText(data.get(position).getR_name());
            return holdView;
        }
    }

    ;

    /**
     * A person row shows the user name, which is also passed as the title when the row is opened.
     */
    private class PersonLvAdapter extends BaseAdapter {
        private List<SearchEntity.User> data = null;

        PersonLvAdapter(List<SearchEntity.User> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holdView = LayoutInflater.from(SearchDetailActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView itemtv = (TextView) holdView.findViewById(android.R.id.text1);
            itemtv.setText(data.get(position).getUsername());
            return holdView;
        }
    }

    ;
}
