/*
 * Adds a drag-down refresh header to a ListView that listens to its own scrolling. During a finger
 * scroll, onScroll moves refreshState between PULL_TO_REFRESH and RELEASE_TO_REFRESH by the
 * header's bounds and flips the arrow. onTouchEvent stretches the header on moves and, on release,
 * either enters REFRESHING and calls the OnRefreshListener or resets. The owner must call
 * onRefreshComplete when its work ends, which resets the header and hides it by selecting row 1.
 */
package com.sydavex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener
{
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	static final int REFRESHING = 4;
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;
	private LayoutInflater inflater;
	private RelativeLayout headerLayout;
	private TextView pullText;
	private ImageView arrowImage;
	private TextView updateTimeText;
	private int arrowImageResource;
	private OnRefreshListener refreshListener;
	int refreshState;
	private int headerHeight;
	private int headerPaddingTop;
	private int touchStartY;
	private int scrollState;
	/**
	 * Set when a fling reaches the top, so later fling callbacks keep re-selecting row 1; it is
	 * cleared on idle or on any touch.
	 */
	private boolean selectionPending;
	/**
	 * setOnScrollListener stores the caller's listener here, because this view itself is the
	 * listener registered with the superclass.
	 */
	private OnScrollListener externalScrollListener;

	/**
	 * Last time the header was updated.
	 */
	private long lastUpdateTime;

	/**
	 * Last update time message.
	 */
	private String lastUpdateLabel;
	
	private String lastUpdateText;

	/**
	 * Class constructor.
	 * 
	 * @param context
	 *            Activity context.
	 */
	public PullToRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * Class constructor initialized from an XML file.
	 * 
	 * @param context
	 *            Activity context.
	 * @param attrs
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Class constructor initialized from an XML file.
	 * 
	 * @param context
	 *            Activity context.
	 * @param attrs
	 * @param defStyle
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initializes the component.
	 */
	private void init(Context context)
	{
		// These are two 250 ms half turns about the arrow's centre. setFillAfter keeps the arrow
		// at its final angle, so rotateDown starts from -180, where rotateUp left it.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerLayout = (RelativeLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		pullText = (TextView) headerLayout
				.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerLayout
				.findViewById(R.id.pull_to_refresh_image);
		updateTimeText = (TextView) headerLayout
				.findViewById(R.id.update_time);
		arrowImage.setMinimumHeight(50);
		headerLayout.setOnClickListener(new HeaderClickListener(this));
		headerPaddingTop = headerLayout.getPaddingTop();
		refreshState = TAP_TO_REFRESH;
		// The header becomes position 0, so the first adapter row is position 1, which the
		// setSelection(1) calls use to hide the header.
		addHeaderView(headerLayout);
		// The superclass is called directly, since this class's setOnScrollListener only stores an
		// outside listener.
		super.setOnScrollListener(this);
		
		// The header is not laid out yet, so it is measured by hand to get the height that the
		// thresholds use.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
	}

	private void updateHeaderPosition(MotionEvent ev)
	{
		// Only the historical samples batched into this move event are used, and only in
		// RELEASE_TO_REFRESH; the last sample sets the final padding.
		final int historySize = ev.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			if (refreshState == RELEASE_TO_REFRESH) {
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}
				
				int historicalY = (int) ev.getHistoricalY(i);
				
				// A start of 100, y of 300 and height of 60 give 140/1.7, truncated to 82; a short
				// drag such as y 130 gives -17, pulling the header up.
				int paddingTop = (int)((historicalY - touchStartY - headerHeight) / 1.7);
				headerLayout.setPadding(headerLayout.getPaddingLeft(),
						paddingTop, headerLayout.getPaddingRight(),
						headerLayout.getPaddingBottom());
			}
		}
	}
	
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is unspecified, so the width is unconstrained unless the params fix
		// it. A positive height is forced exactly; otherwise the natural height is taken.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} 
		else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void resetPadding() {
		headerLayout.setPadding(headerLayout.getPaddingLeft(),
				headerPaddingTop, headerLayout.getPaddingRight(),
				headerLayout.getPaddingBottom());
	}

	/**
	 * Resets the header.
	 */
	private void resetHeaderState()
	{
		// Does nothing when the state is already TAP_TO_REFRESH. Otherwise it restores the
		// padding, the label and the arrow image, which setRefreshing cleared, and hides the
		// arrow.
		if (refreshState != TAP_TO_REFRESH) {
			refreshState = TAP_TO_REFRESH;
			resetPadding();
			pullText.setText(R.string.pull_label);
			arrowImage.setImageResource(arrowImageResource);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
		}
	}

	public void onRefreshComplete()
	{
		resetHeaderState();
		setSelection(1);
	}

	public void setArrowImageResource(int arrowImageResource)
	{
		this.arrowImageResource = arrowImageResource;
	}

	public void setLastUpdateTime(long lastUpdateTimeRelative)
	{
		lastUpdateTime = lastUpdateTimeRelative;

		// kk is the 1-24 hour; the formatted time is substituted into the last_update string
		// resource.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		lastUpdateLabel = this.getContext().getString(R.string.last_update);
		lastUpdateText = String.format(lastUpdateLabel, timeFormat.format(new Date(lastUpdateTime)));
		updateTimeText.setText(lastUpdateText);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public void setRefreshing()
	{
		resetPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		pullText.setText(R.string.refreshing_label);
		refreshState = REFRESHING;
	}

	public void fireRefresh()
	{
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void refresh()
	{
		invalidateViews();
		// Reset must come before setRefreshing, because run afterwards it would turn REFRESHING
		// back into TAP_TO_REFRESH; setSelection(0) brings the header into view.
		resetHeaderState();
		setSelection(0);
		setRefreshing();
		fireRefresh();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Header states change only while the finger drags and no refresh is running; position 0
		// is the header row.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && refreshState != REFRESHING) {
			if (firstVisibleItem == 0) {
				arrowImage.setVisibility(View.VISIBLE);
				// Release is armed once the header's bottom reaches its height plus 20 or its top
				// is on screen: with a height of 60, a bottom of 80 arms it, and a bottom of 79
				// with a negative top drops back to pull.
				if ((headerLayout.getBottom() >= (headerHeight + 20)
						|| headerLayout.getTop() >= 0)
						&& refreshState != RELEASE_TO_REFRESH) {
					pullText.setText(R.string.release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUp);
					refreshState = RELEASE_TO_REFRESH;
				} else if (headerLayout.getBottom() < (headerHeight + 20)
						&& refreshState != PULL_TO_REFRESH) {
					pullText.setText(R.string.pull_label);
					// Coming from TAP_TO_REFRESH the arrow was never flipped, so no rotate-down
					// runs.
					if (refreshState != TAP_TO_REFRESH) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(rotateDown);
					}
					refreshState = PULL_TO_REFRESH;
				}
			} else {
				arrowImage.setVisibility(View.GONE);
				resetHeaderState();
			}
		} else if (scrollState == SCROLL_STATE_FLING
				&& firstVisibleItem == 0 && refreshState != REFRESHING) {
			// A fling that reaches the top snaps back to row 1 so that it never exposes the
			// header; selectionPending keeps snapping for the rest of the fling.
			setSelection(1);
			selectionPending = true;
		} else if (selectionPending && scrollState == SCROLL_STATE_FLING) {
			setSelection(1);
		}

		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// onScroll tests the stored state, and idle ends any pending snap.
		this.scrollState = scrollState;

		if (scrollState == SCROLL_STATE_IDLE) {
			selectionPending = false;
		}

		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int y = (int) event.getY();
		// Any touch cancels the fling snap so that it does not fight the finger.
		selectionPending = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			if (getFirstVisiblePosition() == 0 && refreshState != REFRESHING) {
				// On release the bounds test drops the +20 margin used while dragging, and a
				// refresh starts only from RELEASE_TO_REFRESH.
				if ((headerLayout.getBottom() >= headerHeight || headerLayout
						.getTop() >= 0)
						&& refreshState == RELEASE_TO_REFRESH) {
					refreshState = REFRESHING;
					setRefreshing();
					fireRefresh();
				} else if (headerLayout.getBottom() < headerHeight
						|| headerLayout.getTop() <= 0) {
					onRefreshComplete();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			touchStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			updateHeaderPosition(event);
			break;
		}
		// Touches always reach ListView as well, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		// Starts with the header hidden behind the first adapter row.
		setSelection(1);
	}

	public void setOnScrollListener(OnScrollListener l)
	{
		externalScrollListener = l;
	}

}
