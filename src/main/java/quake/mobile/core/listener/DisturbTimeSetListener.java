/*
 * Writes the picked time into the do-not-disturb screen: formats it with formatTimeCode, then
 * stores it in startTime or endTime and updates the matching label.
 */
package quake.mobile.core.listener;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sydavex.app.activity.DisturbModeActivity;

/**
 * 勿扰时间选择完成的响应事件，按 pickerTarget 写入开始(0)或结束(1)时间
 */
public class DisturbTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final DisturbModeActivity activity;

    public DisturbTimeSetListener(DisturbModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = DisturbModeActivity.formatTimeCode(activity, hourOfDay, minute);
        // Any pickerTarget other than 0 is treated as the end time, so the activity must set it
        // before the picker opens.
        if (activity.pickerTarget == 0) {
            activity.startTime = time;
            activity.startTimeText.setText(activity.updateTimeText(0, time));
        } else {
            activity.endTime = time;
            activity.endTimeText.setText(activity.updateTimeText(1, time));
        }
    }
}
