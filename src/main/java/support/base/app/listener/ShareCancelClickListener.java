/*
 * Closes the share screen without sending anything, by finishing the ShareActivity given at
 * construction when cancel is tapped.
 */
package support.base.app.listener;

import android.view.View;

import com.sydavex.app.activity.ShareActivity;

/**
 * 取消分享，关闭分享界面
 */
public class ShareCancelClickListener implements View.OnClickListener {

    public final ShareActivity activity;

    public ShareCancelClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
