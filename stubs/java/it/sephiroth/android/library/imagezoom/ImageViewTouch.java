// Small replacement for the imagezoom library's touch view, as the reader calls it: a pinch zooms
// the page (1x to 4x) and reports its scale, and a single tap is reported.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	public interface OnPageScaleListener {
		void onScaleBegin();

		void onScaleEnd(float scale);
	}

	private OnImageViewTouchSingleTapListener mTapListener;
	private OnPageScaleListener mScaleListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (mScaleListener != null) {
					mScaleListener.onScaleBegin();
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (mScaleListener != null) {
					mScaleListener.onScaleEnd(getScaleX());
				}
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onSingleTapConfirmed();
				}
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mTapListener = listener;
	}

	public void setOnScaleListener(OnPageScaleListener listener) {
		mScaleListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
