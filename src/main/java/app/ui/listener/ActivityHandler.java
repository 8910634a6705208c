/*
 * Closes the upload screen when message 8 arrives on the given looper; every other message is
 * ignored.
 */
package app.ui.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sydavex.app.activity.UploadActivity;

/**
 * 震感上报页面的消息处理：8 为提交成功，关闭页面
 */
public class ActivityHandler extends Handler {

    public final UploadActivity activity;

    public ActivityHandler(UploadActivity activity, Looper looper) {
        // The looper decides which thread runs handleMessage, and so where finish is called.
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 8) {
            activity.finish();
        }
    }
}
