/*
 * Lists the orders the user placed, filtered by five radio-button tabs. The tag field holds the
 * selected tab (1–5) and is sent as "orderType". Each tab change sets tag and calls initData,
 * which replaces the adapter with the new results. Tapping a row opens DingdanDetailsActivity with
 * that order's id. A failed request empties the list.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.MyOrderAdapter;
import com.example.sjkd.ui.DingdanDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	private RadioButton rb5;
	private ListView listview;
	private MyOrderAdapter adapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * This is the current tab number, 1 to 5 for rb1 to rb5. It starts at 1 to match rb1, which
	 * initView checks.
	 */
	public int tag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	public void initData() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserOrderListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// "to" is always sent as "1", whichever tab is selected. Only "orderType" changes.
		acd.putStringValue("to", "1");
		acd.putStringValue("orderType",String.valueOf(tag));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// The list is final so the item-click handler can look up the "id" of the tapped
				// position.
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				adapter = new MyOrderAdapter(list, MyOrderActivity.this);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyOrderActivity.this,
								DingdanDetailsActivity.class);
						intent.putExtra("id", list.get(position)
								.getStringValue("id"));
						// The "101" flag is added only on the first tab. For example, after
						// choosing rb3, tag is 3 and the intent carries only "id".
						if(tag==1){
							intent.putExtra("flag", "101");
						}
						startActivity(intent);
					}
				});
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// Clearing the adapter on error keeps the previous tab's orders from showing under
				// the newly selected tab.
				listview.setAdapter(null);
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		rg = getView(R.id.rg);
		rb1 = getView(R.id.rb1);
		rb2 = getView(R.id.rb2);
		rb3 = getView(R.id.rb3);
		rb4 = getView(R.id.rb4);
		rb5 = getView(R.id.rb5);
		// rb1 is checked before the change listener is registered, so this does not fire a
		// request. The first load comes from initData in onCreate, with tag still 1.
		rb1.setChecked(true);
		listview = getView(R.id.my_order_list);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The listener tests each button's checked state rather than checkedId. If no
				// button is checked, tag keeps its value and nothing is reloaded.
				if (rb1.isChecked()) {
					tag = 1;
					initData();
				} else if (rb2.isChecked()) {
					tag = 2;
					initData();
				} else if (rb3.isChecked()) {
					tag = 3;
					initData();
				} else if (rb4.isChecked()) {
					tag = 4;
					initData();
				} else if (rb5.isChecked()) {
					tag = 5;
					initData();
				}
			}
		});
	}

	private void initTitle() {
		setBack();
		showTitle("我发的订单");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_my_order;
	}

}
