// Stand-in for the AMap search SDK's PoiSearch (client of the cloud service): the places of the query's types
// (and keyword) within the bound's radius of its centre, nearest first, one page, on the main looper, code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Pois;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword, types;
		int pageSize = 20, pageNum;

		public Query(String keyword, String types) {
			this.keyword = keyword == null ? "" : keyword;
			this.types = types == null ? "" : types;
		}

		public void setPageSize(int n) { pageSize = n; }

		public void setPageNum(int n) { pageNum = n; }
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) { this.query = query; }

	public void setOnPoiSearchListener(OnPoiSearchListener l) { listener = l; }

	public void setBound(SearchBound b) { bound = b; }

	/**
	 * Always answers code 1000 (success), built from the local rows with no network call; the SDK
	 * queries its cloud service and can report error codes.
	 */
	public void searchPOIAsyn() {
		final Query q = query;
		List<Object[]> hits = new ArrayList<Object[]>();
		for (String[] r : Pois.ROWS) {
			LatLonPoint p = Pois.point(r);
			double d = bound == null ? 0 : Pois.metres(bound.center, p);
			if ((bound == null || d <= bound.radius) && (q.types.isEmpty() || ("|" + q.types + "|").contains("|" + r[7] + "|"))
					&& (q.keyword.isEmpty() || r[0].contains(q.keyword) || r[1].contains(q.keyword)))
				hits.add(new Object[] { d, new PoiItem(p, r[0], r[1]) });
		}
		hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = q.pageNum * q.pageSize; i < hits.size() && page.size() < q.pageSize; i++)
			page.add((PoiItem) hits.get(i)[1]);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onPoiSearched(new PoiResult(q, page), 1000);
		});
	}
}
