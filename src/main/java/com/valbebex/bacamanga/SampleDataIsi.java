package com.valbebex.bacamanga;

/**
 * One row of daftarManga's list: title, cover, author, manga key and latest chapter.
 */
public class SampleDataIsi {
	/**
	 * Set only by the constructor and never changed, so a row keeps the values it was built with.
	 */
	private String judul, icon, pengarang, hidden, newchapter;

	public SampleDataIsi(String judul, String icon, String pengarang, String hidden, String newchapter) {
		this.judul = judul;
		this.icon = icon;
		this.pengarang = pengarang;
		this.hidden = hidden;
		this.newchapter = newchapter;
	}

	public String getJudul() {
		return judul;
	}

	public String getIcon() {
		return icon;
	}

	public String getPengarang() {
		return pengarang;
	}

	public String getHidden() {
		return hidden;
	}

	public String getNewchapter() {
		return newchapter;
	}
}
