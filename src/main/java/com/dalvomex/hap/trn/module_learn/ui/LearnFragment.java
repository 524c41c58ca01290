/*
 * Shows the learning tab: a search bar, pull-to-refresh and a list of root course directories
 * under a parallax header of shortcut buttons. onCreateView inflates and wires the layout only
 * once, then calls initRecyclerView and the first refreshData. refreshData fetches a flat
 * directory list through CourseDirInterface, links each entry to its children and keeps only the
 * roots in couresDirs, which the adapter displays. Tapping a row opens WXLearnActivity for a
 * result, and its return reloads the list through onActivityResult. Each callback path stops the
 * refresh spinner when it exists.
 */
package com.dalvomex.hap.trn.module_learn.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.common.common.bussiess.HttpBusiness;
import com.dalvomex.hap.common.common.bussiess.HttpCallBack;
import com.dalvomex.hap.common.common.bussiess.ResultData;
import com.dalvomex.hap.common.common.ui.DevelopingDialog;
import com.dalvomex.hap.common.utils.RetrofitUtil;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.common.weex.WXPageActivity;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.common.ui.BaseMainFragment;
import com.dalvomex.hap.trn.entity.CourseDir;
import com.dalvomex.hap.trn.module_learn.business.CourseDirInterface;
import com.dalvomex.hap.trn.module_learn.weex.WXLearnActivity;
import com.dalvomex.hap.trn.search.ui.SearchActivity;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LearnFragment extends BaseMainFragment {

    /**
     * The same code is used to start WXLearnActivity and to recognise its result; onActivityResult
     * ignores results that carry any other code.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int REQUESTCODE_REFRESH = 1124;

    /**
     * Cached across onCreateView calls, so the views, the adapter and the loaded data survive when
     * the fragment's view is recreated.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private View layout;
    private ParallaxRecyclerAdapter<CourseDir> adapter;
    /**
     * getItemCountImpl reads this field, while binding reads adapter.getData(). Both agree only
     * while they are the same instance, so refreshData changes it in place instead of replacing
     * it.
     */
    private List<CourseDir> couresDirs;

    private TextView searchBar;
    private RecyclerView learnRecycler;
    private SwipeRefreshLayout refreshLayout;
    private ImageView emptyIv;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // True only on the first call; later calls reuse the cached layout.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_learn, null);
            Toolbar toolbar = layout.findViewById(R.id.toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar();
            setHasOptionsMenu(true);

            searchBar = layout.findViewById(R.id.searchBar);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // Limits the search screen to the two result types "subject" and "resource".
                    ArrayList<String> types = new ArrayList<>();
                    types.add("subject");
                    types.add("resource");
                    intent.putStringArrayListExtra("types", types);
                    startActivity(intent);
                }
            });
            learnRecycler = layout.findViewById(R.id.learnRecycler);
            initRecyclerView(learnRecycler);
            // The first load passes true; pull-to-refresh and a return from a course pass false.
            // The meaning of the flag is left to HttpBusiness.action.
            refreshData(true);

            refreshLayout = layout.findViewById(R.id.learnRecyclerRefreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData(false);
                }
            });
            emptyIv = layout.findViewById(R.id.emptyIv);
        }
        // A cached layout may still be attached to its old container. It is detached here because
        // Android throws IllegalStateException when a view that already has a parent is added to
        // another.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a course screen triggers a reload, whatever its result code or data.
        if (requestCode == REQUESTCODE_REFRESH) {
            refreshData(false);
        }
    }

    private void initRecyclerView(RecyclerView recyclerView) {

        couresDirs = new ArrayList<>();
        adapter = new ParallaxRecyclerAdapter<CourseDir>(couresDirs) {

            // The counts are appended to an empty string so that TextView gets text. Given an int,
            // setText would treat it as a resource id.
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<CourseDir> parallaxRecyclerAdapter, int i) {
                ((ViewHolder) viewHolder).suNameTV.setText(parallaxRecyclerAdapter.getData().get(i).getSu_name());
                ((ViewHolder) viewHolder).subQuCountsTV.setText("" + parallaxRecyclerAdapter.getData().get(i).getSub_qu_counts());
                ((ViewHolder) viewHolder).subPointsTV.setText("" + parallaxRecyclerAdapter.getData().get(i).getSub_points());
                ((ViewHolder) viewHolder).suLearningCountTV.setText("" + parallaxRecyclerAdapter.getData().get(i).getSu_learning_count());
                // A status of 0 gets the first label in dark gray; every other value gets the
                // second label in the accent color.
                if (parallaxRecyclerAdapter.getData().get(i).getSu_learning_status() == 0) {
                    ((ViewHolder) viewHolder).suLearningStatusTV.setText("未学习");
                    ((ViewHolder) viewHolder).suLearningStatusTV.setTextColor(getResources().getColor(R.color.text_gray_dark));
                } else {
                    ((ViewHolder) viewHolder).suLearningStatusTV.setText("学习中");
                    ((ViewHolder) viewHolder).suLearningStatusTV.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<CourseDir> parallaxRecyclerAdapter, int i) {
                // Inflates with the parent so the item gets its layout params, but with false so
                // the RecyclerView attaches the view itself.
                return new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_learn_recycler, viewGroup, false));
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<CourseDir> parallaxRecyclerAdapter) {
                // Item count comes straight from couresDirs, which holds only root directories.
                return couresDirs.size();
            }
        };
        adapter.setOnClickEvent(new ParallaxRecyclerAdapter.OnClickEvent() {
            @Override
            public void onClick(View v, int position) {
                CourseDir c = couresDirs.get(position);
                Intent intent = new Intent(getActivity(), WXLearnActivity.class);
                // The CourseDir is keyed by its fully qualified class name, so the receiving
                // screen must read it back under the same key.
                intent.putExtra(CourseDir.class.getName(), c);
                // Started for a result so that leaving the course screen refreshes the list, for
                // example after its learning status changes.
                startActivityForResult(intent, REQUESTCODE_REFRESH);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflated against the RecyclerView only for layout params; setParallaxHeader attaches it
        // later.
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_learn_recycler, recyclerView, false);
        View btnReport = header.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report button shows a DevelopingDialog instead of opening a page.
                Dialog dialog = new DevelopingDialog(getContext());
                dialog.show();
            }
        });

        View btnMistakes = header.findViewById(R.id.btnMistakes);
        btnMistakes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mistakes, collector and resource buttons each open WXPageActivity with the
                // path of a bundled script under assets, passed as "url".
                Intent intent = new Intent(getActivity(), WXPageActivity.class);
                intent.putExtra("url", "file://assets/dist/trainning/trainning.mistakes.js");
                startActivity(intent);
            }
        });

        View btnCollector = header.findViewById(R.id.btnCollector);
        btnCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WXPageActivity.class);
                intent.putExtra("url", "file://assets/dist/trainning/collector/trainning.collector.list.js");
                startActivity(intent);
            }
        });

        View btnResource = header.findViewById(R.id.btnResource);
        btnResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WXPageActivity.class);
                intent.putExtra("url", "file://assets/dist/trainning/resource/trainning.resource.list.js");
                getActivity().startActivity(intent);
            }
        });


        // The header and the data are set before the adapter is attached to the RecyclerView.
        adapter.setParallaxHeader(header, recyclerView);
        adapter.setData(couresDirs);
        recyclerView.setAdapter(adapter);
    }

    private void refreshData(boolean isInit) {
        // A fresh service and call are built on every refresh, because a Retrofit Call can be
        // executed only once.
        CourseDirInterface courseDirInterface = RetrofitUtil.createInterface(CourseDirInterface.class);
        Call<ResultData<List<CourseDir>>> getCourseDirsCall = courseDirInterface.getCourseDirs();
        HttpBusiness.action(getContext(), isInit, getCourseDirsCall, new HttpCallBack<List<CourseDir>>() {
            @Override
            public void success(List<CourseDir> data) {
                // Cleared first, so a null or empty response also empties the list on screen.
                couresDirs.clear();
                // On no data, the adapter is notified, the empty image is shown, the spinner is
                // stopped and the method returns before the linking passes.
                if (data == null || data.size() == 0) {     //没有数据

                    adapter.notifyDataSetChanged();
                    emptyIv.setVisibility(View.VISIBLE);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    return;
                }
                // Quadratic pass: for each entry c, every entry whose parentid equals c's
                // subject_id is appended to c's children. Example: A(id 1, no parent), B(id 2,
                // parent 1) and C(id 3, parent 2) give A.children = [B] and B.children = [C],
                // while C keeps a null children list.
                for (CourseDir c : data) {                  //父子关系分配
                    for (CourseDir c1 : data) {
                        if (c.getSubject_id().equals(c1.getParentid())) {
                            if (c.getChildren() == null) {
                                c.setChildren(new ArrayList<CourseDir>());
                            }
                            c.getChildren().add(c1);
                        }
                    }
                }
                // Only entries with a null parentid become list rows; in the example only A is
                // added, with B and C reachable through its children. An entry whose parent id
                // matches no subject_id is not shown at all.
                for (CourseDir c : data) {                  //获取根
                    if (c.getParentid() == null) {
                        couresDirs.add(c);
                    }
                }
                adapter.notifyDataSetChanged();
                // The list can still be empty here even when data was not, if no entry has a null
                // parentid.
                if (couresDirs.size() != 0) {
                    emptyIv.setVisibility(View.GONE);
                } else {
                    emptyIv.setVisibility(View.VISIBLE);
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void warning(String msg) {
                // A warning shows the message it carries, and the current list is left unchanged.
                ToastUtil.toast(getContext(), msg);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void error(Throwable t) {
                // A failed request shows a fixed toast and keeps the previously loaded list.
                ToastUtil.toast(getContext(), "获取题库目录列表失败");
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Looks up the five TextViews of item_learn_recycler once per view, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView suNameTV;
        TextView subQuCountsTV;
        TextView subPointsTV;
        TextView suLearningCountTV;
        TextView suLearningStatusTV;

        ViewHolder(View itemView) {
            super(itemView);
            suNameTV = itemView.findViewById(R.id.suNameTV);
            subQuCountsTV = itemView.findViewById(R.id.subQuCountsTV);
            subPointsTV = itemView.findViewById(R.id.subPointsTV);
            suLearningCountTV = itemView.findViewById(R.id.suLearningCountTV);
            suLearningStatusTV = itemView.findViewById(R.id.suLearningStatusTV);
        }
    }
}
