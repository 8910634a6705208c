/*
 * Stand-in for the Getui SDK's internal key listener of the popup: Back closes popup and screen.
 */
package push;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.igexin.sdk.GexinSdkActivity;

public class PopupKeyListener implements DialogInterface.OnKeyListener {
	GexinSdkActivity activity;

	public PopupKeyListener(GexinSdkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		dialog.dismiss();
		activity.finish();
		return true;
	}
}
