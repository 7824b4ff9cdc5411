// Small replacement for the imagezoom library's base view, as the reader calls it: a display type
// whose FIT_TO_SCREEN drops any zoom.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	public enum DisplayType {
		NONE, FIT_TO_SCREEN
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(DisplayType type) {
		if (type == DisplayType.FIT_TO_SCREEN) {
			setScaleX(1f);
			setScaleY(1f);
		}
	}
}
