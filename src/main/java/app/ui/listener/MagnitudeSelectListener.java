/*
 * Opens SelectValueActivity for choosing the magnitude threshold and waits for the chosen value to
 * come back to the settings screen.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import com.sydavex.app.R;
import com.sydavex.app.activity.SelectValueActivity;
import com.sydavex.app.activity.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择震级的响应事件
 */
public class MagnitudeSelectListener implements View.OnClickListener {

    public final SettingActivity activity;

    public MagnitudeSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JSONObject object = new JSONObject();
            object.put("setting_show_magn_Relative", activity.getString(R.string.setting_show_magn_Relative));
            Intent intent = new Intent(activity, SelectValueActivity.class);
            // The value 2 is both the Name extra and the request code. This sets the row apart
            // from the number row (3) and the date row (4) when results return through
            // onActivityResult.
            intent.putExtra("Name", 2);
            activity.startActivityForResult(intent, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
