/*
 * Full-screen popup inflated from popup_tushi over a translucent dark background. It closes from
 * its close text or from a release above the tushi_Relative layout.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydavex.app.R;

public class NoticePopup extends PopupWindow {
	public View rootView;

	public TextView closeText;
	
	// 构造函数
	public NoticePopup(Activity context) {
		super(context);

		// 获取view对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popup_tushi, null);
		
		TextView magrankOneText = (TextView) rootView.findViewById(R.id.tushi_magrank_one_textView);
		closeText = (TextView) rootView.findViewById(R.id.tushi_close_textView);

		// 设置关闭按钮监听函数
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗口的大小
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		
		// 设置弹出窗口的视图
		this.setContentView(rootView);
		
		// 使窗口可聚焦
		this.setFocusable(true);
		
		// 设置弹出窗口的透明程度
		this.setBackgroundDrawable(new ColorDrawable(0x55000000));

		// 设置点击popup其他地方的监听函数
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of tushi_Relative is read on every touch and compared with y in
				// rootView's coordinates. getTop is relative to the view's parent, so the
				// comparison only holds when tushi_Relative sits directly in rootView.
				int height = rootView.findViewById(R.id.tushi_Relative).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						dismiss();
				}
				// Returning true consumes every touch that reaches rootView; only a release above
				// that top closes the popup.
				return true;
			}
		});
	}
}
