/*
 * The constructor inflates the header and footer rows, hides their labels and hands them to the
 * subclass's createRefreshableView. onInterceptTouchEvent records where the finger went down. Once
 * a move passes the touch slop at the matching edge, and the matching listener is set, it takes
 * over the gesture in PULL_DOWN or PULL_UP. onTouchEvent then scrolls the layout by half the drag
 * and swaps the label text. On a release past the threshold it enters REFRESHING and calls
 * onRefresh, or calls loadMore. The single state field blocks new pulls until onRefreshComplete
 * returns it to IDLE.
 */
package com.symerel.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerel.R;

/**
 * Wraps a scrollable view T. Pulling it down past its top calls the OnRefreshListener, pulling it
 * up past its bottom calls the OnLoadMoreListener; a label in the header or footer tells the
 * state. onRefreshComplete() ends either state. Without a listener a pull does nothing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	public static interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * IDLE accepts a new gesture, PULL_DOWN and PULL_UP last while the finger drags, and
	 * REFRESHING and LOADING last until onRefreshComplete.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
	/**
	 * The layout moves half the finger's distance.
	 */
	private static final float FRICTION = 2f;

	protected final T refreshableView;
	protected final TextView headerText, footerText;
	/**
	 * threshold is 60dp in pixels: at density 2 the finger must travel more than 120 px, which
	 * moves the layout 60 px.
	 */
	private final int touchSlop, threshold;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private int state = IDLE;
	/**
	 * The Y of the last ACTION_DOWN; both touch handlers measure the drag from it.
	 */
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.refresh_header, null);
		View footer = inflater.inflate(R.layout.refresh_footer, null);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		// The labels stay hidden until a pull starts.
		headerText.setVisibility(GONE);
		footerText.setVisibility(GONE);
		// The subclass's method runs inside this constructor, before the subclass's own field
		// initializers, so it cannot rely on them.
		refreshableView = createRefreshableView(context, header, footer);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the wrapped view and places the header and footer rows in it.
	 */
	protected abstract T createRefreshableView(Context context, View header, View footer);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Ends a refresh or a load; harmless when idle.
	 */
	public void onRefreshComplete() {
		state = IDLE;
		headerText.setVisibility(GONE);
		footerText.setVisibility(GONE);
		// Undoes the scroll offset left by a drag.
		scrollTo(0, 0);
	}

	/**
	 * Starts loading the next page as if the user had pulled up, unless a refresh or load runs.
	 */
	protected void loadMore() {
		// The IDLE check keeps a second load from starting while a refresh or load runs.
		if (state == IDLE && onLoadMoreListener != null) {
			state = LOADING;
			footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			footerText.setVisibility(VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh, a load or an ongoing pull, no new pull begins.
			if (state != IDLE) {
				break;
			}
			float dy = event.getY() - downY;
			// With a touch slop of 16 px, a 20 px drag down while the view is at its top starts a
			// pull down.
			if (dy > touchSlop && onRefreshListener != null && isReadyForPullDown()) {
				state = PULL_DOWN;
				headerText.setVisibility(VISIBLE);
			} else if (dy < -touchSlop && onLoadMoreListener != null && isReadyForPullUp()) {
				state = PULL_UP;
				footerText.setVisibility(VISIBLE);
			}
			break;
		}
		// Returning true takes the gesture from the child, and the rest of its events go to
		// onTouchEvent.
		return state == PULL_DOWN || state == PULL_UP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state != PULL_DOWN && state != PULL_UP) {
			// When no pull is running, the LinearLayout handles the event as usual.
			return super.onTouchEvent(event);
		}
		float dy = event.getY() - downY;
		// With a threshold of 120 px, a 150 px drag is past it.
		boolean past = Math.abs(dy) > threshold;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// A negative scrollY moves the content down: a dy of 150 gives a scrollY of -75.
			scrollTo(0, (int) (-dy / FRICTION));
			if (state == PULL_DOWN) {
				headerText.setText(past ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				footerText.setText(past ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean down = state == PULL_DOWN;
			// The reset hides the labels and scrolls back first, and the state is set again below
			// only for a release past the threshold.
			onRefreshComplete();
			// A cancel, or a release short of the threshold, just ends the pull.
			if (past && event.getActionMasked() == MotionEvent.ACTION_UP) {
				if (down) {
					state = REFRESHING;
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
					headerText.setVisibility(VISIBLE);
					// onRefreshListener is non-null here, because PULL_DOWN is entered only when
					// it is set.
					onRefreshListener.onRefresh();
				} else {
					// loadMore sees IDLE after the reset above, so it starts the load.
					loadMore();
				}
			}
			return true;
		}
		return true;
	}
}
