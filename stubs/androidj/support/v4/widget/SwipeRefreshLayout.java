package androidj.support.v4.widget;

// Stand-in for the host's renamed copy of the support library's SwipeRefreshLayout
// (androidj.support.v4.widget.SwipeRefreshLayout). Plain: a pull down that starts while the
// child is scrolled to its top is taken from the child once it passes a threshold; released past
// it, it turns refreshing on and calls the listener. No spinner is drawn.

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
			case MotionEvent.ACTION_MOVE:
				// Past the threshold the gesture is taken: the child gets a cancel, the rest comes to onTouchEvent.
				if (pulled(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(ev)) {
			mRefreshing = true;
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
		return true;
	}

	/**
	 * As the host's with a list child: the list asks this once it scrolls; ignored, so the pull is
	 * still watched.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private boolean pulled(MotionEvent ev) {
		return !mRefreshing && mDownY >= 0 && ev.getY() - mDownY > 64 * getResources().getDisplayMetrics().density;
	}
}
