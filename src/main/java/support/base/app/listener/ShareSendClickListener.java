/*
 * On tap, resolves the app_name string resource through the activity and hands it to the share
 * client that ShareActivity exposes for that activity.
 */
package support.base.app.listener;

import android.view.View;

import com.sydavex.app.R;
import com.sydavex.app.activity.ShareActivity;

/**
 * 发送分享：通过微博分享接口发出文字消息
 */
public class ShareSendClickListener implements View.OnClickListener {

    public final ShareActivity activity;

    public ShareSendClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ShareActivity.getShareClient(activity).a(activity.getString(R.string.app_name));
    }

}
