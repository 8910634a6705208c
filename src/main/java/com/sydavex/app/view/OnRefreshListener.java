/*
 * Single-method callback that the pull-to-refresh list invokes to request new data.
 */
package com.sydavex.app.view;

/**
 * 下拉刷新回调，松开或点击表头时调用
 */
public interface OnRefreshListener {

	void onRefresh();
}
