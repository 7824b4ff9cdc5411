/*
 * Holds app-wide helpers: a connectivity check, dialogs and toasts, date formatting and parsing,
 * and typed getters and setters over the default SharedPreferences. The preferences, a PrettyTime
 * instance and a date formatter are static and created when the class loads, so
 * MangacanApplication.getContext() must already return a usable context by then. Setters write
 * with commit(), which blocks until the value is stored, and getters supply defaults for keys
 * never written. getDateTimeNow, timeStringtoMilis and GetDateFromString share the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package com.valbebex.bacamanga.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valbebex.bacamanga.MangacanApplication;
import com.valbebex.bacamanga.model.ModelServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class GlobalData {
	public static final String TAG = "manga";
	public static final String DB_NAME = "db.sqlite";
	public static final String SERVER_REG_GCM = "http://push.comics.example/gcm_2017/register.php";

	/**
	 * Read once at class load; every preference getter and setter below goes through this
	 * instance.
	 */
	static SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(MangacanApplication.getContext());
	static PrettyTime prettyTime = new PrettyTime();
	/**
	 * Only GetDateFromString uses this shared instance; the other methods build their own
	 * formatter on each call.
	 */
	static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Keeps digits in their order and drops everything else: "Chapter 12.5" gives "125", and text
	 * with no digits gives an empty string.
	 */
	public static String getNumberFromString(String text){
		  char[] chars = text.toCharArray();
		  StringBuilder builder = new StringBuilder();
		  for(int i=0;i<chars.length;i++){
			  if(Character.isDigit(chars[i])){
				  builder.append(chars[i]);
			  }
		  }
		  return builder.toString();
	}


	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service or its
	 * info array is missing.
	 */
	public static boolean CheckConnection(Context ctx) {
		boolean connect = false;
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						connect = true;
						break;
					}
				}
			}
		}
		return connect;
	}

	public static void showDialogError(Context ctx, String msg) {
		new AlertDialog.Builder(ctx)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Perhatian")
				.setMessage(msg)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							// The handler is empty, so the button only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	public static void toast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * This overload takes a string resource id rather than text.
	 */
	public static void toast(Context ctx, int msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	public static String GetCurrentDate(){
		// Formats with the device's default time zone and locale.
		String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());  
		return currentDate;
	}
	
	public static String GetCurrentDateTime(){
		String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return currentDate;
	}

	public static void setGridDaftar(boolean isGrid) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putBoolean("isGridDaftar", isGrid);
		e.commit();
	}

	public static boolean getIsGridDaftar() {
		return prefsDefault.getBoolean("isGridDaftar", false);
	}

	public static void setRegisterGCM(boolean register) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putBoolean("regGCM", register);
		e.commit();
	}

	public static boolean getIsRegisterGCM() {
		return prefsDefault.getBoolean("regGCM", false);
	}

	public static void setGCMID(String id) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putString("idgcm", id);
		e.commit();
	}

	public static String getGCMID() {
		return prefsDefault.getString("idgcm", "");
	}

	public static void setDbVersion(int dbVersion) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putInt("dbVersion", dbVersion);
		e.commit();
	}

	public static int getDbVersion() {
		// Returns 3 until setDbVersion has stored a value.
		return prefsDefault.getInt("dbVersion", 3);
	}

	public static void setGridUpdate(boolean isGrid) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putBoolean("isGridNew", isGrid);
		e.commit();
	}

	public static boolean getIsGridUpdate() {
		return prefsDefault.getBoolean("isGridNew", false);
	}
	
	public static boolean getIsGridFavorite() {
		return prefsDefault.getBoolean("isGridFavorite", false);
	}
	
	public static void setGridFavorite(boolean isGrid) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putBoolean("isGridFavorite", isGrid);
		e.commit();
	}
	
	public static boolean getIsAscChapter() {
		return prefsDefault.getBoolean("isAscChapter", false);
	}
	
	public static void setIsAscChapter(boolean isAsc) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putBoolean("isAscChapter", isAsc);
		e.commit();
	}
	
	/**
	 * Any key never stored falls back to the literal defaults here, so a fresh install reads
	 * server id 1 and the built-in URLs.
	 */
	public static ModelServer getSelectedServer(){
		ModelServer ms = new ModelServer();
		ms.setId(prefsDefault.getInt("serverId", 1));
		ms.setImgUrl(prefsDefault.getString("imgUrl", ""));
		ms.setLanguage(prefsDefault.getString("language", "Indonesia"));
		ms.setServerName(prefsDefault.getString("serverName", "Indonesia"));
		ms.setUrlChapterList(prefsDefault.getString("urlChapterList", "http://comics.example/official/2016/chapter_list.php?manga="));
		ms.setUrlImageChapter(prefsDefault.getString("urlImageChapter", "http://comics.example/official/2016/image_list.php?manga=&chapter="));
		ms.setUrlNewRelease(prefsDefault.getString("urlNewRelease", "http://comics.example/official/2016/main.php"));
		return ms;
	}
	
	
	public static void setSelectedServer(ModelServer ms){
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putInt("serverId", ms.getId());
		e.putString("imgUrl", ms.getImgUrl());
		e.putString("language", ms.getLanguage());
		e.putString("serverName", ms.getServerName());
		e.putString("urlChapterList",  ms.getUrlChapterList());
		e.putString("urlImageChapter", ms.getUrlImageChapter());
		e.putString("urlNewRelease", ms.getUrlNewRelease());
		e.commit();
	}
	
	public static void setMainServerId(int idServer) {
		SharedPreferences.Editor e = prefsDefault.edit();
		e.putInt("serverMainId", idServer);
		e.commit();
	}

	public static int getMainServerId() {
		return prefsDefault.getInt("serverMainId", 1);
	}
	
	public static String getURLServer() {
		return prefsDefault.getString("urlserver", "http://comics.example/official/2016/server.php");
	}


	
	/**
	 * A string that fails to parse yields 0 millis, so PrettyTime describes the time elapsed since
	 * the start of the epoch.
	 */
	public static String getLongDuration(String dateRilis){
		long longTimeAgo = GlobalData.timeStringtoMilis(dateRilis);
		String duration = prettyTime.format(new Date(longTimeAgo));
		return duration;
	}
	
	/**
	 * Parsing errors are caught and logged, and the method returns 0 instead of throwing.
	 */
	public static long timeStringtoMilis(String time){
		long milis = 0;
		try
		{
		    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date mDate = sd.parse(time);
		    milis = mDate.getTime();
		}
		catch(Exception e){ 
			e.printStackTrace();
		}
		return milis;
	}
	
	
	public static Date GetDateFromString(String stringDate) {
		// The deprecated constructor offsets the year by 1900 and counts months from zero, so this
		// value is 1 January 1900.
		Date result = new Date(0, 0, 1, 0, 0, 0);

		// Null, empty and unparsable input all return the 1900 value set above, which callers can
		// treat as meaning no date.
		if (stringDate == null) {
			return result;
		}
		if (!stringDate.equals("")) {
			try {
				result = DATE_FORMATER.parse(stringDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getDateTimeNow() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March is 2; it is shifted to 3 and then padded to
		// "03".
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		String today = year + "-" + pad(month) + "-" + pad(day) + " "
				+ pad(hour) + ":" + pad(minute) + ":" + pad(second);
		return today;
	}
	
	/**
	 * Zero-pads to two digits: 7 gives "07", and 12 stays "12".
	 */
	public static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	public static int  getModePengingat(Context ctx) {
		// The preference is stored as a string, so it is parsed here; a value that is not a whole
		// number makes parseInt throw NumberFormatException.
		String mode = PreferenceManager.getDefaultSharedPreferences(ctx).getString("modeNofication", "1");
		return Integer.parseInt(mode);
	}
}
