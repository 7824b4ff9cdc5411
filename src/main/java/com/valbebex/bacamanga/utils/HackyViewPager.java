package com.valbebex.bacamanga.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be locked (while a page is zoomed) and that reports a drag past its
 * first or last page.
 */
public class HackyViewPager extends ViewPager {

	public interface OnSwipeOutListener {
		void onSwipeOutAtStart();

		void onSwipeOutAtEnd();
	}

	/**
	 * Paging is enabled until deactivate is called.
	 */
	private boolean isActive = true;
	private OnSwipeOutListener mListener;
	private float mStartX;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void activate() {
		isActive = true;
	}

	public void deactivate() {
		isActive = false;
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, nothing is intercepted, so the child page (a zoomed image) gets the drag.
		if (!isActive) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartX = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isActive) {
			// While locked, the pager consumes no touch.
			return false;
		}
		// Every touch passes onInterceptTouchEvent first, which notes where it went down.
		if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null && getAdapter() != null) {
			// Positive dx means the finger moved right. Example: down at 100, up at 300 gives dx
			// 200, and on page 0 that reports onSwipeOutAtStart.
			float dx = ev.getX() - mStartX;
			if (getCurrentItem() == 0 && dx > 0) {
				mListener.onSwipeOutAtStart();
			} else if (getCurrentItem() == getAdapter().getCount() - 1 && dx < 0) {
				mListener.onSwipeOutAtEnd();
			}
		}
		return super.onTouchEvent(ev);
	}
}
