/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. dispatchTouchEvent turns
 * vertical finger movement at the top of the list into header height through setHeaderHeight; on
 * release it either starts a refresh or collapses the header. The footer starts a load when
 * clicked or when scrolling stops with it in view. mPullRefreshing and mPullLoading allow one
 * refresh and one load at a time until the host calls stopRefresh or stopLoadMore.
 * updateHeaderText derives the header's message from those flags and the current height.
 */
package com.evdevel.beeboxcourier.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部占第0行（使用者的position需要减一），底部在最后一行。
 * 在列表顶部向下拉，头部超过刷新高度后松开即调用onRefresh；
 * 允许加载更多时，点击底部或滚动到底部停下即调用onLoadMore。
 */
public class PullRefListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final static int REFRESH_HEIGHT = 60; // 松开即刷新的头部高度(dp)
	private final static float OFFSET_RADIO = 1.8f; // 手指移动距离与头部高度的比率

	private IXListViewListener mListViewListener;
	private TextView mHeaderView; // 头部提示文字，高度即下拉的距离
	private TextView mFooterView; // 底部提示文字
	private int mHeaderHeight = 0;
	private int mRefreshHeight;
	/**
	 * -1 means no gesture is under way; a MOVE arriving with no DOWN before it takes its own
	 * position as the start, so its first delta is 0.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private String mRefreshTime;

	public PullRefListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// At density 3, 60 dp means the header must reach 180 px before a release starts a
		// refresh.
		mRefreshHeight = (int) (REFRESH_HEIGHT * density);

		LinearLayout header = new LinearLayout(context);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The text view starts at height 0, so the header row shows nothing until setHeaderHeight
		// grows it.
		header.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// 头部不可点击，不会触发OnItemClickListener
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * density);
		mFooterView.setPadding(0, padding, 0, padding);
		// Hidden until setPullLoadEnable(true); the footer row stays in the list and only its text
		// is gone.
		mFooterView.setVisibility(View.GONE);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(this);
		updateHeaderText();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 是否允许加载更多；不允许时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears mPullLoading, so a load still marked as running does not block
			// the next one.
			mPullLoading = false;
			mFooterView.setText("查看更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/** 显示正在刷新的头部（只显示，不调用onRefresh） */
	public void onListRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mRefreshHeight);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header and resets its text, so a later pull can start a new refresh.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	/** 头部显示的最后刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		// The listener must be set before a pull can reach the refresh height, since it is called
		// without a null check.
		mListViewListener.onRefresh();
	}

	private void startLoadMore() {
		// Ignored while loading is disabled, while a load is running or during a refresh, so the
		// listener never sees a load overlap a refresh or another load.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		mListViewListener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		// Negative heights, from dragging back up past the top, clamp to 0.
		mHeaderHeight = height < 0 ? 0 : height;
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderView.setLayoutParams(lp);
		updateHeaderText();
	}

	private void updateHeaderText() {
		String text;
		if (mPullRefreshing) {
			text = "正在刷新...";
		} else if (mHeaderHeight >= mRefreshHeight) {
			text = "松开刷新数据";
		} else {
			text = "下拉刷新";
		}
		if (mRefreshTime != null) {
			text += "\n最后更新：" + mRefreshTime;
		}
		mHeaderView.setText(text);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 在这里处理下拉，拦截与否都能收到全部事件
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getY();
				}
				float deltaY = ev.getY() - mLastY;
				mLastY = ev.getY();
				// Upward movement counts only while the header is already open, so an ordinary
				// upward scroll at row 0 is not taken as a pull.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderHeight > 0 || deltaY > 0)) {
					// Movement is divided by OFFSET_RADIO: a 90 px drag down adds 50 px of header,
					// and a drag up shrinks it by the same ratio.
					setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松开
				mLastY = -1;
				// A release below mRefreshHeight, or after pull refresh was switched off mid-drag,
				// springs the header back to 0.
				if (!mPullRefreshing && mHeaderHeight > 0) {
					if (mEnablePullRefresh && mHeaderHeight >= mRefreshHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		// Every event still reaches ListView, so the list keeps scrolling and taking clicks during
		// a pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停下时底部可见即加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last visible position equals
			// getCount() - 1 only when the footer row itself is on screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
