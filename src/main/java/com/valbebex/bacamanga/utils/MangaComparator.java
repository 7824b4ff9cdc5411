/*
 * Orders manga ascending by lastModified, breaking ties by idServer, then hiddenNewChapter, then
 * judul, so compare returns 0 only when all four match.
 */
package com.valbebex.bacamanga.utils;

import com.valbebex.bacamanga.model.ModelManga;

import java.util.Comparator;

public class MangaComparator implements Comparator<ModelManga>{
 
    @Override
    public int compare(ModelManga a, ModelManga b) {
        int val = a.getLastModified().compareTo(b.getLastModified());
		if (val == 0) {
			// The numeric keys use a plain difference for the sign: idServer 2 against 5 yields
			// -3, which places a first.
			val = a.getIdServer() - b.getIdServer();
			if (val == 0) {
				val = a.getHiddenNewChapter() - b.getHiddenNewChapter();
				if (val == 0)
					val = a.getJudul().compareTo(b.getJudul());
			}
		}
		return val;
    }
}
