/*
 * Plain data holder for one source server (its id, name, image, language and several URL strings),
 * all set and read through unchecked accessors.
 */
package com.valbebex.bacamanga.model;

public class ModelServer {
	int id;
	String serverName;
	String imgUrl;
	String urlNewRelease;
	String urlChapterList;
	/**
	 * ChapterAdapter builds a page-list request from this value followed by hiddenKomik,
	 * "&chapter=" and hiddenChapter, and copies id into each fetched page's idServer.
	 */
	String urlImageChapter;
	String language;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getUrlNewRelease() {
		return urlNewRelease;
	}
	public void setUrlNewRelease(String urlNewRelease) {
		this.urlNewRelease = urlNewRelease;
	}
	public String getUrlChapterList() {
		return urlChapterList;
	}
	public void setUrlChapterList(String urlChapterList) {
		this.urlChapterList = urlChapterList;
	}
	public String getUrlImageChapter() {
		return urlImageChapter;
	}
	public void setUrlImageChapter(String urlImageChapter) {
		this.urlImageChapter = urlImageChapter;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
}
