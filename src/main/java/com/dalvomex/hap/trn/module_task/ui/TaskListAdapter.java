/*
 * Renders each TaskDir as one list row that shows task name, question count, bonus points, time
 * limit and a status. The status follows from isStart, isEnd and getHas_done. getView recycles row
 * views through a ViewHolder kept in the view's tag. Each status branch resets every colour and
 * visibility it touches, so a recycled row keeps nothing from the task it showed before. The range
 * times are split into days, hours, minutes and seconds for a countdown.
 */
package com.dalvomex.hap.trn.module_task.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.entity.TaskDir;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference rather than copied, so the caller's later edits to this list show on the
     * next getView; the ListView only asks again after notifyDataSetChanged.
     */
    private List<TaskDir> taskDirList;

    public TaskListAdapter(Context context, List<TaskDir> taskDirList) {
        this.context = context;
        this.taskDirList = taskDirList;
    }

    @Override
    public int getCount() {
        return taskDirList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskDirList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means no row is free to recycle. The layout is inflated once and its
        // children are looked up once, then cached in the tag; later calls only read the tag back.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_task_listview,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.taskNameTv=(TextView)view.findViewById(R.id.taskNameTv);
            viewHolder.taskStatusTv=(TextView)view.findViewById(R.id.taskStatusTv);
            viewHolder.questionCountTv=(TextView)view.findViewById(R.id.questionCountTv);
            viewHolder.bonusPointsTv=(TextView)view.findViewById(R.id.bonusPointsTv);
            viewHolder.timeLenTv=(TextView)view.findViewById(R.id.timeLenTv);
            viewHolder.imgComplete=(ImageView)view.findViewById(R.id.imgComplete);
            viewHolder.layoutNotComplete = view.findViewById(R.id.layoutNotComplete);
            viewHolder.view1 = (TextView)view.findViewById(R.id.view1);
            viewHolder.view2 = (TextView)view.findViewById(R.id.view2);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // Five row states come from two flags and getHas_done: not started; started and open and
        // not done; started and open and done; ended and not done; ended and done. The last two
        // checks only treat zero as not done, so any nonzero value counts as done.
        if (!taskDirList.get(i).isStart()){
            viewHolder.taskStatusTv.setText("未开始");
            viewHolder.taskStatusTv.setTextColor(ContextCompat.getColor(context,R.color.colorNotStart));
            viewHolder.taskNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_black));
            viewHolder.questionCountTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
            viewHolder.bonusPointsTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
            viewHolder.timeLenTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
            // Visibility is set in every branch because a recycled row may come from a finished
            // task, where this layout was hidden and the image was shown.
            viewHolder.layoutNotComplete.setVisibility(View.VISIBLE);
            viewHolder.imgComplete.setVisibility(View.GONE);

            // The value is split as milliseconds. For 90,061,000: days = 1 (86,400,000), then
            // 3,661,000 is left, giving hours = 1, minutes = 1 and seconds = 1. Each step
            // subtracts the larger units already taken.
            long difference = taskDirList.get(i).getRangeStartTime();
            long days = difference / (1000 * 60 * 60 * 24);
            long hours = (difference - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            long second = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

            // Only the two largest nonzero units are shown, so 90,061,000 displays as "1天1小时" and
            // the minutes and seconds are dropped. Below one minute, only seconds are shown.
            if(days!=0){
                viewHolder.view1.setText(days+"天"+hours+"小时");
            }else if(hours!=0){
                viewHolder.view1.setText(hours+"小时"+minutes+"分");
            }else if(minutes!=0){
                viewHolder.view1.setText(minutes+"分钟");
            }else {
                viewHolder.view1.setText(second+"秒");
            }
            // The colour is set here because the in-progress branch gives view1 the accent colour,
            // and a recycled row would keep it.
            viewHolder.view1.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
            viewHolder.view2.setText("距考试开始");
        }else if(taskDirList.get(i).isStart() && !taskDirList.get(i).isEnd()){
            if (taskDirList.get(i).getHas_done()==0){
                viewHolder.taskStatusTv.setText("进行中");
                viewHolder.taskStatusTv.setTextColor(ContextCompat.getColor(context,R.color.green));
                viewHolder.taskNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_black));
                viewHolder.questionCountTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
                viewHolder.bonusPointsTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
                viewHolder.timeLenTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_dark));
                viewHolder.layoutNotComplete.setVisibility(View.VISIBLE);
                viewHolder.imgComplete.setVisibility(View.GONE);

                viewHolder.view1.setText("进入考试");
                viewHolder.view1.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                // Same millisecond split as the start countdown, but applied to getRangeEndTime.
                // Here view1 holds the fixed entry label and the countdown moves to view2.
                long difference = taskDirList.get(i).getRangeEndTime();
                long days = difference / (1000 * 60 * 60 * 24);
                long hours = (difference - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long second = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                if(days!=0){
                    viewHolder.view2.setText(days+"天"+hours+"小时结束");
                }else if(hours!=0){
                    viewHolder.view2.setText(hours+"小时"+minutes+"分钟结束");
                }else if(minutes!=0){
                    viewHolder.view2.setText(minutes+"分钟结束");
                }else {
                    viewHolder.view2.setText(second+"秒结束");
                }

            }else{
                // Done before the range has ended shows the same greyed layout as done after the
                // end, with the complete image.
                viewHolder.taskStatusTv.setText("已完成");
                viewHolder.taskStatusTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.taskNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.questionCountTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.bonusPointsTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.timeLenTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.layoutNotComplete.setVisibility(View.GONE);
                viewHolder.imgComplete.setVisibility(View.VISIBLE);
                viewHolder.imgComplete.setImageResource(R.mipmap.complete);
            }
        }else {
            // Ended without being done shows the end image instead of the complete one. The text
            // greying is the same as in the finished states.
            if(taskDirList.get(i).getHas_done()==0){
                viewHolder.taskStatusTv.setText("已结束");
                viewHolder.taskStatusTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.taskNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.questionCountTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.bonusPointsTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.timeLenTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.layoutNotComplete.setVisibility(View.GONE);
                viewHolder.imgComplete.setVisibility(View.VISIBLE);
                viewHolder.imgComplete.setImageResource(R.mipmap.end);
            }else{
                viewHolder.taskStatusTv.setText("已完成");
                viewHolder.taskStatusTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.taskNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.questionCountTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.bonusPointsTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.timeLenTv.setTextColor(ContextCompat.getColor(context,R.color.text_gray_light));
                viewHolder.layoutNotComplete.setVisibility(View.GONE);
                viewHolder.imgComplete.setVisibility(View.VISIBLE);
                viewHolder.imgComplete.setImageResource(R.mipmap.complete);
            }
        }

        // These four texts are set for every state after the branch, so they always reflect the
        // current item no matter which state was chosen.
        viewHolder.taskNameTv.setText(taskDirList.get(i).getPaper_name());
        viewHolder.questionCountTv.setText(taskDirList.get(i).getQuestion_count()+"道题");
        viewHolder.bonusPointsTv.setText("奖励"+taskDirList.get(i).getBonus_points()+"点");
        viewHolder.timeLenTv.setText("限时："+taskDirList.get(i).getTime_len()+"分钟");
        return view;
    }

    /**
     * It holds the child views looked up once per inflated row. view1 and view2 are the two
     * countdown and label lines.
     */
    private class ViewHolder{
        TextView taskNameTv ;
        TextView taskStatusTv ;
        TextView questionCountTv ;
        TextView bonusPointsTv ;
        TextView timeLenTv ;
        ImageView imgComplete ;
        View layoutNotComplete ;
        TextView view1 ;
        TextView view2 ;
    }
}
