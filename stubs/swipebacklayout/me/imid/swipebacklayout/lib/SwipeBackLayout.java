/*
 * Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout.lib), which the package
 * registry does not serve. Only the members the project calls: the EDGE_LEFT flag and
 * setEdgeTrackingEnabled. It wraps the activity's window content; a drag that starts at a
 * tracked edge and goes over a third of the width finishes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private static final int EDGE_SIZE_DP = 20;

    private int mEdgeFlags = EDGE_LEFT;
    private Activity mActivity;
    private View mContentView;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private final int mTouchSlop;
    private final int mEdgeSize;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Which edges start a swipe; EDGE_LEFT is the only one this stand-in knows.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /**
     * Moves the window's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContentView = decor.getChildAt(0);
        decor.removeView(mContentView);
        addView(mContentView);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && mDownX < mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContentView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                if (dx > getWidth() / 3) {
                    mActivity.finish();
                } else {
                    mContentView.setTranslationX(0);
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mContentView.setTranslationX(0);
                mTracking = false;
                break;
            default:
                break;
        }
        return true;
    }
}
