/*
 * Shows the announcements loaded from NoticeDao in a list, with an empty-state text when there are
 * none. A tap opens NoticeDetailActivity with the item as the Serializable extra "notice_info". A
 * long press opens a confirm dialog whose OK button is a NoticeDeleteListener given the item's
 * position. onNewIntent reloads into the notices field, which NoticeAdapter reads directly, and an
 * intent flagged "notify" jumps straight to the detail of the announcement it carries.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.database.NoticeDao;
import app.earthquake.model.AppState;
import app.earthquake.model.Announcement;
import app.ui.listener.NoticeDeleteListener;
import app.ui.listener.NoticeDialogCancelListener;

import com.sydavex.app.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends Activity {
    /**
     * 公告存储
     */
    public NoticeDao noticeStore;
    /** 公告列表数据 */
    public List<Announcement> notices;

    /**
     * Null until the first non-empty load attaches it to the list.
     */
    public NoticeAdapter adapter;
    public static final int defaultIndex = 0;

    /**
     * 列表组件
     */
    public ListView listView = null;
    public TextView emptyView;

    public final void openDetail(Announcement notice){
        // 跳转到公告详情页面
        Intent intent = new Intent(NoticeActivity.this,NoticeDetailActivity.class);
        intent.putExtra("notice_info", notice);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Immediately replaced by loadNotices, which may return null; the adapter and the click
        // handler both check for that.
        notices = new ArrayList<Announcement>();
        noticeStore = new NoticeDao(AppState.appContext);
        notices = noticeStore.loadNotices();
        listView  = (ListView)findViewById(R.id.lv_notice);
        emptyView  = (TextView)findViewById(R.id.tv_notice_empty);
        TextView title = (TextView) findViewById(R.id.toolbar_title_textView);
        title.setText("公告");
        findViewById(R.id.toolbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An adapter is attached only when something was loaded, so a list that starts empty has
        // none until onNewIntent attaches one.
        if(notices != null &&notices.size()>0){
            emptyView.setVisibility(View.GONE);
            adapter = new NoticeAdapter();
            listView.setAdapter(adapter);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // 设置长按监听
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
                AlertDialog alertDialog = new AlertDialog.Builder(NoticeActivity.this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_unbind);

                TextView subInfoView = (TextView) window.findViewById(R.id.dialog_content_text);
                subInfoView.setText("是否删除公告？");
                //确定按钮 取消按钮的实现
                window.findViewById(R.id.dialog_ok_button).setOnClickListener(new NoticeDeleteListener(NoticeActivity.this, alertDialog, position));
                window.findViewById(R.id.dialog_cancel_button).setOnClickListener(new NoticeDialogCancelListener(NoticeActivity.this, alertDialog));
                return true;  // 已处理, 松手时不再打开详情
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(notices == null) {
                    return;
                }

                // position indexes notices directly, as the adapter maps each row to the entry at
                // the same index.
                Announcement notice= notices.get(position);
                if(notice != null) {
                    openDetail(notice);
                }
            }
        });

        // 从通知进入时直接显示公告详情
        Intent intent = getIntent();
        // Set when started from a notification; the detail opens on top of this list, so going
        // back returns here.
        boolean fromNotification = intent.getBooleanExtra("notify", false);
        if (fromNotification){
            Announcement notice = (Announcement) intent.getSerializableExtra("notice_info");
            openDetail(notice);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notices = new NoticeDao(AppState.appContext).loadNotices();
        if(notices != null &&notices.size()>0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);  // 删光公告时列表被隐藏过
            if (adapter == null) {
                adapter = new NoticeAdapter();
                listView.setAdapter(adapter);
            } else {
                // notices was reassigned above, and the adapter reads that field on each call, so
                // notifying is enough to show the new list.
                adapter.notifyDataSetChanged();
            }
        }else {
            emptyView.setVisibility(View.VISIBLE);
            // With a null list, getCount returns 0, so notifying clears the old rows.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        boolean fromNotification = intent.getBooleanExtra("notify", false);
        if (fromNotification){
            Announcement notice = (Announcement) intent.getSerializableExtra("notice_info");
            openDetail(notice);
        }
    }

    public class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(notices == null) {
                return 0;
            }
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            if(notices == null) {
                return null;
            }
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are positions, not stored announcement ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            NoticeViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent, so the layout params on the row's root view are not
                // applied.
                convertView = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.list_item_post, null);

                holder = new NoticeViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.post_item_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.post_item_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.post_item_content);
                holder.fromView = (TextView) convertView.findViewById(R.id.post_item_from);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            // Blank defaults keep the views set even when notices is null.
            String title = "";
            String time = "";
            String content = "";
            String from = "";

            if(notices != null) {
                // Content fills the title view, and title is parsed with Long.valueOf and
                // formatted as the time. url fills the body and date names the source; a
                // non-numeric title throws NumberFormatException here.
                title = notices.get(position).content;
                time = AppUtils.formatTime(Long.valueOf(notices.get(position).title));
                content = notices.get(position).url;
                from = notices.get(position).date;
            }

            holder.titleView.setText(title);
            holder.timeView.setText(time);
            holder.contentView.setText(content);
            // An empty date falls back to a fixed source label.
            if(from.equals("")){
                holder.fromView.setText("来自:中国地震台网");
            }
            else{
                holder.fromView.setText("来自:"+from);
            }

            return convertView;
        }

    }

    /**
     * Cached in each row's tag, so getView reaches the four text views without looking them up
     * again.
     */
    public class NoticeViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        public TextView fromView;
    }
}
