// Stand-in for the AMap search SDK's Inputtips (client of the cloud service): the places of the query's city whose
// name or district+address holds the typed text (a leading city name is dropped), answered on the main looper, code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Pois;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) { this.query = query; }

	public void setInputtipsListener(InputtipsListener l) { listener = l; }

	public void requestInputtipsAsyn() {
		String k = query.keyword, c = query.city;
		if (!c.isEmpty() && k.startsWith(c)) k = k.substring(c.length()).trim();
		final List<Tip> tips = new ArrayList<Tip>();
		for (String[] r : Pois.ROWS)
			if (!k.isEmpty() && Pois.inCity(r, c) && (r[0].contains(k) || (r[6] + r[1]).contains(k)))
				tips.add(new Tip(r[0], r[1], (r[4].equals(r[5]) ? "" : r[4]) + r[5] + r[6], Pois.point(r)));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onGetInputtips(tips, 1000);
		});
	}
}
