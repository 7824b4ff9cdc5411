/*
 * Binds a list of ModelManga to rows inflated from a layout the caller chooses, using AQuery to
 * fill the title, author and cover image. The layout id also selects the styling: the list layout
 * gets alternating row backgrounds, and any other layout shows the newest chapter instead. The
 * nested listener tints a TextView according to where a cached bitmap came from.
 */
package com.valbebex.bacamanga.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valbebex.bacamanga.R;
import com.valbebex.bacamanga.model.ModelManga;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class MangaListAdapter extends BaseAdapter {
	private final ArrayList<ModelManga> listManga;
	private final Context mContext;
	private int res;
	
	public MangaListAdapter(Context context, ArrayList<ModelManga> list,int resource) {
		super();
		this.listManga = list;
		this.mContext = context;
		res = resource;
    }

	@Override
	public int getCount() {
		return listManga != null ? listManga.size() : 0;
	}

	@Override
	public ModelManga getItem(int position) {
		return listManga.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is rebound in full, so every field set below must be set on each call to
		// avoid stale content.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(res,parent,false);
			
        }
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.manga_gridview_title).text(listManga.get(position).getJudul());
        
        // AQuery loads the icon with memory and file caching and no target width. It shows
        // loading_icon while loading and ic_launcher if the load fails.
        aq.id(R.id.manga_image).progress(R.id.loading_icon).image(listManga.get(position).getIconKomik(), true, true, 0, R.drawable.ic_launcher);
        aq.id(R.id.manga_gridview_author).text(listManga.get(position).getPengarang());
        
        if(res == R.layout.item_manga_listview){
    		// Even positions are white and odd ones gray. For example, position 3 gives 3 % 2 = 1,
    		// so its background is metro_gray.
    		if(position%2 == 0)
                aq.id(R.id.ListItem).background(R.color.white);
    		else
                aq.id(R.id.ListItem).background(R.color.metro_gray);
    		        	
        }else{
        	aq.id(R.id.manga_gridview_chapter).text(listManga.get(position).getNewChapter());
        }
        
        
		return convertView;
		
	}

	 static class UpdateTextViewListener implements NetworkedCacheableImageView.OnImageLoadedListener {
	        private final String judul = "";
	        /**
	         * A weak reference lets the TextView be collected if its row goes away before the
	         * image arrives.
	         */
	        private final WeakReference<TextView> mTextViewRef;

	        public UpdateTextViewListener(TextView tv,String judul) {
	            mTextViewRef = new WeakReference<TextView>(tv);
	        }

	        @Override
	        public void onImageLoaded(CacheableBitmapDrawable result) {
	            TextView tv = mTextViewRef.get();
	            if (tv != null) {
	                if (result == null) {
	                    // Clear the TextView
	                    tv.setText("");
	                    tv.setBackgroundDrawable(null);
	                } else {
	                    // Blue marks a bitmap from the in-bitmap source, and red a new or unknown
	                    // one. Any other source value leaves the view as it is.
	                    switch (result.getSource()) {
	                        case CacheableBitmapDrawable.SOURCE_INBITMAP: {
	                            tv.setText("");
	                            tv.setBackgroundColor(tv.getResources()
	                                    .getColor(R.color.translucent_blue));
	                            break;
	                        }
	                        case CacheableBitmapDrawable.SOURCE_UNKNOWN:
	                        case CacheableBitmapDrawable.SOURCE_NEW: {
	                            tv.setText("");
	                            tv.setBackgroundColor(tv.getResources()
	                                    .getColor(R.color.translucent_red));
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	    }
}
