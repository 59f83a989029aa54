/*
 * Identity-verification form that collects a real name, phone, ID number, region, vehicle type and
 * three photos, then uploads them in one request through ServiceController. On start it reads the
 * user's identity_status from App.acd; for "2" it fills the form from stored values, locks the
 * inputs and hides the submit button. The region picker and each photo slot share the inherited
 * callBack slot, so each installs its own Callback before opening its picker, and the last one
 * installed receives the result. The vehicle type comes from a popup list fetched from the server,
 * and region ids and the chosen vehicleid are kept in fields until submit.
 */
package com.example.sjkd.ui.my;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.PopPeisongAdapter;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 身份验证页面
 */
public class ShenfenActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private String url = "";
	private TextView shenfenzheng;
	private TextView addressView;
	/**
	 * Region-picker callback, kept in a field so the address click can make it the active callBack
	 * again after a photo click has replaced it.
	 */
	private BaseActivity.Callback areaBack;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private DisplayImageOptions options = ImageLoaderUtils.getDefaultDisplayImageOptions();
	/**
	 * Region ids delivered by areaBack.id(), sent as cityid, countryid and circleid; they stay
	 * null until a region is picked.
	 */
	private String areaId1;
	private String areaId2;
	private String areaId3;
	private EditText name;
	private EditText phone;
	private EditText shenfenzhengnum;
	/**
	 * Local file paths set by the photo callbacks; all three must be non-empty before initTijiao
	 * will submit.
	 */
	private String picUrl1;
	private String picUrl2;
	private String picUrl3;
	private Button btn_tijiao;
	private TextView chexing;
	private PopupWindow pop;
	/**
	 * vehicleid of the item picked in the vehicle popup, sent as identity_vehicle_id.
	 */
	private String chexingNum;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
		// Status values handled: "2" shows a verified message and hides submit, "-1" shows a
		// not-yet-verified notice, "3" shows a failure message, and any other value shows nothing.
		if ("2".equals(App.acd.getStringValue("identity_status"))) {
			mSVProgressHUD.showSuccessWithStatus("您已通过了认证");
			btn_tijiao.setVisibility(View.INVISIBLE);
		} else if ("-1".equals(App.acd.getStringValue("identity_status"))) {
			mSVProgressHUD.showInfoWithStatus("您还未认证");
		} else if ("3".equals(App.acd.getStringValue("identity_status"))) {
			mSVProgressHUD.showErrorWithStatus("认证失败");
		}
	}

	private void initData() {
		// Only a verified user gets a read-only form filled from stored data; for every other
		// status the form stays editable, with phone prefilled from "mobile".
		if ("2".equals(App.acd.getStringValue("identity_status"))) {
			name.setFocusable(false);
			phone.setFocusable(false);
			shenfenzhengnum.setFocusable(false);
			chexing.setFocusable(false);
			chexing.setClickable(false);
			iv1.setFocusable(false);
			iv1.setClickable(false);
			iv2.setClickable(false);
			iv2.setFocusable(false);
			iv3.setClickable(false);
			iv3.setFocusable(false);
			addressView.setClickable(false);
			// Joined with single spaces, e.g. province "A", city "B", area "C" gives "A B C".
			addressView.setText(App.acd.getStringValue("province_name") + " "
					+ App.acd.getStringValue("city_name") + " "
					+ App.acd.getStringValue("area_name"));
			name.setText(App.acd.getStringValue("identity_username"));
			phone.setText(App.acd.getStringValue("identity_mobile"));
			shenfenzhengnum.setText(App.acd
					.getStringValue("identity_certificates_card"));
			chexing.setText(App.acd.getStringValue("identity_vehicle_name"));
			// Stored picture paths are appended to App.ROOTURL to form the full image URL.
			ImageLoader.getInstance().displayImage(
					App.ROOTURL
							+ App.acd
									.getStringValue("identity_certificates_picone"),
					iv1, options);
			ImageLoader.getInstance().displayImage(
					App.ROOTURL
							+ App.acd
									.getStringValue("identity_certificates_pictwo"),
					iv2, options);
			ImageLoader.getInstance().displayImage(
					App.ROOTURL
							+ App.acd
									.getStringValue("identity_certificates_picthree"),
					iv3, options);

		}

	}

	private void initView() {

		iv1 = getView(R.id.iv1);
		name = getView(R.id.name);
		phone = getView(R.id.phone);
		// Prefilled from the account's mobile; initData overwrites it with identity_mobile for a
		// verified user.
		phone.setText(App.acd.getStringValue("mobile"));
		shenfenzheng = getView(R.id.shenfenzheng);
		shenfenzhengnum = getView(R.id.shenfenzhengnum);
		initCity(App.json);
		addressView = getView(R.id.shenfen_address);
		addressView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is dismissed so the picker shown below is not covered by it.
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0); // 强制隐藏键盘
				imm.hideSoftInputFromWindow(shenfenzheng.getWindowToken(), 0); // 强制隐藏键盘
				callBack = areaBack; // 选过照片后仍由地区回调接收选择
				pvOptions.show(); // 弹出自定义地址选择器
			}

		});
		// areaBack becomes the active callBack right away, so a region can be picked before any
		// photo slot is touched; its success() does nothing.
		callBack = areaBack = new BaseActivity.Callback() {

			@Override
			public void success(String path) {

			}

			@Override
			public void address(String province, String city, String circle) {
				// An empty third level shows only two parts, e.g. "A B" rather than "A B ".
				if ("".equals(circle)) {
					addressView.setText(province + " " + city);
				} else {
					addressView.setText(province + " " + city + " " + circle);
				}
			}

			@Override
			public void id(String id1, String id2, String id3) {
				areaId1 = id1;
				areaId2 = id2;
				areaId3 = id3;

			}
		};

		iv1.setOnClickListener(this);
		iv2 = getView(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = getView(R.id.iv3);
		iv3.setOnClickListener(this);
		btn_tijiao = getView(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(this);
		chexing = getView(R.id.chexing);
		chexing.setOnClickListener(this);
		ll = getView(R.id.ll);
	}

	private void initTitle() {
		setBack();
		showTitle("身份验证");

	}

	@Override
	public int setLayout() {

		return R.layout.activity_shenfen;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chexing:
			// Hides the keyboard before the vehicle popup slides up from the bottom.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phone.getWindowToken(), 0); // 强制隐藏键盘
			initPeisongPop(v);

			break;
		case R.id.iv1:
			// Each photo slot installs its own Callback before opening the chooser, so the
			// returned path lands in the matching picUrl field; address() and id() do nothing
			// here.
			callBack = new BaseActivity.Callback() {

				@Override
				public void success(String path) {
					picUrl1 = path;
				}

				@Override
				public void address(String province, String city, String circle) {

				}

				@Override
				public void id(String id1, String id2, String id3) {

				}
			};
			// comfireImgSelection is given the slot's ImageView; the path comes back through the
			// callBack set just above.
			comfireImgSelection(this, iv1);
			break;
		case R.id.iv2:
			callBack = new BaseActivity.Callback() {

				@Override
				public void success(String path) {
					picUrl2 = path;
				}

				@Override
				public void address(String province, String city, String circle) {

				}

				@Override
				public void id(String id1, String id2, String id3) {

				}
			};
			comfireImgSelection(this, iv2);
			break;
		case R.id.iv3:
			callBack = new BaseActivity.Callback() {

				@Override
				public void success(String path) {
					picUrl3 = path;
				}

				@Override
				public void address(String province, String city, String circle) {

				}

				@Override
				public void id(String id1, String id2, String id3) {

				}
			};
			comfireImgSelection(this, iv3);
			break;
		case R.id.btn_tijiao:
			initTijiao();
			break;
		default:
			break;
		}

	}

	private void initTijiao() {
		// Checks run in a fixed order (name, ID number, region, phone, vehicle, photos), and the
		// first failure shows a prompt and returns, so only one message appears at a time;
		// TextUtils.isEmpty treats only null or zero-length text as empty.
		if (TextUtils.isEmpty(name.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入真实姓名");
			return;
		}
		if (TextUtils.isEmpty(shenfenzhengnum.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入证件号码");
			return;
		}
		if (TextUtils.isEmpty(addressView.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请选择地区");
			return;
		}
		if (TextUtils.isEmpty(phone.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(chexing.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入车型");
			return;
		}
		// A single missing photo out of the three blocks submission.
		if (TextUtils.isEmpty(picUrl1) || TextUtils.isEmpty(picUrl2)
				|| TextUtils.isEmpty(picUrl3)) {
			mSVProgressHUD.showInfoWithStatus("请选择照片");
			return;
		}

		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		// Endpoint path is used exactly as spelled, with "Ldentity".
		acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserLdentityInfo");
		acd.putObjectValue("user_id", App.acd.getStringValue("id"));
		acd.putObjectValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("identity_username", name.getText().toString());
		acd.putStringValue("identity_certificates_name", shenfenzheng.getText()
				.toString());
		acd.putStringValue("identity_certificates_card", shenfenzhengnum
				.getText().toString());
		acd.putStringValue("identity_mobile", phone.getText().toString());
		acd.putStringValue("cityid", areaId1);
		acd.putStringValue("countryid", areaId2);
		acd.putStringValue("circleid", areaId3);
		acd.putStringValue("identity_vehicle_id", chexingNum);
		// Photos are attached as File objects under the indexed keys ldentity[0] to ldentity[2],
		// built from the picker paths.
		acd.putObjectValue("ldentity[0]", new File(picUrl1));
		acd.putObjectValue("ldentity[1]", new File(picUrl2));
		acd.putObjectValue("ldentity[2]", new File(picUrl3));
		// ServiceController calls back through the "iservice" entry: doSuccess or doError, each of
		// which first dismisses the loading HUD.
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd
						.getStringValue("message"));
				// The server message stays visible for 1000 ms before finish() closes the page.
				Handler handler = new Handler();
				Runnable runno = new Runnable() {

					@Override
					public void run() {
						finish();
					}
				};
				handler.postDelayed(runno, 1000);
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

	private void initPeisongPop(View v) {
		// A new PopupWindow is built on every vehicle click and replaces the one held in pop,
		// which the item listener dismisses.
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_peisong,
				null);
		final ListView listView = view.findViewById(R.id.listView);
		// The popup is shown at once with an empty list; the adapter is set only when this request
		// returns.
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// Each element of "data" supplies vehicle_name for display and vehicleid for
				// submission.
				final List<AbstractCommonData> list = acd
						.getArrayValue("data");
				listView.setAdapter(new PopPeisongAdapter(list,
						ShenfenActivity.this));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap closes the popup, puts the vehicle name in chexing and keeps its
						// id in chexingNum.
						pop.dismiss();
						chexing.setText(list.get(position).getStringValue(
								"vehicle_name"));
						chexingNum = list.get(position).getStringValue(
								"vehicleid");

					}
				});
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// On error only the HUD is dismissed, and the popup stays open with an empty list.
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, this);
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom of the window at full width, with its height fitting the list.
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}
}
