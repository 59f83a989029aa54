/*
 * Order confirmation screen that shows the order details from the starting intent and posts them
 * to the add-order endpoint when the submit button is tapped. The request holds the user id and
 * ticket from App.acd, every intent extra, and the region ids and coordinates kept in App fields,
 * with an IServiceLogic attached for ServiceController. On success it sets App.ok and returns to
 * MainActivity; on error it shows the server's message. App.tijiaoOrderActivity points at this
 * instance until onDestroy.
 */
package com.example.sjkd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.ui.MainActivity;

/**
 * 确认订单
 */
public class TijiaoOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		App.tijiaoOrderActivity = this;
		setBack();
		showTitle("确认订单");
		Intent in = getIntent();
		((TextView) getView(R.id.ji_address)).setText("寄件：" + in.getStringExtra("ji_address")
				+ "\n" + in.getStringExtra("name") + "  " + in.getStringExtra("phone"));
		((TextView) getView(R.id.shou_address)).setText("收件：" + in.getStringExtra("shou_address")
				+ "\n" + in.getStringExtra("name1") + "  " + in.getStringExtra("phone1"));
		((TextView) getView(R.id.type)).setText("物品：" + in.getStringExtra("type") + "  重量："
				+ in.getStringExtra("num") + "公斤  距离：" + in.getStringExtra("meter"));
		((TextView) getView(R.id.time)).setText("取件时间：" + in.getStringExtra("time"));
		((TextView) getView(R.id.price)).setText(in.getStringExtra("price"));
		getView(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTijiao();
			}
		});
	}

	private void initTijiao() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/addUserOrderInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// 上一页传来的订单信息原样提交
		for (String key : getIntent().getExtras().keySet()) {
			acd.putStringValue(key, getIntent().getStringExtra(key));
		}
		// The App region and coordinate fields are written last, so they override any extra with
		// the same key.
		acd.putStringValue("fa_id1", App.fa_id1);
		acd.putStringValue("fa_id2", App.fa_id2);
		acd.putStringValue("fa_id3", App.fa_id3);
		acd.putStringValue("shou_id1", App.shou_id1);
		acd.putStringValue("shou_id2", App.shou_id2);
		acd.putStringValue("shou_id3", App.shou_id3);
		acd.putStringValue("fa_lat", App.fa_lat);
		acd.putStringValue("fa_lng", App.fa_lng);
		acd.putStringValue("shou_lat", App.shou_lat);
		acd.putStringValue("shou_lng", App.shou_lng);
		acd.putStringValue("area_id", App.areaId);
		// The callback travels inside the request data under the "iservice" key.
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				App.ok = true;
				Intent intent = new Intent(TijiaoOrderActivity.this, MainActivity.class);
				intent.putExtra("tijiao", "tijiao");
				// CLEAR_TOP removes the screens above an existing MainActivity, so the order flow
				// leaves the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.tijiaoOrderActivity = null;
	}

	@Override
	public int setLayout() {
		return R.layout.activity_tijiao_order;
	}
}
