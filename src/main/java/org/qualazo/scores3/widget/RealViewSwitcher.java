package org.qualazo.scores3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: its children are laid side by side, each the full width, and one is shown at
 * a time. A horizontal swipe moves one screen and reports the new screen to the listener.
 */
public class RealViewSwitcher extends ViewGroup {

	/**
	 * Told of the screen shown after a swipe.
	 */
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	/** Fling speed, in pixels per second, above which a swipe moves one screen. */
	private static final int SNAP_VELOCITY = 1000;

	private int mCurrentScreen;
	private boolean mDragging;
	private float mLastMotionX;
	private OnScreenSwitchListener mOnScreenSwitchListener;
	private Scroller mScroller;
	private int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	public RealViewSwitcher(Context context) {
		super(context);
		init(context);
	}

	public RealViewSwitcher(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mOnScreenSwitchListener = listener;
	}

	/**
	 * Show the given screen at once, without telling the listener.
	 */
	public void setCurrentScreen(int currentScreen) {
		mCurrentScreen = currentScreen;
		mScroller.abortAnimation();
		scrollTo(mCurrentScreen * getWidth(), 0);
	}

	/**
	 * Every child gets the full width; the height is the tallest child's within the given spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/**
	 * The screen set before the first layout, or before a resize, is shown once the width is known.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.abortAnimation();
		scrollTo(mCurrentScreen * w, 0);
	}

	/**
	 * Takes the gesture from the children once it moves sideways further than the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || Math.abs(ev.getX() - mLastMotionX) > mTouchSlop;
			break;
		default:
			mDragging = false;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Follow the finger, never past the first or the last screen.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A fast fling moves one screen its way; otherwise the nearest screen is shown.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/**
	 * Scroll to the given screen and tell the listener if the screen changed.
	 */
	private void snapToScreen(int whichScreen) {
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		int deltaX = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX) * 2);
		invalidate();
		if (changed && mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
