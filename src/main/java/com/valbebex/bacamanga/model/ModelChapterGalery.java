/*
 * Mutable bean for one stored page image of a chapter. komik and chapter are string keys, halaman
 * is the page number, and pin and idServer are plain integers. The class has no logic; values are
 * moved field by field through the getters and setters.
 */
package com.valbebex.bacamanga.model;

/**
 * One page image of a chapter: its manga key, chapter key, url, page number and pin flag.
 */
public class ModelChapterGalery {
	/**
	 * The class never assigns this itself, so it stays 0 until a caller sets it.
	 */
	int id;
	String komik;
	String chapter;
	String url;
	int halaman;
	int pin;
	int idServer;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getKomik() {
		return komik;
	}
	public void setKomik(String komik) {
		this.komik = komik;
	}
	public String getChapter() {
		return chapter;
	}
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getHalaman() {
		return halaman;
	}
	public void setHalaman(int halaman) {
		this.halaman = halaman;
	}
	public int getPin() {
		return pin;
	}
	public void setPin(int pin) {
		this.pin = pin;
	}
	public int getIdServer() {
		return idServer;
	}
	public void setIdServer(int idServer) {
		this.idServer = idServer;
	}
}
