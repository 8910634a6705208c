/*
 * Full-width popup sized to its content, inflated from popup_share, with three share entries and a
 * cancel button. The caller's listener is attached to all three entries, so it must tell them
 * apart by the clicked view. Cancel, or a release above share_popup_info, dismisses the popup.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydavex.app.R;

public class SharePopup extends PopupWindow {
	public View contentView;	
	public TextView sinaText;
	public TextView weixinText;
	public TextView friendText;
	public Button cancelButton;
	
	public SharePopup(Activity context, View.OnClickListener listener) {
		super(context);
		
		// 获取view对象
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popup_share, null);
		
		// 获取各部件
		sinaText = (TextView)contentView.findViewById(R.id.tv_share_sina);
		weixinText = (TextView)contentView.findViewById(R.id.tv_share_weixin);
		friendText = (TextView)contentView.findViewById(R.id.tv_share_friend);
		cancelButton = (Button)contentView.findViewById(R.id.btn_share_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 关联监听函数
		sinaText.setOnClickListener(listener);
		weixinText.setOnClickListener(listener);
		friendText.setOnClickListener(listener);
		
		// 设置弹出窗口的视图
		this.setContentView(contentView);
		
		// 设置弹出窗口的大小
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		// 使窗口可聚焦
		this.setFocusable(true);
		
		// 设置弹出窗口的透明程度
		this.setBackgroundDrawable(new ColorDrawable(0x55000000));
		
		// 设置点击popup事件的监听函数
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop of share_popup_info is in its parent's coordinates and y is in
				// contentView's, so the comparison holds when that view is a direct child of
				// contentView; a release above it dismisses.
				int height = contentView.findViewById(R.id.share_popup_info).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) dismiss();
				}
				// Returning true consumes touches that reach contentView, so they go no further.
				return true;
			}
		});		
	}
}
