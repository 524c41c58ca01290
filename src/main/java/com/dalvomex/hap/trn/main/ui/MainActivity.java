/*
 * Runs the main screen as a FragmentTabHost with four tabs, each pairing a fragment class with a
 * custom indicator view. onCreate sets the layout, then initTabhost builds the tabs from the
 * entries returned by getTabhostDatas and inflates one indicator per entry through getTabItemView.
 * The order of that list fixes the tab indices, and returnToTaskTab relies on it by selecting
 * index 0. Back presses go through a two-press exit check timed against the firstTime field.
 */
package com.dalvomex.hap.trn.main.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvomex.hap.common.base.activity.BaseActivity;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.MainTabhostItemEntity;
import com.dalvomex.hap.trn.module_learn.ui.LearnFragment;
import com.dalvomex.hap.trn.module_me.ui.MeFragment;
import com.dalvomex.hap.trn.module_person.ui.PersonFragment;
import com.dalvomex.hap.trn.module_task.ui.TaskFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Null until initTabhost runs from onCreate, so returnToTaskTab needs onCreate to have run
     * first.
     */
    private FragmentTabHost mTabHost;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initTabhost();
    }

    private void initTabhost() {
        // Only resolves after setContentView has installed the layout that holds the tab host.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        //注意节点fragment的 ID 到 fragmentTabHost的ID中找
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // 去掉分割线
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        List<MainTabhostItemEntity> data = getTabhostDatas();
        // Tabs are added in list order, so each entry's list position becomes its tab index.
        for (int i = 0; i < data.size(); i++) {
            // The title serves both as the tab tag and as the indicator text.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(data.get(i).getTitle()).setIndicator(getTabItemView(data.get(i)));
            mTabHost.addTab(tabSpec, data.get(i).getFragmentClass(), null);
        }
    }

    //定制Tabspec
    private View getTabItemView(MainTabhostItemEntity data) {
        View view = getLayoutInflater().inflate(R.layout.main_tabhost_item_view, null);
        ImageView tabhostItemImg = (ImageView) view.findViewById(R.id.tabhostItemImg);
        TextView tabhostItemTxt = (TextView) view.findViewById(R.id.tabhostItemTxt);
        tabhostItemImg.setImageResource(data.getImageID());
        tabhostItemTxt.setText(data.getTitle());
        return view;
    }

    //获取 tabhost 的 数据源
    private List<MainTabhostItemEntity> getTabhostDatas() {
        // Entry order sets tab order; the task entry must stay first because returnToTaskTab
        // selects index 0.
        List<MainTabhostItemEntity> entities = new ArrayList<>();

        MainTabhostItemEntity taskData = new MainTabhostItemEntity();
        taskData.setImageID(R.drawable.tab_task);
        taskData.setTitle("任务");
        taskData.setFragmentClass(TaskFragment.class);
        entities.add(taskData);

        MainTabhostItemEntity learnData = new MainTabhostItemEntity();
        learnData.setImageID(R.drawable.tab_learn);
        learnData.setTitle("培训");
        learnData.setFragmentClass(LearnFragment.class);
        entities.add(learnData);

        MainTabhostItemEntity personData = new MainTabhostItemEntity();
        personData.setImageID(R.drawable.tab_person);
        personData.setTitle("人员");
        personData.setFragmentClass(PersonFragment.class);
        entities.add(personData);

        MainTabhostItemEntity meData = new MainTabhostItemEntity();
        meData.setImageID(R.drawable.tab_me);
        meData.setTitle("我的");
        meData.setFragmentClass(MeFragment.class);
        entities.add(meData);

        return entities;
    }

    /**
     * Public so other screens can jump back to the first tab, the task tab.
     */
    public void returnToTaskTab() {
        mTabHost.setCurrentTab(0);
    }

    //重写exit
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandler = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a press at 5000 ms gives 5000 − 0 > 2000, so the toast shows and
                // firstTime becomes 5000. A press at 6500 gives 1500 and exits. A later press at
                // 7600 would give 2600 and show the toast again.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    isHandler = true;
                } else {
                    // Ends the whole process rather than finishing the activity.
                    System.exit(0);
                }
                break;

            default:
                // Keys other than back keep BaseActivity's handling and its return value.
                isHandler = super.onKeyUp(keyCode, event);
        }
        return isHandler;
    }
}
