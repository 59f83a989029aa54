/*
 * Shows the signed-in user's coupons from the getUserCouponInfo request (page 1). When started
 * with the extra "use" set to "use", it also lets the user tick coupons and return them. showRight
 * creates arrayList, and a non-null arrayList is what turns selection on: the adapter shows
 * checkboxes, and row taps add or remove coupon ids and change quanMoney. The "完成" button returns
 * the selected ids joined by commas, plus the summed amount, under result code 1. The back key
 * returns code 11 with no data.
 */
package com.example.sjkd.ui.my.byduan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiFenActivityV2 extends BaseActivity {

	private ListView listView;

	/**
	 * Null means browse-only mode. Otherwise it holds the ids of the ticked coupons in the order
	 * they were tapped.
	 */
	private ArrayList<String> arrayList = null;
	/**
	 * Running total of the denominations of the ticked coupons. Each tap adds or subtracts one
	 * value, so it follows arrayList.
	 */
	private float quanMoney = 0.00f;

	@Override
	public void onBackPressed() {
		// Result code 11 carries no intent, unlike code 1 from the "完成" button.
		setResult(11);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		showTitle("优惠券");
		// This runs before showRight, so arrayList is still null here and the overridden setBack
		// takes its base-class branch.
		setBack();
		// Selection mode is enabled only by the exact string "use"; a missing extra leaves the
		// list read-only.
		if (getIntent().getStringExtra("use") != null && getIntent().getStringExtra("use").equals("use")) {
			showRight();
		}
		initView();
		initData();
	}

	private void showRight() {
		arrayList = new ArrayList<String>();
		setRightText("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the selected ids, e.g. "3" and "7" give "3,7". No selection gives an empty
				// string.
				String stringId = "";
				int i = 0;
				for (String arg : arrayList) {
					stringId += arg;
					// Adds the separator after every element except the last, so there is no
					// trailing comma.
					if (i != arrayList.size()-1) {
						stringId += ",";
					}
					i++;
				}

				Intent intent = new Intent();
				// The total is sent as the float's string form, e.g. 5 + 10 gives "15.0".
				intent.putExtra("money", String.valueOf(quanMoney));
				intent.putExtra("id", stringId);
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * Binds each coupon map to a youhuiquan_item row, inflating a row only when no recycled view
	 * is passed in.
	 */
	class MySimpleAdapter extends BaseAdapter {
		private List<Map<String, String>> datas = null;

		private Context context = null;

		public MySimpleAdapter(List<Map<String, String>> datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.youhuiquan_item, null);
			}

			// Every field is set on every call, so a recycled row never keeps text from another
			// coupon.
			TextView title = convertView.findViewById(R.id.title);
			title.setText(datas.get(position).get("title"));
			TextView money = convertView.findViewById(R.id.money);
			money.setText(datas.get(position).get("money"));
			TextView number = convertView.findViewById(R.id.number);
			number.setText(datas.get(position).get("number"));
			TextView date_start = convertView.findViewById(R.id.date_start);
			date_start.setText(datas.get(position).get("date_start"));
			TextView date_end = convertView.findViewById(R.id.date_end);
			date_end.setText(datas.get(position).get("date_end"));

			CheckBox box = convertView.findViewById(R.id.check_btn);
			// In browse mode the checkbox is hidden. Otherwise its state is rebuilt from
			// arrayList, so a recycled row shows the tick for its own coupon id.
			if (arrayList == null) {
				box.setVisibility(View.GONE);
			} else {
				box.setChecked(arrayList.contains(datas.get(position).get("id")));
			}
			return convertView;
		}

	}

	private void initView() {
		listView = getView(R.id.listView);

	}

	/**
	 * Sends the request for page 1 with the user id and ticket from App.acd. ServiceController
	 * calls back into iservice with the response.
	 */
	private void initData() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserCouponInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");

		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Declared final so the click listener can read the raw entry by position. It
				// lines up with datas because both are built in the same order.
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
				for (AbstractCommonData arg : list) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", "优惠券");
					map.put("id", arg.getStringValue("id"));
					// The amount is shown with ".00" appended, e.g. "5" shows as "5.00".
					map.put("money", arg.getStringValue("denomination") + ".00");
					map.put("number", "剩余" + arg.getStringValue("num") + "张");
					map.put("date_start", timedate(arg.getStringValue("start_time")));
					map.put("date_end", timedate(arg.getStringValue("end_time")));
					datas.add(map);
				}
				MySimpleAdapter simpleAdapter = new MySimpleAdapter(datas, JiFenActivityV2.this);
				listView.setAdapter(simpleAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (arrayList != null) {
							// Toggles the clicked row's checkbox directly. Later getView calls
							// recompute it from arrayList.
							CheckBox checkBox = view.findViewById(R.id.check_btn);

							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								// ArrayList.remove(Object) removes the first matching id.
								arrayList.remove(list.get(position).getStringValue("id"));
								// Float.valueOf throws NumberFormatException if denomination is
								// not numeric.
								quanMoney -= Float.valueOf(list.get(position).getStringValue("denomination"));
							} else {
								checkBox.setChecked(true);
								arrayList.add(list.get(position).getStringValue("id"));
								quanMoney += Float.valueOf(list.get(position).getStringValue("denomination"));

							}
						}

					}
				});

				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// Errors are ignored, so the list stays empty.
				return null;
			}
		});
		ServiceController.addService(acd, this);

	}

	@Override
	public void setBack() {
		// In selection mode the left arrow is rebuilt by hand, and tapping it only sets result
		// code 10.
		if (arrayList == null) {
			super.setBack();
		} else {
			title.imageView_left.setVisibility(View.VISIBLE);
			title.imageView_left.setImageResource(R.drawable.left);
			title.imageView_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(10);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ji_fen_activity_v2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_ji_fen_activity_v2;
	}

	// 日期转换
	public static String timedate(String time) {

		// Treats time as whole seconds since the epoch and formats it in the device's default time
		// zone. For example, "86400" becomes 86400000 ms, which is 1970-01-02 in UTC.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
		// Integer.parseInt throws on a non-numeric or null value, and on values above 2147483647.
		int i = Integer.parseInt(time);
		// Multiplying by 1000L makes the arithmetic long, so the millisecond value does not
		// overflow int.
		String times = sdr.format(new Date(i * 1000L));
		return times;

	}

}
