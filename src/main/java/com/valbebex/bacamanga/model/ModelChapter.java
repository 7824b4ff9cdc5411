/*
 * Plain data holder for one chapter row, filled and read through paired getters and setters with
 * no checks, so strings stay null and ints zero until set; the package-private fields can also be
 * read directly by code in the same package.
 */
package com.valbebex.bacamanga.model;

public class ModelChapter {
	int id;
	String judul;
	String waktu;
	String hiddenKomik;
	/**
	 * ChapterAdapter copies this into each fetched page's chapter key, which is parsed with
	 * Float.parseFloat when the download finishes.
	 */
	String hiddenChapter;
	String dateUpdate;
	int idChapterManga;
	/**
	 * ChapterAdapter treats only 1 as downloaded and hides the progress layout; any other value
	 * shows it.
	 */
	int downloaded;
	/**
	 * ChapterAdapter hides the pin icon when this is 0 and shows it for any other value.
	 */
	int pined;
	int idServer;
	public int getIdServer() {
		return idServer;
	}
	public void setIdServer(int idServer) {
		this.idServer = idServer;
	}
	public int getPined() {
		return pined;
	}
	public void setPined(int pined) {
		this.pined = pined;
	}
	public int isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
	public String getBaru() {
		return baru;
	}
	public void setBaru(String baru) {
		this.baru = baru;
	}
	String baru;
	public int getIdChapterManga() {
		return idChapterManga;
	}
	public void setIdChapterManga(int idChapterManga) {
		this.idChapterManga = idChapterManga;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJudul() {
		return judul;
	}
	public void setJudul(String judul) {
		this.judul = judul;
	}
	public String getWaktu() {
		return waktu;
	}
	public void setWaktu(String waktu) {
		this.waktu = waktu;
	}
	public String getHiddenKomik() {
		return hiddenKomik;
	}
	public void setHiddenKomik(String hiddenKomik) {
		this.hiddenKomik = hiddenKomik;
	}
	public String getHiddenChapter() {
		return hiddenChapter;
	}
	public void setHiddenChapter(String hiddenChapter) {
		this.hiddenChapter = hiddenChapter;
	}
	public String getDateUpdate() {
		return dateUpdate;
	}
	public void setDateUpdate(String dateUpdate) {
		this.dateUpdate = dateUpdate;
	}
}
