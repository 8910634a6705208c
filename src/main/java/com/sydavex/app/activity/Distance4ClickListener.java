package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离 4000
 */
public class Distance4ClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public Distance4ClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(4000);
    }

}
