/*
 * Adapts a list of recently updated manga to rows from a caller-chosen layout. Each row shows the
 * title joined with hiddenNewChapter, the cover image, and hitungWaktu in the author slot. The
 * layout id picks between alternating row colours for the list layout and a chapter label for
 * other layouts. The nested listener tints a TextView according to the source of a cached bitmap.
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

public class MangaUpdateAdapter extends BaseAdapter {
	private final ArrayList<ModelManga> listManga;
	private final Context mContext;
	private int res;
	
	public MangaUpdateAdapter(Context context, ArrayList<ModelManga> list,int resource) {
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
		// Ids are just positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(res,parent,false);
        }
		AQuery aq = new AQuery(convertView);
		
		ModelManga mm = listManga.get(position);
        
		// The title shows judul and hiddenNewChapter joined by " - ". For example, judul "A" and
		// chapter 12 give "A - 12".
		aq.id(R.id.manga_gridview_title).text(mm.getJudul()+" - "+mm.getHiddenNewChapter());
		aq.id(R.id.manga_image).progress(R.id.loading_icon).image(mm.getIconKomik(), true, true, 0, R.drawable.ic_launcher);
		// hitungWaktu is only filled by MangaDb.getAllBaseWaktu, so lists from other queries show
		// whatever ModelManga holds by default.
		aq.id(R.id.manga_gridview_author).text(mm.getHitungWaktu());
        
        if(res == R.layout.item_manga_listview){
    		// Even rows are white and odd rows metro_gray. For example, position 4 gives 4 % 2 =
    		// 0, so its background is white.
    		if(position%2 == 0)
                aq.id(R.id.ListItem).background(R.color.white);
    		else
                aq.id(R.id.ListItem).background(R.color.metro_gray);
    		        	
        }else{
        	// Other layouts get a label such as "Chapter - 12" instead of the row colouring.
        	aq.id(R.id.manga_gridview_chapter).text("Chapter - "+mm.getHiddenNewChapter());
        }
        
        
		return convertView;
		
	}

	 static class UpdateTextViewListener implements NetworkedCacheableImageView.OnImageLoadedListener {
	        private final String judul = "";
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
	                    // A null result clears the view. The in-bitmap source gives blue, new or
	                    // unknown gives red, and any other source leaves the view unchanged.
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
