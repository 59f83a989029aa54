/*
 * Account page: it fetches the balance and a list of account records from getUserAccountInfo and
 * shows them in a TextView and a ListView. The request is sent from onCreate and again on each
 * onResume, so the figures reload when the user comes back from another page. The withdraw button
 * passes the balance text currently shown to TixianActivity as "money", and the recharge button
 * opens ChongzhiActivity.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.ZhanghuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户页面
 */
public class ZhanghuActivity extends BaseActivity implements View.OnClickListener {
	private ZhanghuAdapter adapter;
	private List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
	private ListView listview;
	private TextView money;
	private TextView yuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the page returns to the foreground, e.g. after TixianActivity or
		// ChongzhiActivity closes.
		initData();
	}

	private void initData() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserAccountInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// Only page "1" of the account records is requested.
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Reads "money" and "accountList" from the response's "data" object.
				money.setText(acd.getDataValue("data").getStringValue("money"));
				List<AbstractCommonData> list = acd.getDataValue("data")
						.getArrayValue("accountList");
				// The unit label is made visible only after a successful load.
				yuan.setVisibility(View.VISIBLE);
				// A new adapter is built for each response, replacing the previous list contents.
				adapter = new ZhanghuAdapter(list, ZhanghuActivity.this);
				listview.setAdapter(adapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// On error only the server message is shown; the balance and list keep their
				// previous contents.
				mSVProgressHUD.showErrorWithStatus(acd
						.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		Button btn1 = getView(R.id.btn_tixian);
		btn1.setOnClickListener(this);
		Button btn2 = getView(R.id.btn_chongzhi);
		btn2.setOnClickListener(this);
		listview = getView(R.id.listview);
		money = getView(R.id.money);
		yuan = getView(R.id.yuan);
	}

	private void initTitle() {
		setBack();
		showTitle("我的账户");

	}

	@Override
	public int setLayout() {
		return R.layout.activity_zhanghu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian:
			Intent intent = new Intent(this, TixianActivity.class);
			// Passes the text currently shown, which before the first response is the layout's
			// default text.
			intent.putExtra("money", money.getText().toString());
			startActivity(intent);
			break;
		case R.id.btn_chongzhi:
			startActivity(ChongzhiActivity.class);
			break;
		default:
			break;
		}

	}
}
