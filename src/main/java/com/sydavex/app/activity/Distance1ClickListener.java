package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离 1000
 */
public class Distance1ClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;

    public Distance1ClickListener(DistanceShowSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(1000);
    }

}
