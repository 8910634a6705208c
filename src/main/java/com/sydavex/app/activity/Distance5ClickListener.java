package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离 5000
 */
public class Distance5ClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public Distance5ClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(5000);
    }

}
