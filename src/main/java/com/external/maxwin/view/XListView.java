/*
 * A ListView that adds a non-selectable header and footer in its constructor, both starting
 * disabled. Touch handling measures the raw Y distance from the down event: while pulling at the
 * top, the hint switches between 下拉刷新 and 松开刷新, and releasing more than PULL_DISTANCE below the
 * start calls onRefresh. Scrolling to the end or tapping the footer calls onLoadMore. The
 * refreshing and loading flags block repeats until the caller runs stopRefresh or stopLoadMore.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * A ListView with a pull-to-refresh header (always at position 0) and a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pull distance in pixels that starts a refresh. */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener listener;
	/**
	 * Sent back in each callback, so one listener can tell several lists apart.
	 */
	private int listenerId;
	private View header, footer;
	private TextView headerHint, headerTime, footerHint;
	private boolean pullRefreshEnable, pullLoadEnable, refreshing, loading;
	/**
	 * -1 means no gesture is being tracked; it is set on down and cleared when the gesture ends.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Header and footer are added before any adapter, so the header is position 0, the footer
		// is last, and both count in totalItemCount.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerHint.setVisibility(enable ? VISIBLE : GONE);
		headerTime.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? VISIBLE : GONE);
		// The text is reset on every call, which also clears a leftover 正在加载... hint.
		footerHint.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		listener = l;
		listenerId = id;
	}

	/** Stamps the header with the current time. */
	public void setRefreshTime() {
		headerTime.setText("最近更新：" + DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()));
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	private void startRefresh() {
		// Each guard matters: pulls are ignored while disabled, during a refresh, or without a
		// listener.
		if (pullRefreshEnable && !refreshing && listener != null) {
			refreshing = true;
			headerHint.setText("正在刷新...");
			listener.onRefresh(listenerId);
		}
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerHint.setText("正在加载...");
			listener.onLoadMore(listenerId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0) {
				headerHint.setText(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		default:
			// Every action other than down and move ends the gesture. Example: down at 300 and
			// release at 450 gives 150 > 120, so a refresh starts.
			if (getFirstVisiblePosition() == 0 && downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE) {
				startRefresh();
			}
			downY = -1;
			break;
		}
		// The event is always passed to ListView, so normal scrolling and clicks go on during a
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the footer row is on screen, the list holds more than the header and footer,
		// and the list has scrolled past position 0. Example: 12 rows (header, 10 items, footer)
		// with the first at 5 and 7 visible gives 5 + 7 = 12.
		if (visibleItemCount > 0 && totalItemCount > 2 && firstVisibleItem + visibleItemCount == totalItemCount
				&& getLastVisiblePosition() == totalItemCount - 1 && firstVisibleItem > 0) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
