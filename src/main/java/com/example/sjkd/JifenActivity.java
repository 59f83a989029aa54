/*
 * Loads the user's points record from the server and shows the total and its history list. The
 * request is a key-value bundle holding the endpoint, the user id and ticket from App.acd, and
 * page "1", so only the first page is requested. The IServiceLogic callbacks handle the reply: on
 * success the progress HUD is dismissed, the "integral" value is shown and "integralList" is bound
 * through JifenAdapter. On error the server's "message" is shown. The views must be looked up in
 * onCreate before initData runs, because the callbacks write to them.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.adapter.JifenAdapter;

import java.util.ArrayList;
import java.util.List;

public class JifenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		listview = getView(R.id.listview);
		jifen = getView(R.id.jifen);
		initData();
	}

	private TextView jifen;
	private ListView listview;
	private List<AbstractCommonData> list=new ArrayList<AbstractCommonData>();

	private void initData() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserIntegralInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				jifen.setText(acd.getDataValue("data").getStringValue("integral"));
				// The field is replaced by the list from the response, so the adapter is always
				// built from the latest reply.
				list = acd.getDataValue("data").getArrayValue("integralList");
				listview.setAdapter(new JifenAdapter(list, JifenActivity.this));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});

		// Setting the callback under "iservice" before this call matters, because the controller
		// takes its handlers from the same bundle it sends.
		ServiceController.addService(acd, this);

	}

	private void initTitle() {
		setBack();
		showTitle("代金券");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_jifen;
	}

}
