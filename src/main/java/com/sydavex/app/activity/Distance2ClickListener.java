package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离 2000
 */
public class Distance2ClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public Distance2ClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(2000);
    }

}
