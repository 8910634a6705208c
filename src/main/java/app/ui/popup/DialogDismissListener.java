/*
 * Click listener that dismisses the TrembleNoticeDialog passed to its constructor, whichever view
 * was clicked.
 */
package app.ui.popup;

import android.view.View;

public class DialogDismissListener implements View.OnClickListener {
	public final TrembleNoticeDialog dialog;
	
	public DialogDismissListener(TrembleNoticeDialog _dialog) {
		dialog = _dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
