/*
 * Stand-in for the Getui SDK's internal listener of a popup's first button (Neutral/Negative extend
 * it for the second and third). A click tells the SDK which action was chosen (the broadcast
 * GexinSdkActivity builds), then opens the button's page in the activity's web view, or closes.
 */
package push;

import android.content.DialogInterface;
import android.content.Intent;

import com.igexin.sdk.GexinSdkActivity;

public class PositiveButtonListener implements DialogInterface.OnClickListener {
	GexinSdkActivity activity;
	PopupAction bean;
	int index;

	public PositiveButtonListener(GexinSdkActivity activity, PopupAction bean) {
		this(activity, bean, 0);
	}

	PositiveButtonListener(GexinSdkActivity activity, PopupAction bean, int index) {
		this.activity = activity;
		this.bean = bean;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PopupButton button = (PopupButton) bean.getButtons().get(index);
		GexinSdkActivity.setBroadcastOnPause(activity, false);
		activity.sendBroadcast(GexinSdkActivity.buildIntentFor(activity, GexinSdkActivity.getGroupId(activity),
				GexinSdkActivity.getMsgId(activity), button.getActionId()));
		if (button.getUrl() != null) {
			Intent intent = new Intent(activity.getIntent());
			intent.putExtra("url", button.getUrl());
			activity.showWebDialog(intent, new PopupWebAction(null));
		} else {
			activity.finish();
		}
	}
}
