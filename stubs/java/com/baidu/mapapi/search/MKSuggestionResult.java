/* Stand-in for the Baidu Map SDK's MKSuggestionResult (not the real SDK): the code only reads it in a listener; no search here makes one. */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	private final ArrayList<MKSuggestionInfo> suggestions = new ArrayList<MKSuggestionInfo>();

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
