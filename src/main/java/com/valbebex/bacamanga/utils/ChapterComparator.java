/*
 * Orders chapters by hiddenChapter compared as strings, then by server id, then by judul; because
 * the keys compare lexicographically, "10" sorts before "9", and a null key or title throws
 * NullPointerException.
 */
package com.valbebex.bacamanga.utils;

import com.valbebex.bacamanga.model.ModelChapter;

import java.util.Comparator;

public class ChapterComparator implements Comparator<ModelChapter> {
        @Override
        public int compare(ModelChapter firstChapter, ModelChapter secondChapter) {
            // Compare the chapter keys
            int value = firstChapter.getHiddenChapter().compareTo(secondChapter.getHiddenChapter());
            if (value == 0) {
                // Then the server ids
            	value = firstChapter.getIdServer() - secondChapter.getIdServer();
                if (value == 0) {
                    // Then the titles
                    value = firstChapter.getJudul().compareTo(secondChapter.getJudul());
                }
            }
            return value;
        }
    }
