/*
 * Shows schedule entries, each a map with a "content" text and an optional "time", and highlights
 * the entry that is active at the current clock time. The constructor calls getActionIndex once to
 * compute actionIndex. getView gives that row the radio_menu1 background and every other row
 * radio_menu2. While the app reports no network, rows are bound with empty text.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleList extends BaseAdapter {

    private Context context;
    public List<Map<String, String>> datas;

    /**
     * 菜单激活项
     */
    public int actionIndex = 0;

    private MyApplication app;

    public ScheduleList(Context context, List<Map<String, String>> data,
                        MyApplication app) {
        this.context = context;
        this.datas = data;
        this.app = app;
        getActionIndex();
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.schedule_item, null);

            listItemView = new ListItemView();

            listItemView.content = (TextView) convertView
                    .findViewById(R.id.content);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Returns before reading datas, so an offline row keeps whatever background its reused
        // view last had.
        if (app.isNetworkConnected() == false) {
            listItemView.content.setText("");
            return convertView;
        }
        Map<String, String> data = datas.get(position);

        if (position == actionIndex)
            listItemView.content.setBackgroundResource(R.drawable.radio_menu1);
        else
            listItemView.content.setBackgroundResource(R.drawable.radio_menu2);

        listItemView.content.setText(data.get("content"));
        return convertView;
    }

    /**
     * 计算当前激活的序号
     */
    public void getActionIndex() {
        // Times starting with "00" are moved to the following day of a fixed base date. For
        // example, at 00:15 now and an entry at 00:10 both fall on that next day and are compared
        // there. Entries without a time are skipped. actionIndex is not reset, so with no match it
        // keeps its earlier value, which is 0 on construction.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String now_hm = df.format(new Date());
        String time_now = (now_hm.startsWith("00") ? "2013-01-02 " : "2013-01-01 ") + now_hm;
        for (int i = 0; i < datas.size(); i++) {
            Map<String, String> data = datas.get(i);
            if (data.get("time") == null) {
                continue;
            }
            String start_time = "2013-01-01 " + data.get("time");
            if (data.get("time").startsWith("00")) {
                start_time = "2013-01-02 " + data.get("time");
            }
            if (Common.timeCompare(time_now, start_time) >= 0)
                actionIndex = i;
        }
    }

    static class ListItemView {
        public TextView content;
    }
}
