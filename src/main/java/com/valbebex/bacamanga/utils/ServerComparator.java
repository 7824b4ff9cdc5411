package com.valbebex.bacamanga.utils;

import com.valbebex.bacamanga.model.ModelServer;

import java.util.Comparator;

/**
 * Orders servers by id, then name, then new-release URL, so a server whose name or URL changed no
 * longer compares equal to its stored row.
 */
public class ServerComparator implements Comparator<ModelServer> {
	@Override
	public int compare(ModelServer first, ModelServer second) {
		// Returns zero only when id, name and new-release URL all match; the other fields are
		// ignored.
		int value = first.getId() - second.getId();
		if (value == 0) {
			value = first.getServerName().compareTo(second.getServerName());
			if (value == 0) {
				value = first.getUrlNewRelease().compareTo(second.getUrlNewRelease());
			}
		}
		return value;
	}
}
