package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * スクロールの終端到達と停止を通知するWebView。<br>
 * onScrollEnd: the bottom of the content is shown (also when it fits without scrolling, see
 * checkFitInPage); onScrollStop: the user's scrolling came to rest before the bottom.
 */
public class ScrollWebView extends WebView {
    /** 停止判定の間隔(ms) */
    private static final long STOP_CHECK_INTERVAL = 150;

    /**
     * スクロール状態の通知先。
     */
    public interface OnScrollListener {
        /** 終端までスクロールした */
        void onScrollEnd();

        /** 終端に達する前にスクロールが止まった */
        void onScrollStop();
    }

    private OnScrollListener mOnScrollListener = null;
    private boolean mTouching = false;
    private int mLastCheckedScrollY = -1;

    private final Runnable mStopCheck = new Runnable() {
        @Override
        public void run() {
            if (mTouching) {
                return;
            }
            // Still moving (fling): check again later.
            if (getScrollY() != mLastCheckedScrollY) {
                mLastCheckedScrollY = getScrollY();
                postDelayed(this, STOP_CHECK_INTERVAL);
                return;
            }
            if (mOnScrollListener != null && !isScrollEnd()) {
                mOnScrollListener.onScrollStop();
            }
        }
    };

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 通知先を設定する。
     *
     * @param listener 通知先 (null で解除)
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * コンテンツ全体が画面に収まっているかを確認し、スクロール位置を調整する。<br>
     * Scrolls back inside the content when it shrank, and reports onScrollEnd when the bottom is
     * shown, e.g. a text that fits without scrolling.
     */
    public void checkFitInPage() {
        int maxScrollY = Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
        if (getScrollY() > maxScrollY) {
            scrollTo(getScrollX(), maxScrollY);
        }
        if (isScrollEnd() && mOnScrollListener != null) {
            mOnScrollListener.onScrollEnd();
        }
    }

    private boolean isScrollEnd() {
        return !canScrollVertically(1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t != oldt && isScrollEnd() && mOnScrollListener != null) {
            mOnScrollListener.onScrollEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mTouching = true;
            removeCallbacks(mStopCheck);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouching = false;
            mLastCheckedScrollY = getScrollY();
            removeCallbacks(mStopCheck);
            postDelayed(mStopCheck, STOP_CHECK_INTERVAL);
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
}
