/*
 * Handles the confirm button of the delete-notice dialog. It closes the dialog, deletes the notice
 * at the given position from the notice_info table and removes it from the activity's list. It
 * then refreshes the adapter and shows either the list or the empty view, depending on what
 * remains.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;

import app.earthquake.model.Announcement;

import com.sydavex.app.activity.NoticeActivity;

/**
 * 删除公告的确认响应事件
 */
public class NoticeDeleteListener implements View.OnClickListener {

    public final NoticeActivity activity;
    public final AlertDialog dialog;
    /**
     * Index into activity.notices; it must still point at the notice the dialog was opened for
     * when the button is tapped.
     */
    public final int position;

    public NoticeDeleteListener(NoticeActivity activity, AlertDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (dialog != null) {
            dialog.cancel();
        }

        // With no list loaded there is nothing to delete, so the dialog is only closed.
        if (activity.notices == null) {
            return;
        }

        // 從資料庫中刪除
        final Announcement deleteNotice = activity.notices.get(position);
        // A null entry skips the database delete but is still removed from the list below.
        if (deleteNotice != null) {
            activity.noticeStore.database.delete("notice_info", "createtime = ?", new String[]{deleteNotice.title});
        }

        // 從列表中刪除
        activity.notices.remove(position);
        // The adapter is notified after the removal so the list view redraws from the shortened
        // list.
        activity.adapter.notifyDataSetChanged();
        if (activity.notices.isEmpty()) { // 無公告，顯示提示訊息
            activity.listView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.listView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        }
    }

}
