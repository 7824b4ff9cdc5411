/*
 * Shows the stored details of one manga, looked up by the "mangaHidden" argument and the selected
 * server, and lets the user toggle its favorite flag. onCreate starts loading an interstitial ad.
 * onCreateView inflates the layout, binds AQuery to it and calls initView to fill the views from
 * the database. Tapping the favorite row shows the ad if it has loaded, then runs FavoriteTask,
 * which writes the new flag off the main thread and calls initView again on success. The progress
 * dialog field is shared by the task and onPause.
 */
package com.valbebex.bacamanga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.valbebex.bacamanga.model.ModelManga;
import com.valbebex.bacamanga.utils.GlobalData;
import com.valbebex.bacamanga.utils.MangaDb;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("ValidFragment")
public class MangaDetailFragment extends Fragment {

    private static final String KEY_CONTENT = "mangainfo:Content";

    private String mContent = "about";
    Context ctx;
    AQuery aq;
    String mangaHidden;
    private ProgressDialog dialog;
    private InterstitialAd interstitial;
    private AdRequest adRequest;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ctx is the hosting activity, kept here for the ad, the database helper and the task's
        // dialog and toast.
        ctx = getActivity();
        interstitial = new InterstitialAd(ctx);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder().build();
        // Loading starts at creation so the ad may be ready by the time the favorite row is
        // tapped, and displayInterstitial shows nothing until it is.
        interstitial.loadAd(adRequest);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
    {
		
		// Restores the mContent value saved by onSaveInstanceState, and otherwise keeps the
		// default "about".
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
        {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

        View result = setLayout(inflater, container);

        aq = new AQuery(result);
        aq.hardwareAccelerated11();
        // The fragment must be created with an arguments bundle holding "mangaHidden", because
        // without any arguments getArguments() returns null and this line throws.
        mangaHidden = getArguments().getString("mangaHidden");
        initView();

		return result;
	}
	
	@Override
	public void onPause()
    {
		super.onPause();

        // Dismissing on pause keeps the dialog from outliving the visible fragment, and clearing
        // the field lets onPostExecute's null check skip it.
        if (dialog != null && dialog.isShowing()) {dialog.dismiss();}
		dialog = null;
	}

    private View setLayout(LayoutInflater inflater, ViewGroup container)
    {
        View result = inflater.inflate(R.layout.fragment_manga_detail_info,
				container, false);
        return result;
    }

    private void initView()
    {
        final MangaDb db = new MangaDb(ctx);
        // The row is looked up by both the manga key and the id of the currently selected server.
        final ModelManga manga = db.getManga(mangaHidden, GlobalData.getSelectedServer().getId());

        aq.id(R.id.manga_details_image).image(manga.getIconKomik());
        aq.id(R.id.manga_details_title).text(manga.getJudul());
        aq.id(R.id.manga_details_author).text(manga.getPengarang());
        aq.id(R.id.manga_details_released).text(manga.getPublished());
        // Concatenating with an empty string turns the value into a String, so it is set as
        // literal text.
        aq.id(R.id.manga_details_lastchapter).text(manga.getHiddenNewChapter()+"");
        aq.id(R.id.manga_details_status).text(manga.getStatus());
        aq.id(R.id.manga_details_category).text(manga.getGenre());
        aq.id(R.id.manga_details_description).text(manga.getSummary());

        // Only a value of 1 counts as favorite, and any other value shows the not-favorite icon
        // and text.
        if(manga.getFavorite() == 1) {
            aq.id(R.id.manga_details_favorite_image).image(R.drawable.ic_action_rating_important);
            aq.id(R.id.manga_details_favorite_text).text(R.string.manga_details_favorite);
        }else{
            aq.id(R.id.manga_details_favorite_image).image(R.drawable.ic_action_rating_not_important);
            aq.id(R.id.manga_details_favorite_text).text(R.string.manga_details_favorite_not);
        }

        // The listener reads the manga loaded in this call, and after a successful save initView
        // runs again and attaches a new listener for the updated row.
        aq.id(R.id.manga_details_favorite_layout).clicked(new View.OnClickListener() {
            public void onClick(View view) {
                displayInterstitial();
                // The flag sent is the opposite of the current one: 1 sends 0, and any other value
                // sends 1, so a favorite of 0 sends 1.
                int iFav = 0;
                if (manga.getFavorite() != 1) {
                    iFav = 1;
                }
                new FavoriteTask().execute(iFav);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle presentState)
    {
        super.onSaveInstanceState(presentState);
        presentState.putString(KEY_CONTENT, mContent);
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) { interstitial.show(); }
    }

    private class FavoriteTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // This runs on the main thread before doInBackground, so the dialog is showing during
            // the database write.
            dialog = new ProgressDialog(ctx);
            dialog.setMessage(ctx.getString(R.string.save_to_db));
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
            // On success the whole view is refilled from the database, which redraws the favorite
            // icon and text.
            if(success){
                initView();
            }else{
                GlobalData.toast(ctx, "Gagal Menyimpan Data");
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            final MangaDb db = new MangaDb(ctx);
            // The boolean from updateFavorite decides in onPostExecute whether to redraw or to
            // show an error toast.
            final boolean update = db.updateFavorite(mangaHidden, params[0], GlobalData.getSelectedServer().getId());

            return update;
        }
    }
}
