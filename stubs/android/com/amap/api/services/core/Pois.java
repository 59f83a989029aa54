// Stand-in for the AMap cloud search's data (used by Inputtips and PoiSearch): the places in pois.txt beside this
// file, one a line: name,address,lat,lng,province,city,district,type.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Pois {
	public static final List<String[]> ROWS = new ArrayList<String[]>();

	static {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(Pois.class.getResourceAsStream("pois.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;)
				if (!line.trim().isEmpty()) ROWS.add(line.split(","));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static LatLonPoint point(String[] row) {
		return new LatLonPoint(Double.parseDouble(row[2]), Double.parseDouble(row[3]));
	}

	/** Whether the place lies in the city ("" means any; "太原" matches "太原市"). */
	public static boolean inCity(String[] row, String city) {
		return row[5].startsWith(city) || city.startsWith(row[5]);
	}

	/** Great-circle distance in metres (haversine). */
	public static double metres(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude()), dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
