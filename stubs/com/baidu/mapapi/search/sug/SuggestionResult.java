// Stand-in for the Baidu Map SDK's place-suggestion search result: one suggestion's fields as the
// app reads them.
package com.baidu.mapapi.search.sug;

public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}
}
