/*
 * Shows the task tab: a header card for the daily practice above a list of exam tasks, both loaded
 * by refreshData through two independent network calls. The isFinish flag is shared by the
 * callbacks of both calls. Whichever call finishes first sets it, and the second clears it and
 * stops the pull-to-refresh spinner, in either order and on success, warning or error alike. The
 * daily result decides whether the header is shown and what its button opens, and tasks are sorted
 * by their dates against TimeUtil's current time. Returning from any activity started here reloads
 * both calls.
 */
package com.dalvomex.hap.trn.module_task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.common.login.business.LoginUserRecord;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.common.utils.TimeUtil;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.common.ui.BaseMainFragment;
import com.dalvomex.hap.trn.entity.Daily;
import com.dalvomex.hap.trn.entity.TaskDir;
import com.dalvomex.hap.trn.module_task.business.TaskInterface;
import com.dalvomex.hap.trn.module_task.weex.WXDailyActivity;
import com.dalvomex.hap.trn.module_task.weex.WXRankActivity;
import com.dalvomex.hap.trn.module_task.weex.WXTaskActivity;
import com.dalvomex.hap.trn.search.ui.SearchActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class TaskFragment extends BaseMainFragment {

    private ImageView emptyView;

    private View header, taskSearchBar;
    private ListView taskListView;
    private Button hasDoneBtn;
    private TextView hasDoneTv;
    private TextView participantCountTv;
    private TextView bonusPointsTv;

    /**
     * List handed to the adapter; it is cleared and refilled in place, so the adapter sees new
     * content after notifyDataSetChanged.
     */
    private List<TaskDir> taskDirList;

    private TaskListAdapter adapter;

    private Daily daily;

    private SwipeRefreshLayout refreshView;

    /**
     * Kept in fields only so onDestroy can cancel them.
     */
    private Call<ResultData<Daily>> dailyCall;
    private Call<ResultData<List<TaskDir>>> taskDirsCall;

    /**
     * Completion handshake for a pair of calls: false means neither or both have finished, true
     * means exactly one has.
     */
    private boolean isFinish;

    /**
     * Any return to this fragment with this code reloads both calls, whatever the result code.
     */
    private final int REQUESTCODE_REFRESH = 1123;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so it is not attached here; the fragment host attaches the
        // view returned below.
        View layout = inflater.inflate(R.layout.fragment_task, null);

        initToolBar(layout);

        initListView(layout);

        // The first load passes true to HttpBusiness.action; pull-to-refresh and returns from
        // activities pass false.
        refreshData(true);

        refreshView = ((SwipeRefreshLayout) layout.findViewById(R.id.refreshView));
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_REFRESH) {
            refreshData(false);
        }
    }

    private void initToolBar(View layout) {
        Toolbar toolbar = ((Toolbar) layout.findViewById(R.id.toolbar));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);

        taskSearchBar = layout.findViewById(R.id.taskSearchBar);
        taskSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // SearchActivity receives the four kinds of results to search over, as a string
                // list under "types".
                ArrayList<String> types = new ArrayList<>();
                types.add("paper");
                types.add("subject");
                types.add("user");
                types.add("resource");
                intent.putStringArrayListExtra("types", types);
                startActivity(intent);
            }
        });
    }

    private void initListView(View layout) {
        emptyView = (ImageView) layout.findViewById(R.id.emptyIv);
        taskListView = (ListView) layout.findViewById(R.id.taskListView);
        // The header is built once and kept, so refreshData can remove and re-add the same view.
        header = getActivity().getLayoutInflater().inflate(R.layout.header_task_listview, null);
        hasDoneBtn = ((Button) header.findViewById(R.id.hasDoneBtn));
        hasDoneTv = ((TextView) header.findViewById(R.id.hasDoneTv));
        participantCountTv = (TextView) header.findViewById(R.id.participantCountTv);
        bonusPointsTv = (TextView) header.findViewById(R.id.bonusPointsTv);
        // Added before setAdapter, so the list starts with the header at position 0 until the
        // first daily answer arrives.
        taskListView.addHeaderView(header);

        taskDirList = new ArrayList<>();
        adapter = new TaskListAdapter(getContext(), taskDirList);
        taskListView.setAdapter(adapter);

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskDir taskDir;
                // Without the header, positions map straight onto taskDirList. The header stays
                // until the daily call answers, and after a failed one, so every position is then
                // shifted by one.
                if (taskListView.getHeaderViewsCount() == 0) {
                    taskDir = taskDirList.get(position);
                } else {
                    // position 0 is the daily header row
                    if (position < 1) {
                        return;
                    }
                    taskDir = taskDirList.get(position - 1);
                }
                String startStr = taskDir.getStartdatetime();
                String endStr = taskDir.getEnddatetime();

                Date startDate = TimeUtil.fomatTime(startStr);
                Date endDate = TimeUtil.fomatTime(endStr);
                // Start, end and now all go through TimeUtil.fomatTime, so they are compared in
                // the same form.
                Date nowDate = TimeUtil.fomatTime(TimeUtil.getInstance().getServiceTime());
                // Bounds here are exclusive: if now equals the start or end exactly, or has_done
                // is neither 0 nor 1, no branch runs and the tap does nothing.
                if (nowDate.after(startDate) && nowDate.before(endDate) && taskDir.getHas_done() == 0) {
                    long paper_id = taskDir.getPaper_id();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WXTaskActivity.class);
                    intent.putExtra("paper_id", paper_id);
                    // Started for result so that coming back here refreshes both the header and
                    // the list.
                    startActivityForResult(intent, REQUESTCODE_REFRESH);
                } else if (nowDate.after(startDate) && nowDate.before(endDate) && taskDir.getHas_done() == 1) {
                    ToastUtil.toast(getContext(), "该任务已完成");
                } else if (nowDate.after(endDate) && taskDir.getHas_done() == 0) {
                    ToastUtil.toast(getContext(), "该任务已结束");
                } else if (nowDate.after(endDate) && taskDir.getHas_done() == 1) {
                    ToastUtil.toast(getContext(), "该任务已完成");
                } else if (nowDate.before(startDate)) {
                    ToastUtil.toast(getContext(), "该任务尚未开始");
                }
            }
        });
    }

    /**
     * Fires the daily call and the task list call together; neither waits for the other, so only
     * the isFinish handshake stops the spinner.
     */
    private void refreshData(boolean isInit) {

        TaskInterface taskInterface = RetrofitUtil.createInterface(TaskInterface.class);
        // Each refresh builds new Call objects and overwrites the fields, since a Retrofit Call
        // can be executed only once.
        dailyCall = taskInterface.getDaily(LoginUserRecord.getInstance().getUser().getUserid());

        HttpBusiness.action(getContext(), isInit, dailyCall, new HttpCallBack<Daily>() {
            @Override
            public void success(Daily daily) {
                // The header is removed on every successful answer and re-added only when a daily
                // result exists, so a null result leaves the list without it.
                taskListView.removeHeaderView(header);
                if (daily == null) {
                    TaskFragment.this.daily = null;
                    if (isFinish) {
                        refreshView.setRefreshing(false);
                        isFinish = false;
                    } else {
                        isFinish = true;
                    }
                } else {
                    TaskFragment.this.daily = daily;
                    participantCountTv.setText(daily.getParticipant_count() + "人参加");
                    bonusPointsTv.setText("奖励：" + daily.getBonus_points());
                    // has_done of 1 turns the button into a ranking link and shows the done label;
                    // any other value offers the practice and hides that label while keeping its
                    // space.
                    if (daily.getHas_done() == 1) {
                        hasDoneBtn.setText("排行榜");
                        // paper_id is copied into a final local so the click listener keeps the
                        // value from this answer.
                        final long paper_id = daily.getPaper_id();
                        hasDoneBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), WXRankActivity.class);
                                intent.putExtra("paper_id", paper_id);
                                startActivityForResult(intent, REQUESTCODE_REFRESH);
                            }
                        });
                        hasDoneTv.setVisibility(View.VISIBLE);
                        taskListView.addHeaderView(header);
                    } else {
                        hasDoneBtn.setText("每日一练");
                        final long paper_id = daily.getPaper_id();
                        hasDoneBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), WXDailyActivity.class);
                                intent.putExtra("paper_id", paper_id);
                                startActivityForResult(intent, REQUESTCODE_REFRESH);
                            }
                        });
                        hasDoneTv.setVisibility(View.INVISIBLE);
                        taskListView.addHeaderView(header);
                    }
                    // Same handshake as in every callback of both calls: the first to finish only
                    // marks the flag, the second stops the spinner and resets it.
                    if (isFinish) {
                        refreshView.setRefreshing(false);
                        isFinish = false;
                    } else {
                        isFinish = true;
                    }
                }
            }

            @Override
            public void warning(String msg) {
                ToastUtil.toast(getContext(), msg);
                if (isFinish) {
                    refreshView.setRefreshing(false);
                    isFinish = false;
                } else {
                    isFinish = true;
                }
            }

            @Override
            public void error(Throwable t) {
                ToastUtil.toast(getContext(), "获取每日一练结果失败");
                if (isFinish) {
                    refreshView.setRefreshing(false);
                    isFinish = false;
                } else {
                    isFinish = true;
                }
            }
        });

        taskDirsCall = taskInterface.getTaskDirs(LoginUserRecord.getInstance().getUser().getUserid());

        HttpBusiness.action(getContext(), isInit, taskDirsCall, new HttpCallBack<List<TaskDir>>() {
            @Override
            public void success(List<TaskDir> taskDirs) {
                // On warning or error this is not reached, so the previous list stays as it was.
                taskDirList.clear();
                if (taskDirs != null && taskDirs.size() != 0) {
                    List<TaskDir> runingTask = new ArrayList<>();
                    List<TaskDir> notStartTask = new ArrayList<>();
                    List<TaskDir> completedTask = new ArrayList<>();
                    List<TaskDir> endTask = new ArrayList<>();
                    for (TaskDir dir : taskDirs) {
                        String startStr = dir.getStartdatetime();
                        String endStr = dir.getEnddatetime();
                        Date startDate = TimeUtil.fomatTime(startStr);
                        Date endDate = TimeUtil.fomatTime(endStr);
                        // Now is read again for each task rather than once for the whole loop.
                        Date nowDate = TimeUtil.fomatTime(TimeUtil.getInstance().getServiceTime());
                        // Example: at 10:00 a task starting 10:30 goes to notStartTask with
                        // rangeStartTime 1,800,000 ms; at 10:00 one running 09:00 to 11:00 gets
                        // rangeEndTime 3,600,000 ms.
                        if (nowDate.getTime() < startDate.getTime()) {
                            dir.setStart(false);
                            dir.setEnd(false);
                            dir.setRangeStartTime(startDate.getTime() - nowDate.getTime());
                            notStartTask.add(dir);
                        } else if (nowDate.getTime() >= startDate.getTime() && nowDate.getTime() < endDate.getTime()) {
                            dir.setStart(true);
                            dir.setEnd(false);
                            dir.setRangeEndTime(endDate.getTime() - nowDate.getTime());
                            // Done tasks go to completedTask whether they are still running or
                            // already past their end.
                            if (dir.getHas_done() == 0) {
                                runingTask.add(dir);
                            } else {
                                completedTask.add(dir);
                            }
                        } else {
                            dir.setStart(true);
                            dir.setEnd(true);
                            if (dir.getHas_done() == 0) {
                                endTask.add(dir);
                            } else {
                                completedTask.add(dir);
                            }
                        }
                    }

                    // Display order is running, then not started, then completed, then ended;
                    // within each group the server's order is kept.
                    taskDirList.addAll(runingTask);
                    taskDirList.addAll(notStartTask);
                    taskDirList.addAll(completedTask);
                    taskDirList.addAll(endTask);
                    adapter.notifyDataSetChanged();
                    // taskDirs was non-empty and each task lands in exactly one group, so this
                    // always takes the first branch.
                    if (taskDirList.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null or empty answer shows the empty image over the cleared list.
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (isFinish) {
                    refreshView.setRefreshing(false);
                    isFinish = false;
                } else {
                    isFinish = true;
                }
            }

            @Override
            public void warning(String msg) {
                ToastUtil.toast(getContext(), msg);
                if (isFinish) {
                    refreshView.setRefreshing(false);
                    isFinish = false;
                } else {
                    isFinish = true;
                }
            }

            @Override
            public void error(Throwable t) {
                ToastUtil.toast(getContext(), "获取任务列表失败");
                if (isFinish) {
                    refreshView.setRefreshing(false);
                    isFinish = false;
                } else {
                    isFinish = true;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest pair of calls is held, because each refresh overwrites dailyCall and
        // taskDirsCall. Those are the ones cancelled here.
        if (dailyCall != null) {
            dailyCall.cancel();
        }
        if (taskDirsCall != null) {
            taskDirsCall.cancel();
        }
    }
}
