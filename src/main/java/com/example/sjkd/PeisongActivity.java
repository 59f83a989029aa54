/*
 * Shows a list of vehicle entries fetched from the server's getVehicleListInfo endpoint. onCreate
 * sets up the back button and title and finds the ListView, then initData queues a single request
 * through ServiceController. The progress overlay shown before the request is dismissed in
 * whichever callback runs, and on success the "data" array is wrapped in a PeisongAdapter and
 * bound to the list.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.adapter.PeisongAdapter;

import java.util.List;

/**
 * @ClassName: PeisongActivity
 * @Description: 配送方式
 * 
 */
public class PeisongActivity extends BaseActivity {

	private PeisongAdapter adapter;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("配送方式");
		listview = getView(R.id.listview);
		initData();
	}

	/**
	 * 
	 * @Title: initData
	 * @Description: 车型列表
	 */
	private void initData() {
		mSVProgressHUD.showWithStatus("加载中...");
		// The request is described by this map alone: the "url" key names the endpoint and the
		// "iservice" key carries the callbacks for the reply.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				adapter = new PeisongAdapter(list, PeisongActivity.this);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}
				});
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_peisong;
	}
}
