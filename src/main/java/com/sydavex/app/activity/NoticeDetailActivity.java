/*
 * Shows one announcement passed as the Serializable "notice_info" extra, both when created and
 * when a new intent reaches an existing instance.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.earthquake.model.Announcement;

import com.sydavex.app.R;

public class NoticeDetailActivity extends Activity {
    public TextView titleView;
    public TextView contentView;
    public TextView fromView;
    public TextView timeView;

    /**
     * Uses the same field mapping as the notice list: content is the title, url the body, date the
     * source, and title a number formatted as the time. An empty date uses the
     * notice_detail_from_text string; otherwise date is placed into the notice_detail_from format.
     */
    public final void showNotice(Intent intent){
        Announcement notice = (Announcement) intent.getSerializableExtra("notice_info");
        String title = notice.content;
        String content = notice.url;
        String from = notice.date;
        String time = notice.title;

        titleView.setText(title);
        contentView.setText(content);
        timeView.setText(AppUtils.formatTime(Long.valueOf(time)));
        if(from.equals("")){
            fromView.setText(getString(R.string.notice_detail_from_text));
        }else {
            fromView.setText(String.format(getString(R.string.notice_detail_from), from));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        titleView = ((TextView) findViewById(R.id.toolbar_title_textView));
        contentView = ((TextView) findViewById(R.id.tv_notice_content));
        fromView = ((TextView) findViewById(R.id.tv_notice_from));
        timeView = ((TextView) findViewById(R.id.tv_notice_time));
        findViewById(R.id.toolbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showNotice(getIntent());
    }

    /**
     * The views are refreshed from the new intent; getIntent still returns the one that created
     * the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotice(intent);
    }
}
