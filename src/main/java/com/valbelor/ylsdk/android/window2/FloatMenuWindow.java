/*
 * Shows a small draggable button over the current activity that snaps to the nearest side on
 * release, slides mostly off-screen and dims when idle, and opens the home page panel when tapped
 * while not docked. Static methods drive one shared instance: show builds or reuses it and adds
 * the view, dismiss removes it and clears the instance, and onUserInteraction or restoreFloatMenu
 * push the idle time back. A main-thread Handler reruns hideRunnable, which compares the time
 * since lastTouchTime with IDLE_HIDE_DELAY and calls slideOut once it has passed. The drag
 * listener, the slide animations and the idle check share layoutParams, docked, moving and onLeft,
 * and every position change goes through updateLayout.
 */
package com.valbelor.ylsdk.android.window2;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.util.LogUtil;

/**
 * 悬浮窗菜单 单例
 * Singleton class, showing float menu for user to view extra features
 */
public class FloatMenuWindow extends WindowBase {
    private static final String TAG = "FloatMenuWindow";

    /**
     * Shared instance. dismissView clears it along with windowManager, so the next show() builds a
     * new window rather than reusing this one; show() also builds one for another activity.
     */
    private static FloatMenuWindow instance;

    /**
     * Alpha the button fades to while docked, and fades back from in slideIn.
     */
    private static final float DIM_ALPHA = 0.5f;
    private static final int ANIM_DURATION = 200;//匹配吸边效果的时长

    private static final int IDLE_HIDE_DELAY = 3000;//空闲时自动收起的延迟时间
    /**
     * Holds the most recent slide-out or slide-in position animator; slideOut and slideIn each
     * replace it.
     */
    private ValueAnimator animator;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing = false;
    /**
     * Set only when a slideOut animation set ends and cleared only when a slideIn set ends, so it
     * stays true while either slide is running.
     */
    private boolean docked = false;
    private boolean moving = false;
    /**
     * Side the button last snapped to, chosen on finger release; slideOut and slideIn use it to
     * pick their direction, and the home page uses it to pick its side.
     */
    private boolean onLeft = false;

    /**
     * Time of last touch action, used for auto hiding float menu when idle
     * 上次 Touch 事件产生的时间
     */
    private long lastTouchTime = 0;

    /**
     * Bound to the main looper, so hideRunnable and the layout updates it triggers run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Clicks open the home page only when not docked; a touch-down on a docked button starts
     * slideIn, but docked stays true until that 200 ms animation ends.
     */
    private FloatMenuWindow(final Activity activity) {
        super(activity);
        //*初始化windowManager和layoutParams
        initLayoutParams();
        floatView = View.inflate(activity, getLayoutRes("valbelor_float_layout"), null);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!docked) {//不隐藏时，点击展开主页
                    HomePageWindow.showHomePage(activity, v.getWidth(), layoutParams.y, onLeft);
                }
            }
        });
        //拖动并吸边
        floatView.setOnTouchListener(new DragListener());
    }

    /**
     * Initialize global layoutParams
     * 初始化悬浮窗布局参数
     */
    private void initLayoutParams() {
        // Relies on screenWidth and screenHeight set by the base constructor, so it must run after
        // super.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so key input and touches outside the button still
        // reach the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The start position is a fifth of the way down and scaleDp(90) in from the right edge;
        // for example, a 1080 px wide portrait screen gives x = 1080 - 135 = 945.
        layoutParams.y = (screenHeight / 5);    // Initial Y position
        layoutParams.x = screenWidth - scaleDp(90);
    }

    /**
     * Scale a view's size according to screen size
     *
     * @param size Target size
     * @return Scaled size
     */
    private int scaleDp(int size) {
        // Scales by the portrait-width dimension: landscape uses screenHeight and portrait uses
        // screenWidth, both over 720. For example, 1080 * 90 / 720 = 135.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                (screenHeight * size / 720) : (screenWidth * size / 720);
    }

    private void addToWindow(View view) {
        if (windowManager != null) {
            // Adding the view also starts the idle timer, so an untouched button slides out after
            // about IDLE_HIDE_DELAY.
            windowManager.addView(view, layoutParams);
            resetIdleTimer();
        }
    }

    //update 布局 View，new Layout
    private void updateLayout() {
        if (windowManager != null) {
            // Once dismissView has cleared windowManager, animators still running only change
            // layoutParams and no longer touch the removed view.
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    private void showView() {
        // Guards against adding the same view twice, which the window manager would reject.
        if (!showing) {
            addToWindow(floatView);
            showing = true;
        }
    }

    private void dismissView() {
        if (showing) {
            if (windowManager != null) {
                // Removes synchronously, then cancels the pending idle check so hideRunnable
                // cannot call slideOut on a removed view.
                windowManager.removeViewImmediate(floatView);
            }

            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }

            // Clearing the static instance makes the next show() build a new window.
            instance = null;
            windowManager = null;
            showing = false;
        }
    }

    private boolean isViewShowing() {
        return showing;
    }

    private boolean isDocked() {
        return docked;
    }

    /**
     * Idle check: it reschedules itself every 500 ms until the idle time is reached or the button
     * is dismissed.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.error(TAG, "HomePageWindow.isHomeShowing()  : "+HomePageWindow.isHomePageShowing());
            LogUtil.error(TAG, "isMoving  : "+moving);
            LogUtil.error(TAG, "isShowing  : "+showing);
            // Returns without rescheduling, so polling resumes only when resetIdleTimer runs
            // again, for example from hidePanel via onUserInteraction or at the end of a snap.
            if (HomePageWindow.isHomePageShowing() || moving) {
                return;
            }

            if (showing) {
                long time = System.currentTimeMillis() - lastTouchTime;
                LogUtil.error(TAG, "time  : "+time);
                if (time >= IDLE_HIDE_DELAY) {
                    slideOut();
                    return;
                }
                // Not yet idle long enough: check again in 500 ms. Once dismissed, it stops.
                scheduleHide();
            }
        }
    };

    //发送延迟隐藏任务
    private void scheduleHide() {
        // Removing before posting keeps at most one pending check however often the timer is
        // reset.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 500);
    }

    /**
     * Make float short when idle
     * 悬浮窗贴边半隐藏
     */
    private void slideOut() {
        // Skips when already docked or while dragging, so two slide-outs never stack.
        if (docked || moving) return;
        if (HomePageWindow.isHomePageShowing()) return;

        if (floatView != null) {
            int width = floatView.getWidth();
            // roller is the part pushed off-screen; integer division rounds it down. For example,
            // width 100 gives 100/8*5 = 60, leaving 40 px visible on either side.
            int roller = width/8*5;
            if (onLeft) {
                animator = ValueAnimator.ofInt(layoutParams.x,-roller);
            }else {
                // On the right the target is screenWidth - 40 for that 100 px example, so the same
                // 40 px stays visible.
                animator = ValueAnimator.ofInt(layoutParams.x, screenWidth - (width-roller));
            }
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (Integer) animation.getAnimatedValue();
                    updateLayout();
                }
            });

            ObjectAnimator alpha = ObjectAnimator.ofFloat(floatView, "alpha", 1f, DIM_ALPHA);
            alpha.setDuration(ANIM_DURATION);

            AnimatorSet set = new AnimatorSet();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // docked is set only after both the move and the fade finish, so a click
                    // during the slide still opens the home page.
                    docked = true;
                }
            });

            set.play(animator).with(alpha);
            set.start();
        }
    }

    /**
     * Make float opaque and interactive
     * 恢复不透明并可交互
     */
    private void slideIn() {
        if (docked) {
            // Reverses slideOut: on the left from -roller back to 0, on the right from the docked
            // x back by roller, which gives screenWidth - width.
            int roller = floatView.getWidth()/8*5;
            if (onLeft) {
                animator = ValueAnimator.ofInt(-roller,0);
            }else {
                animator =  ValueAnimator.ofInt(layoutParams.x, layoutParams.x-roller);
            }
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (Integer) animation.getAnimatedValue();
                    updateLayout();
                }
            });

            ObjectAnimator alpha = ObjectAnimator.ofFloat(floatView, "alpha", DIM_ALPHA, 1f);
            alpha.setDuration(ANIM_DURATION);

            AnimatorSet set = new AnimatorSet();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting the timer here gives the restored button a full idle period
                    // before sliding out again.
                    resetIdleTimer();
                    docked = false;
                }
            });

            set.play(animator).with(alpha);
            set.start();
        }
    }

    private void resetIdleTimer() {
        lastTouchTime = System.currentTimeMillis();
        scheduleHide();
    }

    /**
     * Called by the home page when it closes, to restart the idle polling that stopped while the
     * page was open.
     */
    public static void onUserInteraction() {
        try {
            if (instance != null) {
                instance.resetIdleTimer();
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"onTouchTime error--->"+e.getMessage());
        }
    }

    public static void show() {
        try {
            // The button always attaches to whichever activity the SDK currently reports.
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity == null || activity.isFinishing()){
                return;
            }

            // A different activity gets a new window; the old instance is not removed here.
            if (instance == null || instance.activity != activity) {
                instance = new FloatMenuWindow(activity);
            }

            if (!instance.isViewShowing() && !activity.isFinishing()) {
                instance.showView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG,"ShowFloatMenu error--->"+e.getMessage());
        }
    }

    public static void dismiss() {
        try {
            // Closes the home page first, because its onClose path calls back into this class.
            HomePageWindow.hideHomePage();
            if (instance != null) {
                instance.dismissView();
            }
        } catch (Exception e) {
            LogUtil.error(TAG,"DismissFloatMenu error--->"+e.getMessage());
        }
    }

    /**
     * Restarts the idle timer and slides the button back if docked; does nothing if no button
     * exists.
     */
    public static void restoreFloatMenu() {
        if (instance != null) {
            instance.resetIdleTimer();
            instance.slideIn();
        }
    }

    public static boolean isMenuShowing() {
        return instance!=null?instance.isViewShowing() : false;
    }

    public static boolean isMenuDocked() {
        return instance!=null?instance.isDocked() : false;
    }

    /**
     * Moves the window with the finger, clamps it to the screen, and on release animates it to the
     * nearest side edge.
     */
    private class DragListener implements View.OnTouchListener {
        private float offsetX;
        private float offsetY;
        private int downRawX;
        private int downRawY;
        private AnimatorSet snapAnimator;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (HomePageWindow.isHomePageShowing()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    // Stores the gap between the window and the finger so the grab point stays
                    // under the finger. For example, window x 900 and finger 950 give -50, so
                    // finger 700 puts the window at 650.
                    offsetX = layoutParams.x - downRawX;
                    offsetY = layoutParams.y - downRawY;
                    // The touch still proceeds as a drag; slideIn only starts the restore
                    // animation.
                    if (docked) {
                        //已贴边隐藏时先恢复
                        slideIn();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    layoutParams.x = (int) (event.getRawX() + offsetX);
                    layoutParams.y = (int) (event.getRawY() + offsetY);

                    // Keeps the button fully on-screen: x stays within 0..screenWidth - width and
                    // y within 0..screenHeight - height.
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }

                    int maxX = screenWidth - floatView.getWidth();
                    if (layoutParams.x > maxX) {
                        layoutParams.x = maxX;
                    }

                    int offset = 0;
                    if (layoutParams.y < -offset) {
                        layoutParams.y = -offset;
                    }

                    int maxY = screenHeight - offset - floatView.getHeight();
                    if (layoutParams.y > maxY) {
                        layoutParams.y = maxY;
                    }

                    updateLayout();
                    // Setting moving blocks auto-hide until the finger lifts or the gesture is
                    // cancelled.
                    moving = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared first, so the idle check may run again even when the release ends
                    // early below.
                    moving = false;
                    // A release while still docked, for example before slideIn finishes, skips the
                    // snap.
                    if (docked) {
                        break;
                    }

                    float targetX = event.getRawX();
                    float targetY = event.getRawY();

                    // The side is chosen by where the finger lifts, not by the window's position;
                    // at exactly half width it goes left.
                    if (targetX <= screenWidth / 2) {
                        onLeft = true;
                        targetX = 0;
                    } else {
                        onLeft = false;
                        targetX = screenWidth - floatView.getWidth();
                    }

                    // Animates from the current x to the edge with acceleration, over the same
                    // duration as the slide animations.
                    ValueAnimator animatorX = ValueAnimator.ofFloat(layoutParams.x, targetX);
                    animatorX.setInterpolator(new AccelerateInterpolator());
                    animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            layoutParams.x = (int) value;
                            updateLayout();
                        }
                    });
                    animatorX.setDuration(ANIM_DURATION);

                    snapAnimator = new AnimatorSet();
                    snapAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The idle countdown restarts only once the button has settled on an
                            // edge.
                            resetIdleTimer();
                        }
                    });

                    snapAnimator.play(animatorX);
                    snapAnimator.start();

                    // The event is consumed, with no click, when the finger moved more than 6 px
                    // along either axis; otherwise it falls through and returns false.
                    if (Math.abs(event.getRawX() - downRawX) > 6f || Math.abs(targetY - downRawY) > 6f) {
                        return true;
                    }
                default:
                    break;
            }
            return false;
        }
    }
}
