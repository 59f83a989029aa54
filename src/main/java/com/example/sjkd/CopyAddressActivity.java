/*
 * Lets the user pick a sender address on a map, moving the map to a geocoded region or a one-shot
 * location fix. Each time the camera stops, a POI search around the screen centre refills a list,
 * and typing in add1 fetches input tips for a dropdown. Picking a list row or a tip sets lat, log
 * and addressString and moves the camera. The right title button checks the fields, writes the
 * coordinates and the joined address into App statics, and finishes. canSerch and canSerchPoi each
 * skip exactly one following callback, the text-change tips search and the camera-stop POI search,
 * so a row pick's own setText and camera move start no new search.
 */
package com.example.sjkd;

import android.annotation.SuppressLint;
import android.content.Context;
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
 * Of the listener methods below, only onLocationChanged, onCameraChangeFinish and onPoiSearched
 * have bodies that act.
 */
public class CopyAddressActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Created once, together with query, on the first camera stop that is not skipped, and reused
	 * for every later search.
	 */
	private PoiSearch mPoiSrarch;
	private ListView address_copy_list;
	private TextView address;

	/**
	 * Prefixed to the typed text and passed as the city for input-tips queries; set from the
	 * intent, App or the region picker.
	 */
	private String cityName = "";
	private PopupWindow pop = new PopupWindow();
	private AutoCompleteTextView add1;
	private String districtName = "";

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	private PoiSearch.Query query = null;

	/**
	 * Rows of address_copy_list by position; replaced only in onPoiSearched, right after the
	 * adapter built from the same list.
	 */
	List<PoiItem> mPoiItem;

	/**
	 * lat and log stay empty until a list row or a tip is picked, and the confirm button refuses
	 * to finish while either is empty.
	 */
	private String addressString = "";
	private String lat = "";
	private String log = "";
	PoiItem myPoiItem;

	/**
	 * When false, the next afterTextChanged resets it to true and returns without querying, so one
	 * programmatic text change is ignored.
	 */
	private boolean canSerch = true;
	/**
	 * When false, the next onCameraChangeFinish resets it to true and skips the POI search, so one
	 * programmatic camera move is ignored.
	 */
	private boolean canSerchPoi = true;
	/**
	 * Set once a location fix has moved the camera, so a slower area geocode result no longer
	 * moves it.
	 */
	private boolean located = false;
	private int selectItem = 0;

	// 收到POI列表后刷新列表
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must hold a List<PoiItem>; any other type fails this cast with
			// ClassCastException.
			List<PoiItem> poiItems = (List<PoiItem>) msg.obj;
			address_copy_list.setAdapter(setAdapter(poiItems));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		mapView = findViewById(R.id.map);
		// The MapView must receive onCreate before setUpMap calls getMap; initView runs before
		// setUpMap because setUpMap geocodes the address text that initView sets.
		mapView.onCreate(savedInstanceState);
		initTitle();
		initView();
		initListen();
		setUpMap();
	}

	private void initView() {
		address_copy_list = getView(R.id.address_copy_list);
		address_copy_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选模式
		address_copy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mPoiItem, which matches the adapter because both were set from
				// the same result list.
				PoiItem item = mPoiItem.get(position);
				lat = item.getLatLonPoint().getLatitude() + "";
				log = item.getLatLonPoint().getLongitude() + "";
				addressString = item.getSnippet();
				// Both flags are cleared so that the setText and moveCamera below trigger neither
				// a tips query nor a new POI search.
				canSerch = false;
				canSerchPoi = false;
				add1.setText(item.getTitle());
				myPoiItem = item;

				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						item.getLatLonPoint().getLatitude(), item
								.getLatLonPoint().getLongitude())));

				// Hides the keyboard for both fields, since either may own the focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(add1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(address.getWindowToken(), 0);

			}
		});
		address = getView(R.id.address);
		add1 = getView(R.id.add1);

		// A city passed in the intent takes priority over the app's last located city. cityName
		// becomes the city for input-tips queries.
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
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
				}

				// Checks run in order: region label, then add1 text, then coordinates; only when
				// all pass are the App fields written.
				if (TextUtils.isEmpty(address.getText().toString())) {
					mSVProgressHUD.showInfoWithStatus("请点击箭头选择地区");
				} else if (add1.getText().toString().length() == 0) {
					mSVProgressHUD.showInfoWithStatus("请输入地址");
				} else {
					if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(log)) {
						mSVProgressHUD.showInfoWithStatus("点击列表选择地址");
					} else {
						App.fa_lat = lat;
						App.fa_lng = log;
						EditText address1 = getView(R.id.address1);
						// The two parts are joined with no separator, e.g. "Block A" and "Room 3"
						// give "Block ARoom 3".
						App.address = add1.getText().toString()
								+ address1.getText();
						CopyAddressActivity.this.finish();
					}
				}
			}
		});
		getView(R.id.img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing add1 runs the text watcher; with a non-empty cityName the query text is
				// just the city, so tips are still requested.
				add1.setText("");
				if (getInputStatus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
				}
				initCity(App.json);
				pvOptions.show();
				callBack = new Callback() {
					@Override
					public void success(String path) {
					}

					@Override
					public void address(String province, String city, String district) {
						// The label shows the district, while cityName takes the city for later
						// tips queries.
						address.setText(district);
						cityName = city;
						districtName = district;
						// The chosen province, city and district are joined and geocoded to at
						// most one result, off the main thread since the lookup goes over the
						// network. On IOException the list stays empty and the camera stays where
						// it is.
						final Geocoder geoCoder = new Geocoder(getApplicationContext(),
								Locale.CHINA);
						// Province P, city C and district D are joined with no separator into
						// "PCD" as the geocoder query.
						final String name = province + city + district;
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Address> addressList = new ArrayList<Address>();
								try {
									addressList = geoCoder.getFromLocationName(name, 1);
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (addressList.size() > 0) {
									final Address addressMessage = addressList.get(0);
									// The camera move is posted to the UI thread because the map
									// is touched from there.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											aMap.moveCamera(CameraUpdateFactory
													.changeLatLng(new LatLng(addressMessage
															.getLatitude(), addressMessage
															.getLongitude())));
										}
									});
								}
							}
						}).start();
					}

					@Override
					public void id(String id1, String id2, String id3) {
						// The three ids go into App statics at once, before and regardless of the
						// confirm button.
						App.fa_id1 = id1;
						App.fa_id2 = id2;
						App.fa_id3 = id3;
					}

				};
			}
		});
	}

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
				// False here means add1's text was set by a list-row pick; this one event is
				// consumed and searching resumes afterwards.
				if (!canSerch) {
					canSerch = true;
					return;
				}

				// The city in cityName is prefixed to the text and also passed as the query city. This
				// returns early only when both cityName and the trimmed text are empty.
				String newText = cityName + s.toString().trim();
				if (AMapUtil.IsEmptyOrNullString(newText)) {
					return;
				}
				// The query uses the prefixed text as keyword and cityName as city, e.g. cityName
				// "C" with typed " abc " gives keyword "Cabc".
				InputtipsQuery inputquery = new InputtipsQuery(newText, cityName);
				Inputtips inputTips = new Inputtips(CopyAddressActivity.this,
						inputquery);
				inputTips
						.setInputtipsListener(new Inputtips.InputtipsListener() {

							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								// Any code other than 1000 is handed to ToastUtil.showerror, and
								// the dropdown keeps its previous adapter.
								if (rCode == 1000) {
									List<String> listString = new ArrayList<String>();
									List<LatLonPoint> list_latlog = new ArrayList<LatLonPoint>();
									// 与下拉列表一一对应的提示项
									List<Tip> list_tip = new ArrayList<Tip>();
									for (int i = 0; i < tipList.size(); i++) {

										// Tips without a point are dropped from all three lists
										// together, so a dropdown position indexes each list; tips
										// A, B(no point), C give rows A, C and position 1 maps to
										// C.
										if (tipList.get(i).getPoint() != null) {
											listString.add(tipList.get(i)
													.getName());
											list_latlog.add(tipList.get(i)
													.getPoint());
											list_tip.add(tipList.get(i));
										}
									}
									ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
											getApplicationContext(),
											R.layout.route_inputs, listString);
									// Each response replaces both the adapter and the item
									// listener, so a click always uses the lists of the latest
									// response.
									add1.setAdapter(aAdapter);
									aAdapter.notifyDataSetChanged();
									add1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											Tip tip = list_tip.get(position);
											addressString = tip.getAddress();
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													add1.getWindowToken(), 0);
											imm.hideSoftInputFromWindow(
													address.getWindowToken(),
													0);

											// Two tip names are matched exactly and given fixed
											// coordinates instead of the tip's own point.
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
												// Otherwise the tip's own point, kept at the same
												// position in list_latlog, gives both the stored
												// strings and the camera target.
												lat = String.valueOf(list_latlog.get(
														position).getLatitude());
												log = String.valueOf(list_latlog.get(
														position).getLongitude());

												aMap.moveCamera(CameraUpdateFactory
														.changeLatLng(new LatLng(
																list_latlog
																		.get(position)
																		.getLatitude(),
																list_latlog
																		.get(position)
																		.getLongitude())));
											}
										}
									});
								} else {
									ToastUtil.showerror(
											CopyAddressActivity.this, rCode);
								}
							}
						});
				inputTips.requestInputtipsAsyn();
			}
		});
	}

	private void setUpMap() {
		// getMap is called only while aMap is null, so repeat calls keep the same map object.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Zoom is set a fixed four levels below the map's maximum, e.g. a maximum of 19 gives 15.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));

		final Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.CHINA);
		// The label text is read here on the main thread, before the background thread starts.
		final String area = address.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addressList = new ArrayList<Address>();
				try {
					// This geocodes the area text set in initView, off the main thread since the lookup
					// goes over the network. With no result or an IOException, only the zoom above applies;
					// a location fix that came first keeps the camera.
					addressList = geoCoder.getFromLocationName(area, 1);// 最大获取1个地址
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (addressList.size() > 0) {
					final Address addressMessage = addressList.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A location fix that arrived first wins; this move only happens while
							// located is false.
							if (!located)
								aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
										addressMessage.getLatitude(), addressMessage.getLongitude())));
						}
					});
				}
			}
		}).start();

		// The compass is enabled; the other UI settings keep their defaults.
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);

		// 中心点改变的监听事件
		aMap.setOnCameraChangeListener(this);

		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否返回地址信息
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
		showTitle("寄件地址");
	}

	/**
	 * mLocationClient is created in setUpMap during onCreate, so it is non-null by the time it is
	 * stopped here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		mLocationClient.stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新绘制加载地图
		mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停地图的绘制
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存地图当前的状态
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
			// An error code of 0 marks a usable fix; on any other code, or a null location, the
			// camera is left as it is.
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
				amapLocation.getLatitude();// 获取纬度
				amapLocation.getLongitude();// 获取经度
				amapLocation.getAccuracy();// 获取精度信息
				Log.v("TAG", "----" + amapLocation.getLatitude() + " "
						+ amapLocation.getLongitude());
				// The map centres on the fix and located is set, which stops the pending area
				// geocode from moving the camera afterwards.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						amapLocation.getLatitude(), amapLocation.getLongitude())));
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
		// Skips the one camera stop caused by a list-row pick, so the list the user chose from is
		// not replaced.
		if (!canSerchPoi) {
			canSerchPoi = true;
			return;
		}

		// The centre pixel of the map view becomes the search point, e.g. a 1080×1920 view uses
		// pixel (540, 960).
		LatLng latLng = aMap.getProjection().fromScreenLocation(
				new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
		Log.v("TAG", latLng.latitude + " " + latLng.longitude);
		if (query == null) {
			// An empty keyword with a "|"-separated list of POI types searches by category only,
			// 20 items from the first page.
			query = new PoiSearch.Query(
					"",
					"汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");
			query.setPageSize(20);
			query.setPageNum(0); // 设置查第一页
			mPoiSrarch = new PoiSearch(this, query);
			mPoiSrarch.setOnPoiSearchListener(this);
		}
		// Only the bound changes per camera stop: a 1000 m circle around the current centre,
		// searched asynchronously.
		mPoiSrarch
				.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude,
						latLng.longitude), 1000));
		mPoiSrarch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {
				// Results are used only when they belong to the current query object; otherwise,
				// or on a failed code, the list keeps its previous rows.
				if (result.getQuery().equals(query)) {
					List<PoiItem> poiItems = result.getPois();
					address_copy_list.setAdapter(setAdapter(poiItems));

					// Set right after the adapter so that row positions in click handlers index
					// the same items that are shown.
					mPoiItem = poiItems;
				}
			}
		}
	}

	/**
	 * Maps each PoiItem, in order, to a title and snippet pair bound to the two text views of
	 * address_poi_item, so row i shows result i; result must not be null.
	 */
	public SimpleAdapter setAdapter(List<PoiItem> result) {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (PoiItem poiItem : result) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("title", poiItem.getTitle());
			hashMap.put("snippet", poiItem.getSnippet());
			data.add(hashMap);
		}

		return new SimpleAdapter(this,
				data,
				R.layout.address_poi_item,
				new String[] { "title",
						"snippet" }, new int[] { R.id.poi_item_title,
						R.id.poi_item_snippet });
	}

}
