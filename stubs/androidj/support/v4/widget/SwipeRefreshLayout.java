package androidj.support.v4.widget;

// Stand-in for the host's renamed copy of the support library's SwipeRefreshLayout
// (androidj.support.v4.widget.SwipeRefreshLayout). Plain: a pull down past a threshold that
// starts while the child is scrolled to its top turns refreshing on and calls the listener;
// no spinner is drawn.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	/**
	 * The stand-in draws no spinner, so the colours go unused.
	 */
	public void setColorSchemeColors(int... colors) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				View child = getChildCount() > 0 ? getChildAt(0) : null;
				mDownY = child != null && child.canScrollVertically(-1) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float distance = mDownY < 0 ? 0 : ev.getY() - mDownY;
				mDownY = -1;
				if (!mRefreshing && distance > 64 * getResources().getDisplayMetrics().density) {
					mRefreshing = true;
					if (mListener != null) {
						mListener.onRefresh();
					}
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
