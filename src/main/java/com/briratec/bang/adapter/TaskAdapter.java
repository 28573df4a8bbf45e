/*
 * Adapts a list of Task objects to list rows, each showing the task title and its bonus as a
 * currency amount, and reuses recycled rows through a ViewHolder stored in the row's tag.
 */
package com.briratec.bang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.model.Task;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private List<Task> mTasks;

    private LayoutInflater mInflater;

    /**
     * Leaves the list and inflater unset; getCount and getView need the two-argument constructor.
     */
    public TaskAdapter(){}
    public TaskAdapter(Context context, List<Task> tasks) {
        mTasks = tasks;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row: inflate one and cache its text views in the
        // tag; otherwise reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.task_listitem, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.bonus = (TextView) convertView.findViewById(R.id.bonus);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = (Task) getItem(position);
        holder.title.setText(task.title);
        // %d requires an integral bonus; a bonus of 15 shows as "￥15.00", with the cents always
        // printed as zero.
        holder.bonus.setText(String.format("￥%d.00", task.bonus));
        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public TextView bonus;
    }
}
