/*
 * Shows a floating button in an overlay on the SDK's current activity. The user can drag it, and
 * on release it snaps to the nearer side edge. After three seconds without a touch it slides
 * mostly off screen and fades. A single static instance is created, shown, dismissed and queried
 * through the static methods. A main-thread handler runs hideTask every 500 ms and compares the
 * current time against lastTouchTime; resetTouchTime restarts that polling. Tapping the fully
 * visible button opens HomePageWindow beside it. While that panel is open, the poller, the
 * slide-out and the drag listener all stand down.
 */
package com.valbelor.ylsdk.android.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.util.LogUtil;

public class FloatMenuWindow extends BaseWindow {

    private static final String TAG = "FloatMenuWindow";
    private static final int ANIM_DURATION = 200;
    private static final int AUTO_HIDE_DELAY = 3 * 1000;
    private static final float ALPHA_HIDDEN = 0.5f;

    /**
     * This is the single live window. hide clears it, so the next showFloatMenu builds a fresh
     * one.
     */
    private static FloatMenuWindow instance;

    private WindowManager.LayoutParams layoutParams;
    private View view;
    /**
     * Shared by slideOut and slideIn; each call replaces it with a new animator.
     */
    private ValueAnimator slideAnimator;

    private boolean showing = false;
    /**
     * hiddenAtEdge turns true only when the slide-out animation ends and false only when the
     * slide-in ends. moving is true from the first drag move until the finger lifts. onLeft
     * records which edge the last snap chose and sets the slide direction.
     */
    private boolean hiddenAtEdge = false, moving = false, onLeft = false;
    /**
     * Wall-clock time of the last touch or reset. hideTask measures idle time from it.
     */
    private long lastTouchTime = 0L;

    /**
     * Bound to the main looper, so hideTask and the window updates it triggers run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug(TAG, "HomePageWindow.isHomeShowing()  : " + HomePageWindow.isHomeShowing());
            LogUtil.debug(TAG, "isMoving  : " + moving);
            LogUtil.debug(TAG, "isShowing  : " + showing);
            // Returning here does not reschedule, so polling halts while the home panel is open or
            // a drag is under way. It resumes through resetTouchTime, which is reached from
            // HomePageWindow.hidePanel via onUserTouch or from the end of the snap animation.
            if (HomePageWindow.isHomeShowing() || moving) {
                return;
            }
            // Once the button is dismissed, polling stops.
            if (showing) {
                long time = System.currentTimeMillis() - lastTouchTime;
                LogUtil.debug(TAG, "time  : " + time);
                // Example: with the last touch at t=0, checks run about every 500 ms until the
                // elapsed time reaches 3000 ms. The button then slides out once and polling stops
                // until slideIn finishes and resets the clock.
                if (time >= AUTO_HIDE_DELAY) {
                    slideOut();
                    return;
                }
                scheduleHide();
            }
        }
    };

    private FloatMenuWindow(Activity activity) {
        super(activity);
        initLayoutParams();
        view = View.inflate(activity, getLayoutRes("valbelor_float_layout"), null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while the button is tucked at the edge. The panel is placed
                // using the button's width as the horizontal offset and the window's current y.
                if (!hiddenAtEdge) {
                    HomePageWindow.showHome(FloatMenuWindow.this.activity, v.getWidth(), layoutParams.y, onLeft);
                }
            }
        });

        view.setOnTouchListener(new DragTouchListener());
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // These flags make the button non-focusable and let touches outside it pass to the
        // activity. FLAG_LAYOUT_NO_LIMITS lets x go negative so the button can slide partly off
        // the left edge.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // Example: on a 1080x1920 portrait screen, y = 384 and x = 1080 - 135 = 945.
        layoutParams.y = screenHeight / 5;
        layoutParams.x = screenWidth - scaleToScreen(90);
    }

    // 将UI图中尺寸数值转换为当前屏幕下的值
    private int scaleToScreen(int v) {
        // Multiplying before dividing keeps integer precision. In portrait the value scales by
        // width and in landscape by height; for example, 90 becomes 90 * 1080 / 720 = 135 when
        // that side is 1080.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? (v * screenHeight / 720) : (v * screenWidth / 720);
    }

    private void attachView(final View view) {
        if (windowManager != null) {
            windowManager.addView(view, layoutParams);
            // Adding the view starts the idle clock, so auto-hide can happen three seconds after
            // the button appears.
            resetTouchTime();
        }
    }

    private void updateLayout() {
        if (windowManager != null) {
            // Called on every animation frame and drag move to push the current layoutParams x and
            // y to the window.
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    private void show() {
        if (!showing) {
            attachView(view);
            showing = true;
        }
    }

    private void hide() {
        if (showing) {
            if (windowManager != null) {
                windowManager.removeViewImmediate(view);
            }
            if (handler != null) {
                handler.removeCallbacks(hideTask);
            }
            // With windowManager set to null, attachView and updateLayout on this object no longer
            // do anything. Clearing instance makes showFloatMenu build a new window instead.
            instance = null;
            windowManager = null;
            showing = false;
        }
    }

    private boolean isShowing() {
        return showing;
    }

    private boolean isHiddenAtEdge() {
        return hiddenAtEdge;
    }

    private void scheduleHide() {
        // Removing before posting keeps at most one pending check in the queue.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 500);
    }

    private void slideOut() {
        if (hiddenAtEdge || moving || HomePageWindow.isHomeShowing() || view == null) {
            return;
        }
        int w = view.getWidth();
        // This is the part pushed off screen, five eighths of the width; the integer division runs
        // first. Example: w = 120 gives 15 * 5 = 75, so 45 px stay visible. On the left, x ends at
        // -75; on the right, x ends at screenWidth - 45.
        int hw = w / 8 * 5;

        if (onLeft) {
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, -hw);
        } else {
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, screenWidth - (w - hw));
        }
        slideAnimator.setDuration(ANIM_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                updateLayout();
            }
        });

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, ALPHA_HIDDEN);
        alphaAnim.setDuration(ANIM_DURATION);

        AnimatorSet as = new AnimatorSet();
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only once the animation ends, so taps during the 200 ms slide still count as
                // taps on a visible button.
                hiddenAtEdge = true;
            }
        });
        as.play(slideAnimator).with(alphaAnim);
        as.start();
    }

    private void slideIn() {
        if (!hiddenAtEdge) {
            return;
        }
        // Uses the same hw as slideOut, so the button returns exactly to where it was before
        // tucking.
        int w = view.getWidth();
        int hw = w / 8 * 5;
        if (onLeft) {
            slideAnimator = ValueAnimator.ofInt(-hw, 0);
        } else {
            // On the right, x moves hw further left. Example: w = 120 moves x from screenWidth -
            // 45 to screenWidth - 120, flush with the right edge.
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, layoutParams.x - hw);
        }
        slideAnimator.setDuration(ANIM_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                updateLayout();
            }
        });

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", ALPHA_HIDDEN, 1.0f);
        alphaAnim.setDuration(ANIM_DURATION);

        AnimatorSet as = new AnimatorSet();
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The idle clock restarts only once the button is fully visible, which also
                // resumes polling.
                resetTouchTime();
                hiddenAtEdge = false;
            }
        });
        as.play(slideAnimator).with(alphaAnim);
        as.start();
    }

    private void resetTouchTime() {
        lastTouchTime = System.currentTimeMillis();
        scheduleHide();
    }

    /**
     * Called from HomePageWindow.hidePanel so the idle countdown restarts after the panel closes.
     * Any exception is only logged.
     */
    public static void onUserTouch() {
        try {
            if (instance != null) {
                instance.resetTouchTime();
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "onTouchTime error--->" + e.getMessage());
        }
    }

    /**
     * Needs a live activity from SDKManager. Reuses the existing instance if it was built for that
     * activity.
     */
    public static void showFloatMenu() {
        try {
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A new window is built when there is none or when the SDK's activity has changed
            // since the last one was built.
            if (instance == null || instance.activity != activity) {
                instance = new FloatMenuWindow(activity);
            }
            if (!instance.isShowing() && !activity.isFinishing()) {
                instance.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "ShowFloatMenu error--->" + e.getMessage());
        }
    }

    public static void dismissFloatMenu() {
        try {
            // The home panel is closed before the button is removed.
            HomePageWindow.hideHome();
            if (instance != null) {
                instance.hide();
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "DismissFloatMenu error--->" + e.getMessage());
        }
    }

    /**
     * The idle clock restarts even if the button is not tucked, because slideIn returns at once in
     * that case.
     */
    public static void expandFromEdge() {
        if (instance != null) {
            instance.resetTouchTime();
            instance.slideIn();
        }
    }

    public static boolean isFloatMenuShowing() {
        return instance != null ? instance.isShowing() : false;
    }

    public static boolean isFloatMenuHidden() {
        return instance != null ? instance.isHiddenAtEdge() : false;
    }

    private class DragTouchListener implements View.OnTouchListener {

        /**
         * Holds the most recent snap animation; each release replaces it.
         */
        private AnimatorSet mAnimatorSet;
        private int mDownRawX;
        private int mDownRawY;
        private float mOffsetX;
        private float mOffsetY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (HomePageWindow.isHomeShowing()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawX = (int) event.getRawX();
                    mDownRawY = (int) event.getRawY();
                    // Offset between the window origin and the finger, so the button keeps its
                    // grab point while it moves.
                    mOffsetX = layoutParams.x - mDownRawX;
                    mOffsetY = layoutParams.y - mDownRawY;
                    // Touching a tucked button starts sliding it back in. hiddenAtEdge stays true
                    // until that animation ends.
                    if (hiddenAtEdge) {
                        slideIn();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    layoutParams.x = (int) (event.getRawX() + mOffsetX);
                    layoutParams.y = (int) (event.getRawY() + mOffsetY);

                    // Clamps x to [0, screenWidth - width] and y to [0, screenHeight - height].
                    // Example: on a 1080-wide screen with a 120-wide view, x is capped at 960.
                    if (layoutParams.x < 0)
                        layoutParams.x = 0;
                    int borderW = screenWidth - view.getWidth();
                    if (layoutParams.x > borderW)
                        layoutParams.x = borderW;
                    if (layoutParams.y < 0)
                        layoutParams.y = 0;
                    int borderH = screenHeight - view.getHeight();
                    if (layoutParams.y > borderH)
                        layoutParams.y = borderH;

                    updateLayout();
                    // Blocks the auto-hide and slide-out until ACTION_UP or ACTION_CANCEL.
                    moving = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    moving = false;
                    // 设置小图标到屏幕边
                    if (hiddenAtEdge) {
                        return false;
                    }

                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    float targetX;

                    // Snaps to the side nearer the lift point. On a 1080-wide screen, rawX up to
                    // 540 goes left.
                    if (rawX <= screenWidth / 2) {
                        onLeft = true;
                        targetX = 0;
                    } else {
                        onLeft = false;
                        // 平滑移动到右边界
                        targetX = screenWidth - view.getWidth();
                    }

                    ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, targetX);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float x = (float) valueAnimator.getAnimatedValue();
                            layoutParams.x = (int) x;
                            updateLayout();
                        }
                    });
                    animator.setDuration(ANIM_DURATION);
                    mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the snap finishes, the idle clock restarts, which also restarts
                            // the polling that a drag had paused.
                            resetTouchTime();
                        }
                    });
                    mAnimatorSet.play(animator);
                    mAnimatorSet.start();

                    // 计算view是否在移动
                    if (Math.abs(rawX - mDownRawX) > 6 || Math.abs(rawY - mDownRawY) > 6) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
