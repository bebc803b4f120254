// Stand-in for Baidu's place search (a server that can't be had here): the places it knows, read
// once from places.tsv in the folder above, and the keyword match that SuggestionSearch and
// PoiSearch share. Not part of the SDK.
package com.baidu.mapapi.search.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Place {

	private static final String FILE = "stubs/com/baidu/mapapi/search/places.tsv";
	private static List<Place> all;

	public String name, address, city, district, uid;

	/** The places whose name holds the keyword, in the list's order; none for an empty keyword. */
	public static synchronized List<Place> find(String keyword) {
		if (all == null) {
			all = new ArrayList<>();
			try {
				for (String line : Files.readAllLines(Paths.get(FILE), StandardCharsets.UTF_8)) {
					if (line.startsWith("#") || line.trim().isEmpty()) continue;
					String[] f = line.split("\t");
					Place p = new Place();
					p.name = f[0];
					p.address = f[1];
					p.city = f[2];
					p.district = f[3];
					p.uid = f[4];
					all.add(p);
				}
			} catch (IOException e) {
				throw new IllegalStateException("place search stand-in: cannot read " + FILE, e);
			}
		}
		List<Place> found = new ArrayList<>();
		if (keyword == null || keyword.trim().isEmpty()) return found;
		for (Place p : all) if (p.name.contains(keyword.trim())) found.add(p);
		return found;
	}
}
