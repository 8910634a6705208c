package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离 3000
 */
public class Distance3ClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public Distance3ClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(3000);
    }

}
