/*
 * Closes the account binding screen when the back button is tapped, by finishing the activity
 * given at construction.
 */
package support.base.app.listener;

import android.view.View;

import com.sydavex.app.activity.BindAccountActivity;

/**
 * 点击返回按钮，关闭帐号绑定界面
 */
public class BindAccountBackClickListener implements View.OnClickListener {

    public final BindAccountActivity activity;

    public BindAccountBackClickListener(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
