package androidj.support.v4.widget;

// Stand-in for the host's renamed copy of the support library's DrawerLayout
// (androidj.support.v4.widget.DrawerLayout). Plain: the first child is the content, the last
// child is the left drawer panel; openDrawer/closeDrawer show or hide the panel over the content
// and tell the listeners. No drag gestures and no animation.

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	public static final int STATE_IDLE = 0;

	private final List<DrawerListener> mListeners = new ArrayList<>();
	private int mScrimColor = 0x99000000;
	private boolean mOpen;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View drawer = getDrawerView();
		if (drawer != null) {
			drawer.setVisibility(mOpen ? View.VISIBLE : View.GONE);
			drawer.setClickable(true);
		}
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void addDrawerListener(DrawerListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void openDrawer(int gravity) {
		openDrawer(gravity, true);
	}

	public void openDrawer(int gravity, boolean animate) {
		setOpen(true);
	}

	public void closeDrawer(int gravity) {
		closeDrawer(gravity, true);
	}

	public void closeDrawer(int gravity, boolean animate) {
		setOpen(false);
	}

	public boolean isDrawerOpen(int gravity) {
		return mOpen && (gravity & Gravity.LEFT) != 0;
	}

	private View getDrawerView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private void setOpen(boolean open) {
		View drawer = getDrawerView();
		boolean changed = mOpen != open;
		mOpen = open;
		if (drawer == null) {
			return;
		}
		drawer.setVisibility(open ? View.VISIBLE : View.GONE);
		setWillNotDraw(!open);
		invalidate();
		if (!changed) {
			return;
		}
		for (DrawerListener l : new ArrayList<>(mListeners)) {
			l.onDrawerSlide(drawer, open ? 1f : 0f);
			if (open) {
				l.onDrawerOpened(drawer);
			} else {
				l.onDrawerClosed(drawer);
			}
			l.onDrawerStateChanged(STATE_IDLE);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// The scrim dims the content below an open drawer.
		if (mOpen && child == getChildAt(0)) {
			canvas.drawColor(mScrimColor);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A tap on the content beside an open drawer closes it.
		View drawer = getDrawerView();
		if (mOpen && drawer != null && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() > drawer.getRight()) {
			closeDrawer(Gravity.LEFT);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
