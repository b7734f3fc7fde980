/* Stand-in for the Baidu Map SDK's MKSuggestionInfo (not the real SDK): one suggested keyword. */
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String city;
	public String district;
	public String key;
}
