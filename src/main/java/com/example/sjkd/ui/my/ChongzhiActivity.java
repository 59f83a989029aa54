/*
 * Takes a recharge amount and posts it, with the logged-in user's id and ticket, to the recharge
 * endpoint. The server's message then shows as a success or error box.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 充值
 */
public class ChongzhiActivity extends BaseActivity {
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("充值");
		et = getView(R.id.et);
		getView(R.id.btn_chongzhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initChongzhi();
			}
		});
	}

	private void initChongzhi() {
		String amount = et.getText().toString().trim();
		// Only emptiness is checked, and the amount is sent as the typed text.
		if (TextUtils.isEmpty(amount)) {
			mSVProgressHUD.showInfoWithStatus("请输入充值金额");
			return;
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserRechargeInfo");
		// App.acd is filled by a successful login and must be non-null when this runs.
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("amount", amount);
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// After dismiss, the success show cancels the pending removal, so its box replaces
				// the spinner in place.
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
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
	public int setLayout() {
		return R.layout.activity_chongzhi;
	}
}
