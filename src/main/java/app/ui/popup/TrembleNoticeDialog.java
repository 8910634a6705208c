/*
 * Dialog in the CustomDialog style built from dialog_tremble_notice. It exposes its date/time and
 * location texts and its share button for the caller to fill and wire, while the close button
 * dismisses it.
 */
package app.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.sydavex.app.R;

public class TrembleNoticeDialog extends Dialog {
	
	public TextView dateTimeText;
	public TextView locationText;
	
	public Button closeButton;
	public Button shareButton;

	public TrembleNoticeDialog(Context context) {
		super(context, R.style.CustomDialog);
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.dialog_tremble_notice);
		
		dateTimeText = (TextView)findViewById(R.id.tv_tremble_notice_date_time);
		locationText = (TextView)findViewById(R.id.tv_tremble_notice_location);
		closeButton = (Button)findViewById(R.id.bt_tremble_notice_close);
		shareButton = (Button)findViewById(R.id.bt_tremble_notice_share);
		
		closeButton.setOnClickListener(new DialogDismissListener(this));
	}

}
