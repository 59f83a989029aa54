// Stand-in for the AMap search SDK's InputtipsQuery: typed text and the city to look in.
package com.amap.api.services.help;

public class InputtipsQuery {
	final String keyword, city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword == null ? "" : keyword.trim();
		this.city = city == null ? "" : city;
	}
}
