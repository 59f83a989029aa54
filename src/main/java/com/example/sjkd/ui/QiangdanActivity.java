/*
 * Shows the list of orders open for grabbing near the user and keeps the device position current
 * for that query. A location client started in initView writes each successful fix into App.lat
 * and App.lng. initData sends those coordinates, plus an optional area id, to the order-list
 * endpoint. It rebuilds the list from the reply, and tapping a row opens that order's details. The
 * list is requested in onCreate and again on each resume.
 */
package com.example.sjkd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.QiangdanAdapter;

import java.util.List;

public class QiangdanActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener{
	private ListView listView;
	private QiangdanAdapter adapter;
	private TextView tishi_TextView;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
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
		initData();
	}


	private void initData() {
		// Before the first location fix both coordinates are sent as "0".
		if(App.lat==null){
			App.lat="0";
			App.lng="0";
		}
		tishi_TextView.setVisibility(View.INVISIBLE);
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/index/getOrderListInfo");
		// Only the first page is ever requested.
		acd.putStringValue("page", "1");
		acd.putStringValue("lat", App.lat);
		acd.putStringValue("lng", App.lng);
		// The area filter is added only when an area id has been chosen; otherwise the server gets
		// no area_id.
		if(!TextUtils.isEmpty(App.fa_id3)){
			acd.putStringValue("area_id", App.fa_id3);
			Log.v("TAG", "已经获取到ID");
		}
		
		acd.putObjectValue("iservice", new IServiceLogic(){

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {		
				System.out.println("-----qiangdan"+acd);
				mSVProgressHUD.dismiss();
				// A new adapter is built per reply, so the list shows exactly the latest result.
				final List<AbstractCommonData> list=acd.getArrayValue("data");
				adapter=new QiangdanAdapter(list,QiangdanActivity.this);
				listView.setAdapter(adapter);
				// An empty result shows the hint text in place of rows.
				if(list.size()==0){
					tishi_TextView.setVisibility(View.VISIBLE);
				}else{
					tishi_TextView.setVisibility(View.INVISIBLE);
				}

				// The click handler reads from the same list the adapter shows, so positions match
				// rows. Flag "1" is passed to the details screen along with the order id.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					Intent intent=new Intent(QiangdanActivity.this, DingdanDetailsActivity.class);
					intent.putExtra("id", list.get(position).getStringValue("id"));
					intent.putExtra("flag", "1");
					startActivity(intent);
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
	
	
	private void initView() {
		tishi_TextView=getView(R.id.tishi_TextView);
		tishi_TextView.setVisibility(View.INVISIBLE);
		listView=getView(R.id.listview);
		// The application context keeps the location client from holding onto this activity.
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位监听
		mLocationClient.setLocationListener(this);
		//设置定位模式为高精度模式
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		// Continuous updates at 5*60*1000 = 300000 ms, that is one every five minutes, with mock
		// locations rejected.
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(5*60*1000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
		
	}
	private void initTitle() {
		setLeftImage(R.drawable.user, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MyActivity.class);
			}
		});
		showTitle("抢单");
	}
	@Override
	public int setLayout() {
		return R.layout.activity_qiangdan;
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updates stop only when the activity is destroyed, so they go on while it sits in the
		// background.
		mLocationClient.stopLocation();
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
            // Only an error code of 0 updates the stored coordinates. A new fix does not reload
            // the list; the next initData call picks it up.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
            	App.lat=String.valueOf(amapLocation.getLatitude());
            	App.lng=String.valueOf(amapLocation.getLongitude());
            }
        }
		
	}
}
