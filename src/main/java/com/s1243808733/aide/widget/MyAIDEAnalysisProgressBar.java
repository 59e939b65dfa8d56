/*
 * Progress bar for analysis that draws its progress as a flat accent-colored bar on a transparent
 * track, fades out over 300 ms instead of hiding at once, and animates progress changes on Android
 * N and later. Each constructor builds the drawable through init; setVisibility and setProgress
 * are then overridden.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.aide.ui.AIDEAnalysisProgressBar;
import com.s1243808733.util.Utils;

public class MyAIDEAnalysisProgressBar extends AIDEAnalysisProgressBar {
    /**
     * The fade started by the last non-visible setVisibility call, kept so the next call can
     * cancel it.
     */
    AlphaAnimation anim;

    public MyAIDEAnalysisProgressBar(Context context) {
        super(context);
        init();
    }

    public MyAIDEAnalysisProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAIDEAnalysisProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            setProgressDrawableColor(Utils.getColorAccent(getContext()));
        } catch (Throwable e) {
            setProgressDrawableColor(Utils.getColorAccent(getContext()));
        }

    }

    private void setProgressDrawableColor(final int color) {

        ShapeDrawable backgroundShape = new ShapeDrawable(new RectShape()) {
            {
                getPaint().setColor(Color.TRANSPARENT);
            }
        };
        ShapeDrawable progressShape = new ShapeDrawable(new RectShape()) {
            {
                getPaint().setColor(color);
            }
        };

        // ProgressBar sets the clip layer's level from progress on a scale of 10000, so with max
        // 100 a progress of 25 draws the left quarter of the bar.
        Drawable[] drawable = new Drawable[]{
                backgroundShape,
                new ClipDrawable(progressShape,
                        Gravity.LEFT,
                        ClipDrawable.HORIZONTAL)
        };

        LayerDrawable layerDrawable = new LayerDrawable(drawable);
        // These ids let ProgressBar find the track and the layer to clip.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        setProgressDrawable(layerDrawable);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Stops any running fade before a new visibility change; its end handler is dropped first,
        // so a cancelled fade no longer hides the bar.
        if (anim != null) {
            anim.setAnimationListener(null);
            anim.cancel();
        }
        // Showing is immediate, with no fade in.
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
        } else {
            // Alpha is reset to 1 so the fade always starts from fully opaque.
            setAlpha(1.0f);
            anim = new AlphaAnimation(1.0f, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation p1) {

                }

                @Override
                public void onAnimationEnd(Animation p1) {
                    // super.setVisibility bypasses this override, which would otherwise start
                    // another fade.
                    MyAIDEAnalysisProgressBar.super.setVisibility(visibility);
                    // Progress is reset to 0 so the next showing starts empty; this call goes
                    // through the override below.
                    MyAIDEAnalysisProgressBar.this.setProgress(0);
                }

                @Override
                public void onAnimationRepeat(Animation p1) {
                }

            });
            startAnimation(anim);
        }
    }

    @Override
    public void setProgress(int progress) {
        // setProgress(int, boolean) exists from API 24, where true animates the change; older
        // versions set the value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(progress, true);
        } else {
            super.setProgress(progress);
        }
    }


}
