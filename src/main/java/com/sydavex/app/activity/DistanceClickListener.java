/*
 * Each instance is bound to one distance at construction and passes that value to saveDistance
 * when its view is tapped.
 */
package com.sydavex.app.activity;

import android.view.View;

/**
 * 选择推送距离
 */
public class DistanceClickListener implements View.OnClickListener {

    public final DistanceShowSetupActivity activity;
    public final int distance;

    public DistanceClickListener(DistanceShowSetupActivity activity, int distance) {
        this.activity = activity;
        this.distance = distance;
    }

    @Override
    public void onClick(View v) {
        activity.saveDistance(distance);
    }

}
