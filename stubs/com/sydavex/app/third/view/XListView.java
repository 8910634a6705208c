/*
 * Stand-in for the vendored pull-to-refresh list com.sydavex.app.third.view.XListView: a ListView
 * whose header the user pulls down (下拉刷新, past its height 松开刷新数据, on release 正在刷新...)
 * to call XListViewListener.onRefresh, and whose footer, when enabled, loads more on a click
 * (onLoadMore). Header and footer are built in code.
 */
package com.sydavex.app.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XListView extends ListView {

    /** 头部与底部状态 */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    /** 下拉距离与手指移动距离之比的倒数 */
    static final float OFFSET_RADIO = 1.8f;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The pull header: its visible height grows with the pull, up to and past its full height. */
    public static class HeaderView extends LinearLayout {
        public final LinearLayout content;
        public final TextView hintView;
        public final TextView timeView;
        public final ProgressBar progressBar;
        public int state = STATE_NORMAL;

        public HeaderView(Context context, int fullHeight) {
            super(context);
            setOrientation(VERTICAL);
            content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.BOTTOM);
            addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            LinearLayout inner = new LinearLayout(context);
            inner.setOrientation(HORIZONTAL);
            inner.setGravity(Gravity.CENTER);
            content.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullHeight));
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(View.GONE);
            inner.addView(progressBar, new LinearLayout.LayoutParams(fullHeight / 2, fullHeight / 2));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER);
            inner.addView(texts);
            hintView = new TextView(context);
            hintView.setText("下拉刷新");
            texts.addView(hintView);
            timeView = new TextView(context);
            texts.addView(timeView);
        }

        public void setState(int state) {
            this.state = state;
            if (state == STATE_READY) {
                hintView.setText("松开刷新数据");
                progressBar.setVisibility(View.GONE);
            } else if (state == STATE_LOADING) {
                hintView.setText("正在刷新...");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                hintView.setText("下拉刷新");
                progressBar.setVisibility(View.GONE);
            }
        }

        public int getVisibleHeight() {
            return content.getLayoutParams().height;
        }

        public void setVisibleHeight(int height) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.height = Math.max(0, height);
            content.setLayoutParams(lp);
        }
    }

    /** The load-more footer: hidden unless pull-load is enabled. */
    public static class FooterView extends LinearLayout {
        public final LinearLayout content;
        public final TextView hintView;
        public final ProgressBar progressBar;
        public int state = STATE_NORMAL;

        public FooterView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(View.GONE);
            content.addView(progressBar);
            hintView = new TextView(context);
            hintView.setText("查看更多");
            content.addView(hintView);
        }

        public void setState(int state) {
            this.state = state;
            if (state == STATE_LOADING) {
                hintView.setText("正在加载...");
                progressBar.setVisibility(View.VISIBLE);
            } else if (state == STATE_READY) {
                hintView.setText("松开载入更多");
                progressBar.setVisibility(View.GONE);
            } else {
                hintView.setText("查看更多");
                progressBar.setVisibility(View.GONE);
            }
        }

        void show(boolean shown) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            content.setLayoutParams(lp);
            content.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public HeaderView headerView;
    public FooterView footerView;
    public boolean refreshing;
    public boolean loadingMore;
    public boolean pullLoadEnable;
    public XListViewListener listener;
    /** 头部完全展开时的高度(像素) */
    public int headerHeight;
    float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new HeaderView(context, headerHeight);
        addHeaderView(headerView, null, false);
        footerView = new FooterView(context);
        addFooterView(footerView, null, false);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.show(enable);
        if (enable) {
            footerView.setState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerView.timeView.setText("最近更新：" + time);
    }

    /**
     * While refreshing the header stays at its full height; otherwise it closes and shows the
     * pull hint again.
     */
    public void resetHeaderHeight() {
        if (refreshing) {
            if (headerView.getVisibleHeight() > headerHeight) {
                headerView.setVisibleHeight(headerHeight);
            }
        } else {
            // The header closes at once here, unlike the widely used open-source XListView, which
            // scrolls it back to its new height with a Scroller animation.
            headerView.setVisibleHeight(0);
            headerView.setState(STATE_NORMAL);
        }
    }

    void updateHeaderHeight(float delta) {
        headerView.setVisibleHeight((int) (headerView.getVisibleHeight() + delta));
        if (!refreshing) {
            headerView.setState(headerView.getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    void startLoadMore() {
        if (!pullLoadEnable || loadingMore) {
            return;
        }
        loadingMore = true;
        footerView.setState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only the header follows a drag in this stub; the open-source XListView also
                // raises the footer when the list's end is pulled up and calls onLoadMore on
                // release past a threshold, while here more is loaded only by a click on the
                // footer.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // 抬起: 拉过头部高度则开始刷新
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!refreshing && headerView.getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
