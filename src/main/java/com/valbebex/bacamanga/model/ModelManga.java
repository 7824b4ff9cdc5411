/*
 * Plain data holder for one manga entry, set and read only through unchecked getters and setters;
 * string fields stay null and int fields zero until assigned, and nothing here links one field to
 * another or validates it.
 */
package com.valbebex.bacamanga.model;

public class ModelManga {
	public int getIdServer() {
		return idServer;
	}
	public void setIdServer(int idServer) {
		this.idServer = idServer;
	}
	int id;
	String judul;
	String hiddenKomik;
	String namaLain;
	String hitungWaktu;
	String iconKomik;
	String pengarang;
	String read;
	String status;
	String published;
	String genre;
	public String getHitungWaktu() {
		return hitungWaktu;
	}
	public void setHitungWaktu(String hitungWaktu) {
		this.hitungWaktu = hitungWaktu;
	}
	String summary;
	String lastModified;
	public int getHiddenNewChapter() {
		return hiddenNewChapter;
	}
	public void setHiddenNewChapter(int hiddenNewChapter) {
		this.hiddenNewChapter = hiddenNewChapter;
	}
	int favorite;
	/**
	 * Kept as an int alongside the string newChapter; the two are independent fields, and setting
	 * one does not update the other.
	 */
	int hiddenNewChapter;
	String newChapter;
	String waktu;
	int idServer;
	public String getWaktu() {
		return waktu;
	}
	public void setWaktu(String waktu) {
		this.waktu = waktu;
	}
	/**
	 * Delegates to Object.equals, so equality is reference identity: a second instance with the
	 * same id and judul is not equal, and List.contains or remove only match the very same object.
	 * hashCode is not overridden, which keeps the two consistent.
	 */
	public boolean equals(Object obj){
	    return super.equals(obj);
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public String getNewChapter() {
		return newChapter;
	}
	public void setNewChapter(String newChapter) {
		this.newChapter = newChapter;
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
	public String getHiddenKomik() {
		return hiddenKomik;
	}
	public void setHiddenKomik(String hiddenKomik) {
		this.hiddenKomik = hiddenKomik;
	}
	public String getNamaLain() {
		return namaLain;
	}
	public void setNamaLain(String namaLain) {
		this.namaLain = namaLain;
	}
	
	public String getIconKomik() {
		return iconKomik;
	}
	public void setIconKomik(String iconKomik) {
		this.iconKomik = iconKomik;
	}
	public String getPengarang() {
		return pengarang;
	}
	public void setPengarang(String pengarang) {
		this.pengarang = pengarang;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPublished() {
		return published;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
}
