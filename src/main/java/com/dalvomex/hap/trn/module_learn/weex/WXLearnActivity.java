/*
 * Picks one of three bundled Weex scripts for the course directory received in the launching
 * Intent, then renders it with that directory passed along as JSON. onCreate reads the CourseDir.
 * openWeexPage chooses the script and the node to send from the node's su_type and, for a
 * directory, from its first child. getOptions wraps the chosen node as the "subjectDir" option.
 */
package com.dalvomex.hap.trn.module_learn.weex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dalvomex.hap.common.utils.ToastUtil;
import com.dalvomex.hap.common.weex.commons.AbsWeexActivity;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.CourseDir;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习 weex 入口，根据目录层级选择要渲染的页面
 */

public class WXLearnActivity extends AbsWeexActivity{

    private final String LEVEL_DIR = "level_dir";
    private final String LEVEL_SUBJECT = "level_subject";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setContainer((ViewGroup) findViewById(R.id.realtabcontent));

        Intent intent = getIntent();
        // The CourseDir is read from the extra keyed by its class's full name, so callers must put
        // it under that same key.
        CourseDir curCourseDir = (CourseDir)intent.getSerializableExtra(CourseDir.class.getName());

        openWeexPage(curCourseDir);
    }

    /**
     * A subject opens the detail page for itself. A directory whose first child is a directory
     * opens the special page. A directory of subjects opens the chapter page, or the detail page
     * for its only child when there is exactly one. Only the first child's type is looked at.
     */
    private void openWeexPage(CourseDir courseDir) {

        String jsPage = "";
        CourseDir curCourse = null;
        if (LEVEL_SUBJECT.equals(courseDir.getSu_type())) {
            jsPage = "dist/trainning/trainning.detail.js";
            curCourse = courseDir;
        } else if (LEVEL_DIR.equals(courseDir.getSu_type())) {
            List<CourseDir> children = courseDir.getChildren();
            // A null or empty child list shows a toast and finishes the activity, so nothing is
            // rendered.
            if (children == null || children.size() == 0) {
                ToastUtil.toast(this,"该题库目录下为空，请检查。");
                finish();
                return;
            }
            if (LEVEL_DIR.equals(children.get(0).getSu_type())) {
                jsPage = "dist/trainning/trainning.special.js";
                curCourse = courseDir;
            } else if (LEVEL_SUBJECT.equals(children.get(0).getSu_type())) {
                if (children.size() == 1) {
                    jsPage = "dist/trainning/trainning.detail.js";
                    curCourse = children.get(0);
                } else {
                    jsPage = "dist/trainning/trainning.chapter.js";
                    curCourse = courseDir;
                }
            }

        }

        Map options = getOptions(curCourse);
        renderAssetPage(jsPage,options,null);
    }

    /**
     * The chosen node is serialized with Gson and stored as a JSON string under "subjectDir" for
     * the page to read.
     */
    private Map getOptions(CourseDir curCourse) {
        Map options = new HashMap();
        Gson gson = new Gson();
        String json = gson.toJson(curCourse);
        options.put("subjectDir", json);
        return options;
    }


}
