/*
 * Adds drag-from-the-edge-to-go-back to an activity by moving the window's views into an
 * EdgeDragLayer and showing the previous activity's screenshot behind them. Each activity stores a
 * snapshot of its own window in the disk cache, keyed by its hashCode string, through snapshot().
 * In onPostCreate, the next activity starts a thread that polls the cache under the previous
 * activity's key until a bitmap appears. It then passes that bitmap to the drag layer on the UI
 * thread. Drag offsets shift the root container sideways, and a completed drag finishes the
 * activity with no transition; nothing happens unless setEnableDragBack(true) is called before
 * onPostCreate.
 */
package org.tordaria.dragbackactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.AdvancedSetting;

import java.util.List;

import org.tordaria.dragbackactivity.ui.EdgeDragLayer;

/**
 * <p>Description  : DragBackActivityDelegate.</p>
 */
public class DragBackDelegate {
  private Activity mActivity;
  protected EdgeDragLayer mDragLayer;
  /**
   * Parent of the android.R.id.content view, set only in onPostCreate; dragEvent moves it, so drag
   * callbacks rely on onPostCreate having run.
   */
  private View mRootContainer;


  private String snapshotKey;
  /**
   * Defaults to false, so onPostCreate, setupDragView and onDestroy do nothing until it is set.
   */
  boolean enableDragBack;

  public DragBackDelegate(Activity activity) {
    mActivity = activity;
    snapshotKey = mActivity.hashCode() + "";
  }

  public void onDestroy() {
    if (isEnableDragBack()) {
      CacheDiskStaticUtils.remove(snapshotKey);
    }
  }

  public void setEnableDragBack(boolean enableDragBack) {
    this.enableDragBack = enableDragBack;
  }

  public boolean isEnableDragBack() {
    return enableDragBack;
  }

  public void onPostCreate(Bundle savedInstanceState) {
    // Dragging stays disabled until a usable snapshot of the previous activity arrives through
    // ApplyBlurBackgroundTask.
    if (!isEnableDragBack()) return;
    // 获取要操作的 ROOT VIEW
    mRootContainer = (View) mActivity.findViewById(android.R.id.content).getParent();
    // 初始化拖拽操作
    setupDragView();
    // 拖拽背景初始化禁止
    mDragLayer.setDragEnable(false);

    // 获取上一个 Activity
    Activity lastActivity = getLastActivity();
    // With no activity below this one, no waiter thread starts and dragging stays disabled.
    if (lastActivity != null) {
      String lastSnapshotKey = lastActivity.hashCode() + "";
      new Thread(new LastActivityBitmapWaiter(lastActivity, lastSnapshotKey)).start();
    }
  }

  /**
   * A width of 1 marks the 1x1 placeholder from emptyBitmap, so a failed capture keeps dragging
   * disabled; a 1080-wide snapshot passes.
   */
  private boolean verifyBitmap(Bitmap bitmap){
    return bitmap != null && bitmap.getWidth() != 1;
  }


  /**
   * <p>Description  : 获取当前 Activity 的截图快照.</p>
   *
   */
  public void snapshot() {
    if (!mActivity.isDestroyed()) {
      snapshot(null);
    }
  }

  /**
   * Gated by the global AdvancedSetting flag, not by this instance's enableDragBack; a null window
   * means this activity's own window.
   */
  public void snapshot(Window window) {
    if (!AdvancedSetting.isEnableDragBack()) return;

    if (window == null) {
      window = mActivity.getWindow();
    }
    View view = window.getDecorView();

    SnapshotTask snapshotTask = new SnapshotTask(view, window);
    new Thread(snapshotTask).start();
  }

  /**
   * Placeholder stored when capture fails, so the waiter in the next activity still finds an entry
   * and stops polling.
   */
  private Bitmap emptyBitmap() {
    return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
  }

  /**
   * Forces a measure and layout at the view's current size and position, then draws it onto an
   * ARGB_8888 bitmap of the same size.
   */
  Bitmap toBitmap(View v) {
    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
        v.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(),
        View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
        v.getHeight(), View.MeasureSpec.EXACTLY));
    v.layout((int) v.getX(), (int) v.getY(),
        (int) v.getX() + v.getMeasuredWidth(),
        (int) v.getY() + v.getMeasuredHeight());
    v.draw(c);
    return bitmap;
  }

  public static Bitmap convertViewToBitmap(View view) {
    view.destroyDrawingCache();
    view.setDrawingCacheEnabled(true);
    // Copies the drawing cache so the returned bitmap outlives disabling the cache on the next
    // line.
    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.setDrawingCacheEnabled(false);
    return bitmap;
  }

  /**
   * <p>Description  : 设置当页面拖拽处理.</p>
   *
   */
  protected void setupDragView() {
    if (!isEnableDragBack()) return;
    // Makes the method idempotent, so children are never moved twice.
    if (mDragLayer != null) return;

    mDragLayer = new EdgeDragLayer(mActivity);
    ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
    // 将所有 view 转储，再添加至拖拽容器
    View[] childs = new View[decorView.getChildCount()];
    for (int i = 0; i < decorView.getChildCount(); i++) {
      childs[i] = decorView.getChildAt(i);
    }
    decorView.removeAllViews();
    for (View child : childs) {
      mDragLayer.addView(child);
    }
    // 将拖拽容器加入到当前页面
    decorView.addView(mDragLayer, new ViewGroup.LayoutParams(-1,-1));
    // 为拖拽容器，设置 DragListener
    mDragLayer.setOnDragListener(new EdgeDragListener());
  }

  /**
   * <p>Description  : 获取上一个 Activity.</p>
   * @return {@link Activity}，无则返回 null
   */
  private Activity getLastActivity() {
    List<Activity> activityList = ActivityUtils.getActivityList();
    if (activityList == null || activityList.size() <= 1) return null;

    // Returns the entry after this activity, reading the list as top-first: for [C, B, A] with
    // mActivity B the result is A; if B is last, null.
    for (int i = 0; i < activityList.size(); i ++) {
      Activity activity = activityList.get(i);
      if (activity == mActivity && (i+1) < activityList.size()) {
        return activityList.get(i+1);
      }
    }
    return null;
  }


  /**
   * <p>Description  : 完成 Activity.</p>
   *
   */
  void finishActivity() {
    mActivity.finish();
    // Suppresses the exit animation, since the drag has already moved the content aside.
    mActivity.overridePendingTransition(0,0);
  }

  /**
   * <p>Description  : 拖拽过程中的回调</p>
   *
   * @param detX 横向偏移量
   */
  void dragEvent(int detX) {
    // Negative offsets clamp to 0, so -30 becomes 0 and 120 stays 120.
    detX = detX < 0? 0 : detX;
    mRootContainer.setX(detX);
  }

  // ----- 内部类 -----

  /**
   * <p>Description  : 快照获取任务.</p>
   *
   */
  class SnapshotTask implements Runnable {
    private final View view;
    private final Window window;

    SnapshotTask(View view, Window window) {
      this.view = view;
      this.window = window;
    }

    @Override
    public void run() {
      if (mActivity.isDestroyed()) return;
      try {
        // On API 26 and up, PixelCopy reads the window surface into a bitmap sized to the decor
        // view and reports back on the main looper; older versions use the drawing cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
          PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopyFinishedListener(bitmap, view);
          PixelCopy.request(window, bitmap, listener, new Handler(Looper.getMainLooper()));
        } else {
          // The drawing cache is built on the UI thread, which owns the view.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              captureViewToCache(view);
            }
          });
        }
      } catch (Throwable throwable) {
        // Any failure stores the placeholder, so the waiter in the next activity still gets an
        // entry.
        LogUtils.e(throwable);
        CacheDiskStaticUtils.put(snapshotKey, emptyBitmap());
      }
    }

    private void captureViewToCache(View view) {
      Bitmap bitmap = null;
      try {
        bitmap = convertViewToBitmap(view);
      } catch (Throwable throwable) {
        LogUtils.e(throwable);
      }
      // A failed conversion still writes the placeholder under the key.
      if (bitmap == null) {
        bitmap = emptyBitmap();
      }

      CacheDiskStaticUtils.put(snapshotKey, bitmap);
    }


    /**
     * <p>Description  : 快照获取完成时的 callback.</p>
     *
     */
    class PixelCopyFinishedListener implements PixelCopy.OnPixelCopyFinishedListener {
      private final Bitmap bitmap;
      private final View view;

      PixelCopyFinishedListener(Bitmap bitmap, View view) {
        this.bitmap = bitmap;
        this.view = view;
      }

      @Override
      public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
          CacheDiskStaticUtils.put(snapshotKey, bitmap);
        } else {
          // Runs on the main thread because the request's handler uses the main looper.
          captureViewToCache(view);
        }
      }
    }
  }

  /**
   * <p>Description  : 上一个 Activity 快照获取任务.</p>
   *
   */
  class LastActivityBitmapWaiter implements Runnable {

    private final Activity lastActivity;
    /**
     * Key of the previous activity, shadowing the outer snapshotKey.
     */
    private final String snapshotKey;

    LastActivityBitmapWaiter(Activity lastActivity, String snapshotKey) {
      this.lastActivity = lastActivity;
      this.snapshotKey = snapshotKey;
    }

    @Override
    public void run() {
      // Polls without pausing until a bitmap appears or the previous activity is destroyed;
      // removing the entry means it is consumed once.
      while(!lastActivity.isDestroyed()) {
        Bitmap cacheBitmap = CacheDiskStaticUtils.getBitmap(snapshotKey);
        if (cacheBitmap != null) {
          CacheDiskStaticUtils.remove(snapshotKey);
          // The drag layer is a view, so it is updated on the UI thread.
          mActivity.runOnUiThread(new ApplyBlurBackgroundTask(cacheBitmap));
          break;
        }
      }
    }

    /**
     * <p>Description  : 设置背景模糊处理任务.</p>
     *
     */
    class ApplyBlurBackgroundTask implements Runnable {
      private final Bitmap bitmap;

      ApplyBlurBackgroundTask(Bitmap bitmap) {
        this.bitmap = bitmap;
      }

      @Override
      public void run() {
        // Dragging is enabled only for a real snapshot, but the placeholder is still passed as the
        // background.
        mDragLayer.setDragEnable(verifyBitmap(bitmap));
        mDragLayer.setBlurBg(bitmap);
      }
    }
  }

  /**
   * <p>Description  : 侧滑返回 DragListener.</p>
   *
   */
  class EdgeDragListener implements EdgeDragLayer.DragListener {

    @Override
    public void onCancelDrag() {

    }

    @Override
    public void onDragBackEnd() {
      // A completed drag closes this activity, revealing the one below.
      finishActivity();
    }

    @Override
    public void onDragEvent(int detX) {
      DragBackDelegate.this.dragEvent(detX);
    }
  }
}
