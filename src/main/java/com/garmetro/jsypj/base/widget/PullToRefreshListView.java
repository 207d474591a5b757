/*
 * A coach list with a pull-to-refresh header and a load-more footer that fetches pages through
 * NetworkWeb GET. Before it can load, the caller must set url, context, items and values, and a
 * list that also backs the adapter. This view fills that list and notifies the wrapped
 * BaseAdapter. The loading flag lets only one request run at a time. downY and pulled track the
 * drag gesture, while currentPage and hasMore track paging.
 */
package com.garmetro.jsypj.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.bean.CoachInfoResult;

import java.util.List;

/**
 * 教练列表：顶部是下拉刷新的头部（数据第 i 行在 position i + 1），底部是加载更多（R.layout.layout_more_info）。
 * 下拉松开后重新请求第 1 页；滑到底或点击底部时用同样的地址和参数请求下一页并追加，不满一页即到底。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * A page with fewer rows than this ends paging.
	 */
	public static final int PAGE_SIZE = 10;

	private final TextView header;
	private final View footer;
	private final TextView footerText;
	private final ProgressBar footerProgress;
	/**
	 * The 50dp pull threshold in pixels, also used as the header height while refreshing.
	 */
	private final int refreshHeight;
	/**
	 * Tracks whether the footer is attached, so it is never added or removed twice.
	 */
	private boolean footerAdded;

	private Context context;
	private String url;
	/**
	 * Parameter names and values paired by index in request; values must be at least as long as
	 * items.
	 */
	private String[] items = new String[0];
	private String[] values = new String[0];
	private List<CoachInfoResult.CoachInfo> coachInfoList;
	private int currentPage = 1;
	private boolean hasMore = true;
	private boolean loading;
	/**
	 * -1 means no pull gesture is in progress.
	 */
	private float downY = -1;
	private int pulled;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(getResources().getColor(R.color.text_color_666666));
		header.setHeight(0);
		// The header is not selectable and starts at height 0, so it is invisible until pulled.
		addHeaderView(header, null, false);
		footer = LayoutInflater.from(context).inflate(R.layout.layout_more_info, this, false);
		footerText = (TextView) footer.findViewById(R.id.footerTextView);
		footerProgress = (ProgressBar) footer.findViewById(R.id.footerProgressBar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		footerAdded = true;
		setOnScrollListener(this);
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	/** 新的查询条件，分页从第 1 页重新开始 */
	public void setValues(String[] values) {
		this.values = values;
		// Only resets paging to page 1; it does not fetch.
		setCurrentPage(1);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCoachInfoList(List<CoachInfoResult.CoachInfo> coachInfoList) {
		this.coachInfoList = coachInfoList;
	}

	public void setCurrentPage(int currentPage) {
		// Also re-enables paging and restores the footer, undoing an earlier end of list.
		this.currentPage = currentPage;
		hasMore = true;
		showFooter("点击加载更多", false);
	}

	public void removeFooterView() {
		if (footerAdded) {
			// The next showFooter call adds the footer back.
			removeFooterView(footer);
			footerAdded = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 列表在顶部（头部高度为 0 时第一行数据在最上面）才能下拉
			boolean atTop = getFirstVisiblePosition() <= getHeaderViewsCount()
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			// A pull is tracked only if the touch starts with the list at its top; otherwise -1
			// keeps moves from resizing the header.
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !loading) {
				// The header grows by half the finger travel: a 120px drag gives 60px, and
				// dragging upward clamps it to 0.
				pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
				header.setHeight(pulled);
				header.setText(pulled >= refreshHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold refreshes. Otherwise the header collapses, unless a
			// request in progress is still using it.
			if (downY >= 0 && !loading && pulled >= refreshHeight) {
				refresh();
			} else if (!loading) {
				header.setHeight(0);
			}
			downY = -1;
			pulled = 0;
			break;
		default:
			break;
		}
		// Always passes the event to ListView so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row, footer included, is visible. An empty list is skipped so the
		// first page comes from refresh, and loadMore's guards absorb the repeated scroll
		// callbacks.
		if (coachInfoList != null && !coachInfoList.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	/** 重新加载第 1 页 */
	public void refresh() {
		// Does nothing without an address or while any request is running.
		if (url == null || loading) {
			return;
		}
		header.setHeight(refreshHeight);
		header.setText("正在刷新...");
		request(1);
	}

	/** 加载下一页 */
	public void loadMore() {
		if (url == null || loading || !hasMore) {
			return;
		}
		showFooter("加载中...", true);
		// currentPage changes only on success, so a retry after a failure asks for the same page
		// again.
		request(currentPage + 1);
	}

	private void request(final int page) {
		loading = true;
		AbRequestParams params = new AbRequestParams();
		params.setParams(items, values);
		// pageNum is added after the caller's pairs.
		params.put("pageNum", String.valueOf(page));
		NetworkWeb.newInstance(context, url).get(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				loading = false;
				header.setHeight(0);
				// A "data" value of "" is rewritten to [] so Gson can parse it as a list; such a
				// response then adds nothing and ends paging.
				CoachInfoResult result = AbJsonUtil.fromJson(content.replaceAll("\"data\":\"\"", "\"data\": []"),
						CoachInfoResult.class);
				// If the body could not be parsed, the rows stay as they were and the footer
				// returns to its idle text.
				if (result == null || result.getData() == null) {
					showFooter("点击加载更多", false);
					return;
				}
				if (page == 1) {
					// Page 1 clears the old rows only once new data has arrived, so a failed
					// refresh keeps what was shown.
					coachInfoList.clear();
				}
				coachInfoList.addAll(result.getData());
				currentPage = page;
				// 10 rows keeps paging open; 7 rows shows the end-of-list text.
				hasMore = result.getData().size() >= PAGE_SIZE;
				showFooter(hasMore ? "点击加载更多" : "已经到底了", false);
				notifyDataChanged();
			}

			@Override
			public void onFailure(String content) {
				loading = false;
				header.setHeight(0);
				showFooter("点击加载更多", false);
				// Uses the view's own context, not the one passed to setContext.
				CustomToast.getInstance(getContext()).showToast("当前网络不可用！");
			}
		});
	}

	private void notifyDataChanged() {
		// With headers or footers, ListView wraps the adapter in HeaderViewListAdapter; the
		// wrapped adapter must be a BaseAdapter or this cast throws.
		if (getAdapter() instanceof HeaderViewListAdapter) {
			((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	private void showFooter(String text, boolean progress) {
		if (!footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		footerText.setText(text);
		// The footer is disabled only when it shows the end-of-list text, which stops further
		// click loads.
		footer.setEnabled(!"已经到底了".equals(text));
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
	}
}
