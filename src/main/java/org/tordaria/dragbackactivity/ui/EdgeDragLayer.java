package org.tordaria.dragbackactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * <p>Description  : 侧滑返回容器. It holds the page, draws the previous page's snapshot
 * beneath it, follows a drag that starts at the left edge and reports it to its
 * {@link DragListener}.</p>
 */
public class EdgeDragLayer extends FrameLayout {

  /** A drag released past this part of the width closes the page. */
  private static final float CLOSE_FRACTION = 1f / 3;
  private static final int EDGE_DP = 24;
  private static final int SETTLE_MILLIS = 200;

  private final int mEdgeSize;
  private final int mTouchSlop;
  private final Rect mBgRect = new Rect();

  private boolean mDragEnable;
  private Bitmap mBlurBg;
  private DragListener mDragListener;

  private boolean mTracking;
  private boolean mDragging;
  private float mDownX;
  private int mOffset;

  public EdgeDragLayer(Context context) {
    super(context);
    mEdgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setDragEnable(boolean dragEnable) {
    mDragEnable = dragEnable;
  }

  /**
   * <p>Description  : 设置上一个页面的快照.</p>
   */
  public void setBlurBg(Bitmap bitmap) {
    mBlurBg = bitmap;
    invalidate();
  }

  public void setOnDragListener(DragListener listener) {
    mDragListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!mDragEnable) return super.onInterceptTouchEvent(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startTracking(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        // Takes the gesture from the page once it moves right from the edge.
        if (mTracking && ev.getX() - mDownX > mTouchSlop) {
          mDragging = true;
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mTracking = false;
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!mDragEnable) return super.onTouchEvent(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // No child took the touch: follow it here when it starts at the edge.
        startTracking(ev);
        return mTracking;
      case MotionEvent.ACTION_MOVE:
        if (!mTracking) return false;
        mDragging = true;
        moveTo((int) Math.max(0, ev.getX() - mDownX));
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mDragging) {
          settle(ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset > getWidth() * CLOSE_FRACTION);
        }
        mTracking = false;
        mDragging = false;
        return true;
    }
    return super.onTouchEvent(ev);
  }

  private void startTracking(MotionEvent ev) {
    mDownX = ev.getX();
    mTracking = mDownX <= mEdgeSize;
    mDragging = false;
  }

  private void moveTo(int offset) {
    mOffset = offset;
    if (mDragListener != null) {
      mDragListener.onDragEvent(offset);
    }
    invalidate();
  }

  /**
   * Slides the page off to the right and reports the end of the drag, or back to its place and
   * reports the cancel.
   */
  private void settle(final boolean close) {
    ValueAnimator animator = ValueAnimator.ofInt(mOffset, close ? getWidth() : 0);
    animator.setDuration(SETTLE_MILLIS);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        moveTo((Integer) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (mDragListener == null) return;
        if (close) {
          mDragListener.onDragBackEnd();
        } else {
          mDragListener.onCancelDrag();
        }
      }
    });
    animator.start();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The previous page shows in the room the dragged page leaves, dimmed less as it is uncovered.
    if (mOffset > 0 && mBlurBg != null && !mBlurBg.isRecycled()) {
      mBgRect.set(0, 0, getWidth(), getHeight());
      canvas.drawBitmap(mBlurBg, null, mBgRect, null);
      int alpha = (int) (0x80 * (1 - Math.min(1f, mOffset / (float) Math.max(1, getWidth()))));
      canvas.drawColor(Color.argb(alpha, 0, 0, 0));
    }
    super.dispatchDraw(canvas);
  }

  /**
   * <p>Description  : 拖拽回调.</p>
   */
  public interface DragListener {
    /** The drag was released short of closing and the page is back in place. */
    void onCancelDrag();

    /** The page was dragged away: the screen can finish. */
    void onDragBackEnd();

    /** The page is dragged to this offset from the left. */
    void onDragEvent(int detX);
  }
}
