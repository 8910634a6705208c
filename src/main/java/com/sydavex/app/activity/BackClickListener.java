/*
 * Closes the push-distance screen on the title bar back tap. This listener saves nothing, because
 * DistanceClickListener stores each choice when it is tapped.
 */
package com.sydavex.app.activity;

import android.view.View;

/**
 * 推送距离页面标题栏返回：直接关闭
 */
public class BackClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public BackClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
