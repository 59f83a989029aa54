/*
 * Lets the user choose a delivery address on a map and hands the result back through static fields
 * on App before finishing. A typed address is sent as an input-tips query, and picking a tip moves
 * the camera. Each time the camera settles, a POI search runs around the map centre and its hits
 * fill the list. A region picker changes the city and geocodes it. The lat, log and addressString
 * fields are shared by all of these paths. The canSerch and canSerchPoi flags each let one
 * programmatic text or camera change pass without starting a new search, and located stops a late
 * geocode from overriding a location fix.
 */
package com.example.sjkd;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.sjkd.utils.AMapUtil;
import com.example.sjkd.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 附近地址收货 
 *
 */

public class CopyAddress_1Activity extends BaseActivity implements
		LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;

	private TextView address;
	/**
	 * Goes in front of typed text in every input-tips query and is also passed as the tips city;
	 * it is set from the intent, the app's last location or the region picker.
	 */
	private String cityName = "";// 城市

	private AutoCompleteTextView add1;
	private PopupWindow pop = new PopupWindow();
	private RelativeLayout rl;

	private String districtName = "";// 区域
	/**
	 * Set once a location fix has moved the camera, so the startup geocode in setUpMap will not
	 * move the map back to the region's centre.
	 */
	private boolean located = false;// 定位已移动地图

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * POI信息查询
	 */
	private PoiSearch.Query query = null;// Poi查询条件类
	private PoiSearch mPoiSrarch;

	List<PoiItem> mPoiItem;// poi数据
	private ListView address_copy_list;// listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView fills the region TextView that setUpMap reads for its
		// startup geocode, and the map view must get onCreate before getMap is called.
		setContentView(baseUi.getConvertView());
		mapView = findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);

		initTitle();
		initView();
		initListen();
		setUpMap();
	}

	/**
	 * The confirm button accepts only when both lat and log are non-empty, so the user must have
	 * picked a tip or a list item first.
	 */
	private String addressString = "";
	private String lat = "";
	private String log = "";

	private void initListen() {

		add1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A list click sets canSerch to false before calling setText, so the TextWatcher
				// swallows that one change and re-arms instead of starting a tips query for the
				// title just inserted.
				if (!canSerch) {
					canSerch = true;
					return;
				}
				// The city is put in front of the text, so the query is empty only when both are
				// empty. For example, city "X" plus typed "Y" becomes the query "XY", filtered to
				// city "X".
				String newText = cityName + s.toString().trim();

				if (!AMapUtil.IsEmptyOrNullString(newText)) {
					InputtipsQuery inputquery = new InputtipsQuery(newText,
							cityName);
					Inputtips inputTips = new Inputtips(
							CopyAddress_1Activity.this, inputquery);
					inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {

						@Override
						public void onGetInputtips(final List<Tip> tipList,
								int rCode) {
							// 1000 is the success code for this callback; any other code is passed
							// to ToastUtil as an error.
							if (rCode == 1000) {// 正确返回

								final List<String> listString = new ArrayList<String>();

								final List<LatLonPoint> list_latlog = new ArrayList<LatLonPoint>();

								// 与下拉列表位置一一对应的提示项
								final List<Tip> list_tip = new ArrayList<Tip>();

								// Tips without a point are dropped. The three lists are filled
								// together, so the dropdown position indexes the same tip in each
								// of them.
								for (int i = 0; i < tipList.size(); i++) {

									if (tipList.get(i).getPoint() != null) {
										listString.add(tipList.get(i).getName());
										list_latlog
												.add(tipList.get(i).getPoint());
										list_tip.add(tipList.get(i));
									}

								}

								ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
										getApplicationContext(),
										R.layout.route_inputs, listString);

								add1.setAdapter(aAdapter);
								aAdapter.notifyDataSetChanged();
								// The click listener is replaced on every tips response so that it
								// captures the lists from the latest response.
								add1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										Tip tip = list_tip.get(position);

										addressString = tip.getAddress();

										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

										imm.hideSoftInputFromWindow(
												add1.getWindowToken(), 0); // 强制隐藏键盘

										imm.hideSoftInputFromWindow(address
												.getWindowToken(), 0); // 强制隐藏键盘

										// These two tip names get fixed coordinates for lat, log
										// and the camera instead of the point in the tip; every
										// other tip uses its own point.
										if (list_tip.get(position).getName()
												.equals("南娄镇")) {
											lat = String.valueOf(38.015999);
											log = String.valueOf(113.222421);
											aMap.moveCamera(CameraUpdateFactory
													.changeLatLng(new LatLng(
															38.015999,
															113.222421)));
										} else if (list_tip.get(position)
												.getName().equals("上社镇")) {
											lat = String.valueOf(38.172236);
											log = String.valueOf(113.203043);
											aMap.moveCamera(CameraUpdateFactory
													.changeLatLng(new LatLng(
															38.172236f,
															113.203043f)));
										} else {

											lat = String
													.valueOf(list_latlog.get(
															position)
															.getLatitude());
											log = String
													.valueOf(list_latlog.get(
															position)
															.getLongitude());

											aMap.moveCamera(CameraUpdateFactory
													.changeLatLng(new LatLng(
															list_latlog.get(
																	position)
																	.getLatitude(),
															list_latlog.get(
																	position)
																	.getLongitude())));
										}

									}
								});

							} else {
								ToastUtil.showerror(CopyAddress_1Activity.this,
										rCode);
							}
						}
					});
					inputTips.requestInputtipsAsyn();
				}

			}
		});
	}

	/**
	 * One-shot suppression flags, each reset to true by the handler it suppresses.
	 */
	private boolean canSerch = true;// 搜索

	private boolean canSerchPoi = true;// poi
	/**
	 * listview初始化
	 */
	private void initView() {
		address_copy_list = getView(R.id.address_copy_list);
		address_copy_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		address_copy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mPoiItem must match the list adapter's current data, and onPoiSearched sets both
				// together.
				PoiItem poiItem = mPoiItem.get(position);

				lat = String.valueOf(poiItem.getLatLonPoint().getLatitude());
				log= String.valueOf(poiItem.getLatLonPoint().getLongitude());

				addressString = poiItem.getSnippet();

				canSerch = false;
				// The moveCamera call below fires onCameraChangeFinish, which would start a new
				// POI search and replace the list the user just picked from; this flag skips that
				// one search.
				canSerchPoi = false;
				add1.setText(poiItem.getTitle());
				myPoiItem = poiItem;

				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						poiItem.getLatLonPoint().getLatitude(), poiItem
								.getLatLonPoint().getLongitude())));
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(add1.getWindowToken(), 0); // 强制隐藏键盘

				imm.hideSoftInputFromWindow(address.getWindowToken(), 0); // 强制隐藏键盘

			}
		});

		address = getView(R.id.address);
		add1 = getView(R.id.add1);
		// Region and city from the intent take priority; otherwise the app's last located address
		// is used, if it has one. If neither is present, the region stays empty and confirm is
		// refused until a region is picked.
		String city = getIntent().getStringExtra("city");
		String area = getIntent().getStringExtra("area");
		if (!TextUtils.isEmpty(city)) {
			address.setText(area);
			cityName = city;
		} else if (!TextUtils.isEmpty(App.locationAddress)) {
			address.setText(App.locationPCA);
			cityName = App.locationC;
		}

		setRightText("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getInputStatus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0); // 强制隐藏键盘

					imm.hideSoftInputFromWindow(address.getWindowToken(), 0); // 强制隐藏键盘

				}

				// The checks run in order: a region is needed, then address text, then picked
				// coordinates. The first one that fails shows its message and stops the confirm.
				if (TextUtils.isEmpty(address.getText().toString())) {
					mSVProgressHUD.showInfoWithStatus("请点击箭头选择地区");
					return;
				}

				if (add1.getText().toString().length() == 0) {
					mSVProgressHUD.showInfoWithStatus("请输入地址");
					return;
				}

				if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(log)) {
					App.shou_lat = lat;
					App.shou_lng = log;
					EditText eText = getView(R.id.address1);
					// The stored address is the chosen place name with the free-text detail field
					// appended straight after it, with no separator.
					App.address1 = add1.getText().toString() + eText.getText();
					finish();
					return;
				}else {
					mSVProgressHUD.showInfoWithStatus("点击列表选择地址");
				}
				

			}
		});

		getView(R.id.rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also runs the TextWatcher. If canSerch is true, this issues a
				// tips query for the city name alone.
				add1.setText("");

				if (getInputStatus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0); // 强制隐藏键盘

					imm.hideSoftInputFromWindow(address.getWindowToken(), 0); // 强制隐藏键盘

				}

				initCity(App.json);
				pvOptions.show();

				// The region picker is expected to report its choice through callBack. address()
				// updates the shown district and the city used for tips, and id() stores the three
				// region ids for the recipient.
				callBack = new Callback() {

					@Override
					public void success(String path) {

					}

					@Override
					public void address(String province, String city,
							String district) {
						address.setText(district);
						cityName = city;
						districtName = district;

						// 地址解析走网络，放在子线程
						final Geocoder geocoder = new Geocoder(
								getApplicationContext(), Locale.CHINA);
						final String name = province + city + district;
						// getFromLocationName does network I/O and blocks, so it runs on a
						// separate thread. The camera move is posted back with runOnUiThread,
						// because map calls belong on the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Address> addresses = new ArrayList<Address>();
								try {
									addresses = geocoder.getFromLocationName(name, 1);
								} catch (IOException e) {
									e.printStackTrace();
								}

								// An IOException leaves the list empty, so a failed lookup simply
								// leaves the camera where it is.
								if (addresses.size() > 0) {

									final Address adInfo = addresses.get(0);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											aMap.moveCamera(CameraUpdateFactory
													.changeLatLng(new LatLng(adInfo
															.getLatitude(), adInfo
															.getLongitude())));
										}
									});
								}
							}
						}).start();
					}

					@Override
					public void id(String id1, String id2, String id3) {
						App.shou_id1 = id1;
						App.shou_id2 = id2;
						App.shou_id3 = id3;

					}
				};

			}
		});

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Zooms to four levels below the map's maximum.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));

		// 地址解析走网络，放在子线程；定位先到时不再移动地图
		final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.CHINA);
		// The area text is read on the UI thread before the worker starts, which is why initView
		// must already have filled it.
		final String area = address.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = new ArrayList<Address>();
				try {
					addresses = geocoder.getFromLocationName(area, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (addresses.size() > 0) {

					final Address adInfo = addresses.get(0);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The check runs at post time, so if the location fix arrived first it
							// wins, whichever finished its network work first.
							if (!located)
								aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(adInfo
										.getLatitude(), adInfo.getLongitude())));
						}
					});
				}
			}
		}).start();

		mUiSettings = aMap.getUiSettings();

		mUiSettings.setCompassEnabled(true);
		aMap.setOnCameraChangeListener(this);

		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(60000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_copy_address;
	}

	private void initTitle() {
		setBack();
		showTitle("收件地址");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Location was started in setUpMap, so it is stopped here alongside the map's own
		// teardown.
		mLocationClient.stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 means a successful fix; failed fixes are ignored and leave the map on
			// the geocoded region.
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
				amapLocation.getLatitude();// 获取纬度
				amapLocation.getLongitude();// 获取经度
				amapLocation.getAccuracy();// 获取精度信息
				Log.v("TAG", "----" + amapLocation.getLatitude() + " "
						+ amapLocation.getLongitude());
				
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
				located = true;

			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		// Skips exactly one camera-settle after a list click, so the list the user chose from
		// stays on screen.
		if (!canSerchPoi) {
			canSerchPoi = true;
			return;
		}

		// The centre pixel of the map view is projected to coordinates; the POI search is centred
		// on that point.
		LatLng target = aMap.getProjection().fromScreenLocation(
				new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
		Log.v("TAG", target.latitude + " " + target.longitude);

		// The query is built once and reused. Each later search only moves the 1000 m circular
		// bound, always asking for page 0 with 20 results.
		if (query == null) {

			// 构造PoiSearch.Query对象，并设置poi搜索条件，
			query = new PoiSearch.Query(
					"",
					"汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");
			query.setPageSize(20);// 每页搜索多少条数据
			query.setPageNum(0);// 查询第一页数据

			// 确定查询的方式：本地范围搜索（中心点+半径）
			mPoiSrarch = new PoiSearch(this, query);// 回调实例
			mPoiSrarch.setOnPoiSearchListener(this);// 设置回调监听
		}

		mPoiSrarch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
				target.latitude, target.longitude), 1000 /* 搜索半径，单位是米 */));// 中心点和范围
		mPoiSrarch.searchPOIAsyn();// 异步搜索

	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 1000) {// 返回成功
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Only results for the activity's own query object are shown, and the adapter and
				// mPoiItem are updated together so click positions stay aligned.
				if (result.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> results = result.getPois();
					address_copy_list.setAdapter(setAdapter(results));

					mPoiItem = results;
				}
			}
		}
	}

	private PoiItem myPoiItem;

	/**
	 * 数据配对
	 * 
	 * @param result
	 */
	public SimpleAdapter setAdapter(List<PoiItem> result) {
		// Each POI becomes a map whose "title" and "snippet" keys are bound in order to the row's
		// title and snippet views.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (PoiItem poiItem : result) {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			hashMap.put("title", poiItem.getTitle());
			hashMap.put("snippet", poiItem.getSnippet());

			data.add(hashMap);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				CopyAddress_1Activity.this, data,
				R.layout.address_poi_item, new String[] { "title", "snippet" },
				new int[] { R.id.poi_item_title, R.id.poi_item_snippet });

		return simpleAdapter;
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Expects msg.obj to be a List of PoiItem and only rebinds the list view; mPoiItem is
			// not changed here.
			List<PoiItem> poiItems = (List<PoiItem>) msg.obj;

			address_copy_list.setAdapter(setAdapter(poiItems));
		};
	};

	private int selectItem = 0;

}
