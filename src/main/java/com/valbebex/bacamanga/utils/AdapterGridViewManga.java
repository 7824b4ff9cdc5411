/*
 * Grid adapter that inflates item_manga_grid rows and labels each one's title view; the list
 * passed in is kept by reference and counted as empty when null. The nested listener is a separate
 * callback that relabels a TextView by where a loaded bitmap came from: failure, disk or network,
 * or a reused bitmap.
 */
package com.valbebex.bacamanga.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbebex.bacamanga.R;
import com.valbebex.bacamanga.model.ModelManga;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class AdapterGridViewManga extends BaseAdapter{
	Context ctx;
	List<ModelManga> lsData;
	/**
	 * Static, so it is shared by all instances and replaced with the inflater of whichever context
	 * constructed the latest adapter.
	 */
	private static LayoutInflater inflater = null;
	MangaDb db;
	
	public AdapterGridViewManga(Context ctx, List<ModelManga> lsData) {
		this.ctx=ctx;
		this.lsData=lsData;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new MangaDb(ctx);
	}
	

	@Override
	public int getCount() {
		return lsData!=null?lsData.size():0;
	}

	@Override
	public ModelManga getItem(int position) {
		return lsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a slot rather than a manga and changes when the
		// list is reordered.
		return position;
	}

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		getItem(position);
		// Recycled rows are reused as they are; only a new row is inflated, with parent supplied
		// for layout params but not attached.
		if(convertView == null)
			vi = inflater.inflate(R.layout.item_manga_grid, parent, false);
    
		TextView status = (TextView)vi.findViewById(R.id.manga_gridview_title);
		status.setText("From Memory Cache");
		status.setBackgroundColor(ctx.getResources().getColor(R.color.translucent_green));
		return vi;
	}
	static class UpdateTextViewListener implements NetworkedCacheableImageView.OnImageLoadedListener {

		/**
		 * Held weakly so a pending load does not keep a discarded row's view alive; if it has been
		 * collected the callback does nothing.
		 */
		private final WeakReference<TextView> mTextViewRef;

		public UpdateTextViewListener(TextView tv) {
			mTextViewRef = new WeakReference<TextView>(tv);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onImageLoaded(CacheableBitmapDrawable result) {
			final TextView tv = mTextViewRef.get();
			if (tv != null) {
				if (null == result) {
					tv.setText("Failed");
					tv.setBackgroundDrawable(null);
				} else {
					// SOURCE_UNKNOWN and SOURCE_NEW share one label; any other source leaves the view
					// untouched.
					switch (result.getSource()) {
						case CacheableBitmapDrawable.SOURCE_UNKNOWN:
						case CacheableBitmapDrawable.SOURCE_NEW:
							tv.setText("From Disk/Network");
							tv.setBackgroundColor(tv.getResources().getColor(R.color.translucent_red));
							break;
						case CacheableBitmapDrawable.SOURCE_INBITMAP:
							tv.setText("Reused Bitmap");
							tv.setBackgroundColor(tv.getResources().getColor(R.color.translucent_blue));
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
