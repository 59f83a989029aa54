/*
 * Fetches page 1 of the user's comment list from the server, using the id and ticket from App.acd.
 * It shows the list through a PinglunAdapter, or shows the server's error message if the request
 * fails. onCreate binds the ListView in initView before initData runs, because the success
 * callback sets its adapter.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.PinglunAdapter;

import java.util.List;

public class PingjiaActivity extends BaseActivity {

	private ListView listView;
	private PinglunAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		// The indicator shown here is dismissed in both callbacks, so it clears whether the
		// request succeeds or fails.
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserCommentListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// The "data" array of the response becomes the adapter's rows. This screen sets no
				// click or long-click handling on them.
				List<AbstractCommonData> list = acd.getArrayValue("data");
				adapter = new PinglunAdapter(list, PingjiaActivity.this);
				listView.setAdapter(adapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd
						.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		listView = getView(R.id.listView);
	}

	private void initTitle() {
		setBack();
		showTitle("我的评价");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_pingjia;
	}

}
