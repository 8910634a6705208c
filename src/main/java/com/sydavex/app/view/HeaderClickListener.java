package com.sydavex.app.view;

import android.view.View;

/**
 * 点击表头刷新
 */
public class HeaderClickListener implements View.OnClickListener {

	public final PullToRefreshListView listView;

	public HeaderClickListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		// A tap while a refresh runs starts no second one.
		if (listView.refreshState != PullToRefreshListView.REFRESHING) {
			listView.setRefreshing();
			listView.fireRefresh();
		}
	}
}
