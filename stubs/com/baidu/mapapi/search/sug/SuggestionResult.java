// Stand-in for the Baidu Map SDK's place-suggestion search result: the suggestions' fields as the
// app reads them.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

	List<SuggestionInfo> suggestions;

	/** The suggestions, best first; empty when nothing matched. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}
}
