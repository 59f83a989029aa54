/*
 * Confirmation screen for a delivery order. It reads the previous screen's intent extras (base
 * price, distance, weight, addresses, contact names and phones, and an optional coupon) and fills
 * the views. At creation it starts three background requests: the fare step, the user's points
 * balance and the vehicle list. The vehicle, insured value, invoice, coupon, contacts and pickup
 * time are each chosen through a popup, a picker dialog or a result screen. After a change,
 * allMoney is rebuilt from the base price, the add-on amount in tvNum and vehicleFee, then
 * adjusted for invoice or points, plus the insurance fee, minus the coupon, and floored at zero.
 * Submitting validates the fields, shows a confirm popup and then passes everything to
 * TijiaoOrderActivity.
 */
package com.example.sjkd.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.TijiaoOrderActivity;
import com.example.sjkd.adapter.PopPeisongAdapter;
import com.example.sjkd.ui.my.byduan.JiFenActivityV2;
import com.example.sjkd.utils.Arith;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextActivity extends BaseActivity implements View.OnClickListener{
	private RadioGroup rg;
	/**
	 * time shows the chosen pickup time; tvNum holds the integer add-on amount, which every total
	 * formula adds to the base price.
	 */
	private TextView time,tvNum,meter,kg,ji_name,shou_name,price,total,peisong,baojiaView;
	private EditText beizhu,name,phone,name1,phone1,type,fapiao_name,fapiao_address;
	private TimePickerDialog timeDialog;
	private DatePickerDialog dateDialog;
	/**
	 * Scratch copy of tvNum's value, used while the +/- buttons step it by addPice.
	 */
	private int num;
	/**
	 * Last computed payable amount; it stays null until one of the recompute paths runs, and
	 * beginTijiao sends it as "total".
	 */
	private Float allMoney;
	private PopupWindow pop;
	/**
	 * vehicleid stays empty until a vehicle is picked, and initTijiao refuses to continue while it
	 * is empty; a non-empty fp_name switches the totals to the ×1.17 invoice branches.
	 */
	private String vehicleid = "",fp_name="",fp_address="";
	/**
	 * On SDK 16 and 17, isShowDate and isShowTime make the first picker callback append to
	 * pickupTime and a later callback only update the label.
	 */
	private boolean isShowDate = false ,isShowTime  = false ,isUseIntegral = false;
	/**
	 * Points balance string from getUserIntegralInfo; it is sent with the order only when
	 * isUseIntegral is true, otherwise an empty string is sent.
	 */
	private String integral = "";
	/**
	 * Chosen insured value as shown in the insurance list; "0" means no insurance and skips the
	 * fee request.
	 */
	private String baojia = "0";
	/**
	 * Insurance fee returned by getInsured; every recompute adds it after the multipliers are
	 * applied.
	 */
	private float baojiaBili = 0;
	private boolean flag = false;
	/**
	 * Sum of the selected vehicle's tool_price and chaprice, passed through Arith.round with scale
	 * 2.
	 */
	private double vehicleFee = 0;
	private TextView quanText;
	private String quanId;
	private TextView quanTextView;
	/**
	 * Coupon amount as a string, "0" when none; the totals subtract it and the ten-yuan check adds
	 * it back.
	 */
	private String youhuiquan = "0";
	/**
	 * Goods weight from the "num" extra, sent as goodskg in both vehicle-list requests.
	 */
	private String number = null;
	private String that_time;
	/**
	 * Built from the two picker callbacks as "year-month-day hour:minute" and recreated on every
	 * tap of the time field.
	 */
	private StringBuffer pickupTime;
	/**
	 * Base price from the intent after Arith.round with scale 2; it is displayed as the starting
	 * total only when no coupon came in with the intent.
	 */
	private double totalMoney;
	/**
	 * Step size from getFare; while it is still 0 the +/- buttons leave tvNum and the total
	 * unchanged.
	 */
	private int addPice;
	/**
	 * "0" means immediate pickup and "1" means scheduled pickup; beginTijiao chooses the time
	 * extra from it.
	 */
	private String NowOrWaitTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by the base class from setLayout(), so views exist before
		// initView looks them up.
		setContentView(baseUi.getConvertView());
		number = getIntent().getStringExtra("num");
		initTitle();
		// initView must run before initData, because initData writes into the views it binds; the
		// three requests after it finish in any order and each writes its own state.
		initView();
		initIntegral();
		initData();
		getVehicle();
		getAddPice();
	}

	/**
	 * Fetches the per-tap step for the +/- buttons in area App.fa_id3; Integer.parseInt throws
	 * NumberFormatException if "fare" is not a whole number.
	 */
	private void getAddPice() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/order/getFare");
		acd.putStringValue("area_id", App.fa_id3);
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acds) {
				addPice = Integer.parseInt(acds.getStringValue("fare"));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, NextActivity.this);
	}

	/**
	 * Loads the user's points balance using the stored user id and ticket; on error, integral
	 * stays empty.
	 */
	private void initIntegral() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/user/getUserIntegralInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Only the "integral" string inside "data" is kept.
				integral =acd.getDataValue("data").getStringValue("integral");
				return null;
			}
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	
	/**
	 * Sets up the initial prices and labels, and wires the pickup-mode radio group.
	 */
	private void initData() {
		// A coupon can arrive from the previous screen as "id"/"money" extras; in that case the
		// total is computed right away. Example: price 20, tvNum 0, vehicleFee still 0, no
		// invoice, coupon 5 gives 20 + 0 + 0 − 5 = 15.00.
		if(getIntent().getStringExtra("id")!=null){
			quanId = getIntent().getStringExtra("id");
			youhuiquan = getIntent().getStringExtra("money");
			quanTextView.setText("￥"+youhuiquan);
			DecimalFormat fnum = new  DecimalFormat("##0.00");
			// At creation fp_name is still "", so only the second branch can match here.
			if (!TextUtils.isEmpty(fp_name)) {
				allMoney = (float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
				
			}else if(TextUtils.isEmpty(fp_name)){
				allMoney=(float) (Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
			}
			allMoney += baojiaBili;
			allMoney -= Float.valueOf(youhuiquan); 
			// A coupon larger than the order would make the total negative, so it is floored at
			// zero.
			if(allMoney<0){
				allMoney =0f;
			}
			total.setText(fnum.format(allMoney));
			price.setText("总价:"+fnum.format(allMoney)+"元");
		}
		totalMoney = Arith.round(Float.valueOf(getIntent().getStringExtra("price")), 2);
		// When a coupon was applied, the coupon-adjusted price text from the block above is kept
		// instead of the raw base price.
		if (quanId == null) price.setText("总价:"+totalMoney+"元");
		meter.setText("距离:"+getIntent().getStringExtra("meter"));
		kg.setText("重量:"+getIntent().getStringExtra("num")+"公斤");
		ji_name.setText(getIntent().getStringExtra("start_address"));
		shou_name.setText(getIntent().getStringExtra("end_address"));
		if (quanId == null) total.setText(totalMoney+"");
		// This overwrites the App.last_goods_name text set in initView, because initData runs
		// after it.
		type.setText(getIntent().getStringExtra("type"));
		//默认立即取件
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		NowOrWaitTime = "0";
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.now:
					// INVISIBLE keeps the field's space in the layout while hiding it for
					// immediate pickup.
					time.setVisibility(View.INVISIBLE);
					NowOrWaitTime = "0";
					break;
				case R.id.wait:
					time.setVisibility(View.VISIBLE);
					NowOrWaitTime = "1";
					break;
				default:
					break;
				}
			}
		});
		
	}
	/**
	 * Binds the views and listeners and pre-fills sender and receiver names and phones from the
	 * n1/p1/n2/p2 extras.
	 */
	private void initView() {
		getView(R.id.btn_tijiao).setOnClickListener(this);
		getView(R.id.rl_fapiao).setOnClickListener(this);
		getView(R.id.rl_peisong).setOnClickListener(this);
		getView(R.id.tv_jia).setOnClickListener(this);
		getView(R.id.tv_jian).setOnClickListener(this);
		getView(R.id.iv).setOnClickListener(this);
		getView(R.id.iv1).setOnClickListener(this);
		getView(R.id.rl_baojia).setOnClickListener(this);
		getView(R.id.rl_jifen).setOnClickListener(this);
		// quanText and quanTextView are both bound to the same youhuiquan view.
		quanText = getView(R.id.youhuiquan);
		baojiaView = getView(R.id.baojia);
		tvNum = getView(R.id.num);
		quanTextView =getView(R.id.youhuiquan);
		rg = getView(R.id.rg);
		time = getView(R.id.time);
		time.setOnClickListener(this);
		beizhu = getView(R.id.beizhu);
		type = getView(R.id.type);
		peisong = getView(R.id.peisong);
		price = getView(R.id.price);
		meter = getView(R.id.meter);
		kg = getView(R.id.kg);
		name = getView(R.id.name);
		phone = getView(R.id.phone);
		phone1 = getView(R.id.phone1);
		name1 = getView(R.id.name1);
		tvNum = getView(R.id.num);
		total = getView(R.id.total);
		ji_name = getView(R.id.ji_name);
		shou_name = getView(R.id.shou_name);
		name.setText(getIntent().getStringExtra("n1"));
		name1.setText(getIntent().getStringExtra("n2"));
		phone.setText(getIntent().getStringExtra("p1"));
		phone1.setText(getIntent().getStringExtra("p2"));
		type.setText(App.last_goods_name);
	}

	private void initTitle() {
		this.setBack();
		this.showTitle("提交订单");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_next;
	}

	/**
	 * One handler serves both the screen's views and the buttons inside the popups, since each
	 * popup registers this activity as its click listener.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		// Request code 0 fills the sender fields and 100 fills the receiver fields;
		// onActivityResult branches on these codes.
		case R.id.iv:
			Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv1:
			Intent intent1=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent1, 100);
			break;
		case R.id.time://时间选择器
			isShowDate =false;
			isShowTime =false;
			// The buffer is reset before both dialogs are rebuilt, so a new choice never appends
			// to an old one.
			pickupTime =new StringBuffer();
			dataPickerDialog();
			timePickerDialog();
			// dateDialog is shown after timeDialog, so it sits above the time dialog; their
			// callbacks append the date and the time to pickupTime.
			timeDialog.show();
			dateDialog.show();
			break;
		case R.id.tv_jian:
			// The decrement only applies while the result stays at or above zero. Example: tvNum
			// 2, addPice 2, total 22.00 becomes tvNum 0 and total 20.00.
			num = Integer.valueOf(tvNum.getText().toString());
			num -= addPice;
			if(num >=0){
				tvNum.setText(String.valueOf(num));
				DecimalFormat fnum = new  DecimalFormat("##0.00");
				// The displayed total is shifted by the same step and then re-read into allMoney,
				// so later steps build on the label text.
				total.setText(fnum.format(Float.valueOf(total.getText().toString())-addPice));
				allMoney = Float.valueOf(total.getText().toString());
				// Coupons need more than ten yuan before the discount: the total plus the coupon
				// is compared. Example: total 8 with no coupon is not over 10, so any coupon is
				// dropped and the hint text shown.
				if(Float.valueOf(total.getText().toString())+Float.valueOf(youhuiquan)>10){
					if (youhuiquan.equals("0")) {
						quanTextView.setText("点击选券");
					}
				}else{
					quanTextView.setText("十元以上可用用券");
					quanId = null;
					youhuiquan = "0";
				}
				price.setText("总价:"+total.getText()+"元");
			}
			break;
		case R.id.tv_jia:
			// The add path has no upper limit and always applies the step.
			num = Integer.valueOf(tvNum.getText().toString());
			num += addPice;
			tvNum.setText(String.valueOf(num));
			totalMoney = totalMoney+1;
			DecimalFormat fnum = new  DecimalFormat("##0.00");
			total.setText(fnum.format(Float.valueOf(total.getText().toString())+addPice));
			allMoney = Float.valueOf(total.getText().toString());
			if(Float.valueOf(total.getText().toString())+Float.valueOf(youhuiquan)>10){
				if (youhuiquan.equals("0")) {
					quanTextView.setText("点击选券");
				}
			}else{
				quanTextView.setText("十元以上可用用券");
				quanId = null;
				youhuiquan = "0";
			}
			price.setText("总价:"+total.getText()+"元");
			break;
		case R.id.rl_peisong:
			// The keyboard is hidden with beizhu's window token before the vehicle popup opens,
			// when getInputStatus() reports true.
			if (getInputStatus()) {
				imm.hideSoftInputFromWindow(beizhu.getWindowToken(), 0);
			}
			initPeisongPop(v);
			break;
		case R.id.rl_fapiao:
			initFapiaoPop(v);
			break;
		case R.id.rl_jifen:
			Intent intent2=new Intent(NextActivity.this,JiFenActivityV2.class);
			// The points screen is opened in "use" mode; its result, under request code 1, carries
			// a coupon id and amount.
			intent2.putExtra("use", "use");   //点击的使用积分入口
			startActivityForResult(intent2, 1);
			break;
		case R.id.rl_baojia:
			showBaoJia(v);
			break;
		case R.id.btn_tijiao:
			initTijiao(v);
			break;
		case R.id.tv_cancel:
			if(pop != null){
				pop.dismiss();
			}
			break;
		// Publishing the invoice checks both fields; only when both are filled does it store them
		// and recompute.
		case R.id.tv_publish:
			if(TextUtils.isEmpty(fapiao_name.getText().toString())){
				toast("请输入发票名称");
			}else if(TextUtils.isEmpty(fapiao_address.getText().toString())){
				toast("请输入邮寄地址");
			}else{
				flag = true;
				fp_name = fapiao_name.getText().toString();
				fp_address = fapiao_address.getText().toString();
				DecimalFormat fnu = new  DecimalFormat("##0.00");
				// Four branches: invoice only ×1.17; points only ×0.9; both ×1.17 minus 10% of the
				// base price; neither is the plain sum. Example: price 20, tvNum 0, vehicleFee 6
				// with an invoice gives 26 × 1.17 = 30.42. If no branch matches, allMoney keeps
				// its previous value.
				if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
					allMoney = (float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
				}else if(TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
					allMoney = (float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*0.9);
				}else if(!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
					allMoney = (float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17-(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1));
				}else if(TextUtils.isEmpty(fp_name)&&!isUseIntegral){
					allMoney =(float) (Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
				}
				allMoney += baojiaBili;
				allMoney -= Float.valueOf(youhuiquan);
				if(allMoney<0){
					allMoney =0f;
				}
				total.setText(fnu.format(allMoney));
				price.setText("总价:"+fnu.format(allMoney)+"元");
				if(pop != null){
					pop.dismiss();
				}
			}
			break;
		// Confirm button of the popup from initPopIntegral: the order is handed on, then the popup
		// is closed.
		case R.id.btn_start:
			beginTijiao();
			if(pop != null){
				pop.dismiss();
			}
			break;
		case R.id.btn_cancel:
			if(pop != null){
				pop.dismiss();
			}
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Collects the form into extras for TijiaoOrderActivity; "price" is the label text with its
	 * prefix, while "total" is the numeric allMoney.
	 */
	private void beginTijiao() {
		Intent intent = new Intent(NextActivity.this, TijiaoOrderActivity.class);
		intent.putExtra("ji_address", ji_name.getText().toString());
		intent.putExtra("name", name.getText().toString());
		intent.putExtra("phone", phone.getText().toString().trim());
		intent.putExtra("shou_address", shou_name.getText().toString());
		intent.putExtra("name1", name1.getText().toString());
		intent.putExtra("phone1", phone1.getText().toString().trim());
		intent.putExtra("type", type.getText().toString());
		intent.putExtra("beizhu", beizhu.getText().toString());
		intent.putExtra("vehicleid", vehicleid);
		intent.putExtra("fp_name", fp_name);
		intent.putExtra("fp_address", fp_address);
		intent.putExtra("plus_amount", tvNum.getText().toString());
		intent.putExtra("num", getIntent().getStringExtra("num"));
		intent.putExtra("that_time", getIntent().getStringExtra("that_time"));
		intent.putExtra("meter", getIntent().getStringExtra("meter"));
		// The coupon extra is sent only when a coupon id is held.
		if (quanId != null) { //优惠券
			intent.putExtra("coupon", quanId);
		}
		if (isUseIntegral) {//积分
			intent.putExtra("integral", integral);
		}else {
			intent.putExtra("integral", "");
		}
		
		intent.putExtra("price", price.getText().toString());
		if ("0".equals(NowOrWaitTime)) {
			intent.putExtra("time", "立即取件");
		} else {
			// A scheduled pickup with an empty time label stops here with a prompt, and no screen
			// is started.
			if (TextUtils.isEmpty(time.getText().toString())) {
				mSVProgressHUD.showInfoWithStatus("请输入时间");
				return;
			}
			intent.putExtra("time", pickupTime.toString());
		}
		intent.putExtra("total", String.valueOf(allMoney));
		intent.putExtra("insured", baojia);
		startActivity(intent);
		}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);

			// Result code 11 or a missing Intent leaves all state unchanged.
			if (resultCode == 11 || data == null) {
				return;
		}
		// Code 1 comes from the points screen and applies the returned coupon; this recompute has
		// only the invoice and no-invoice branches and ignores points.
		if(requestCode==1){
			youhuiquan = data.getStringExtra("money");
			quanId = data.getStringExtra("id");
			quanTextView.setText("￥"+youhuiquan);
			DecimalFormat fnum = new  DecimalFormat("##0.00");
			if (!TextUtils.isEmpty(fp_name)) {
				allMoney = (float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
				
			}else if(TextUtils.isEmpty(fp_name)){
				allMoney=(float) (Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
			}
			allMoney += baojiaBili;
			allMoney -= Float.valueOf(youhuiquan); 
			if(allMoney<0){
				allMoney =0f;
			}
			total.setText(fnum.format(allMoney));
			price.setText("总价:"+fnum.format(allMoney)+"元");
		}else{
		// Any other request code is treated as a contact pick, which covers codes 0 and 100.
		ContentResolver resolver = getContentResolver();
		// 获取联系人信息
		Uri contactData = data.getData();
		// managedQuery ties this cursor to the activity's lifecycle, so only the phone cursor is
		// closed below; the first row supplies the display name and contact id.
		Cursor cursor = managedQuery(contactData, null, null, null, null);
		cursor.moveToFirst();
		// 获取联系人
		String username = cursor.getString(cursor
				.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		String contactId = cursor.getString(cursor
				.getColumnIndex(Contacts._ID));
		// 获取联系人手机号
		Cursor phones = resolver.query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
		if(requestCode==0){
          // Each phone row overwrites the fields, so the last number returned for the contact is
          // the one kept.
          while (phones.moveToNext()) {
			
		 String usernum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
		 this.name.setText(username);
		 this.phone.setText(usernum);
	     }
		}else if(requestCode==100){
			 while (phones.moveToNext()) {
					
				 String usernum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
				 this.name1.setText(username);
				 this.phone1.setText(usernum);
			}
		}
		phones.close();
	}
	}
	
	/**
	 * Builds a 24-hour time dialog that starts at the current time. Minutes are not zero-padded,
	 * so 9 hours 5 minutes is written as "9:5".
	 */
	private void timePickerDialog() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			//回调函数
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Build.VERSION.SDK is the API level as a string. On 16 and 17, the first call
				// appends to pickupTime and a later call only sets the label, to hour:minute
				// alone.
				if("16".equals(Build.VERSION.SDK)||"17".equals(Build.VERSION.SDK)){
					if(isShowTime){
						time.setText(hourOfDay+":" +minute);
					}else{
						pickupTime.append(hourOfDay + ":" + minute); 
						isShowTime=true;
					}
				}else{
					pickupTime.append(hourOfDay + ":" + minute); 
					time.setText(hourOfDay + ":" + minute);
				}
			}
		}, hour, minute, true);
	}
	
	/**
	 * Builds a date dialog that starts on today; a trailing space separates the date from the time
	 * appended after it.
	 */
	private void dataPickerDialog() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if("16".equals(Build.VERSION.SDK)||"17".equals(Build.VERSION.SDK)){
				if(isShowDate){
					time.setText(pickupTime.toString());
				}else{
					// monthOfYear is zero-based, so January arrives as 0 and is written as 1.
					pickupTime.append(year +"-" + (monthOfYear+1) + "-"+dayOfMonth +" ");
					isShowDate = true;
				}
				}else{
					pickupTime.append(year +"-" + (monthOfYear+1) + "-"+dayOfMonth +" ");
					time.setText(pickupTime.toString());
				}
			}
		}, year, month, day);
	}
	
	/**
	 * Checks the required fields in a fixed order and shows the first missing one; only when all
	 * pass is the confirm popup shown.
	 */
	private void initTijiao(View v) {
		if (TextUtils.isEmpty(name.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入寄件人姓名");
		} else if (TextUtils.isEmpty(phone.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入寄件人电话");
		} else if (TextUtils.isEmpty(name1.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入收件人姓名");
		} else if (TextUtils.isEmpty(phone1.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入收件人电话");
		}else if (TextUtils.isEmpty(type.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入物品名称");
		} else if(TextUtils.isEmpty(vehicleid)){
			mSVProgressHUD.showInfoWithStatus("请选择配送方式");
		}
		else {	
			initPopIntegral(v);
		}
	}
	/**
	 * Confirm popup showing the current total, 95% of the display width and centred; its buttons
	 * are handled in onClick as btn_start and btn_cancel.
	 */
	private void initPopIntegral(View v) {
		DecimalFormat fnum = new  DecimalFormat("##0.00");
		// Replaces any earlier popup reference, so later dismiss calls act on this one.
		pop = new PopupWindow();
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		View view = LayoutInflater.from(this).inflate(R.layout.pop_integral,null);
		TextView info = view.findViewById(R.id.text_info);
		view.findViewById(R.id.btn_start).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		info.setText("总价："+fnum.format(allMoney)+"元");
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth((int)(manager.getDefaultDisplay().getWidth()*0.95));
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows the vehicle popup at once and fills its list when the same getVehicleListInfo request
	 * as getVehicle returns.
	 */
	private void initPeisongPop(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_peisong,
				null);
		final ListView listView = view.findViewById(R.id.listView);
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putStringValue("start_area_id", App.fa_id3);
		acd.putStringValue("goodskg", number);
		acd.putStringValue("start_address_lat", App.fa_lat); 
		acd.putStringValue("start_address_lng", App.fa_lng);
		acd.putStringValue("end_address_lat", App.shou_lat);
		acd.putStringValue("end_address_lng", App.shou_lng);
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// list_id runs parallel to list, so a row position maps to its vehicleid.
				final List<String> list_id = new ArrayList<String>();
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				for (int i = 0; i < list.size(); i++) {
					list_id.add(list.get(i).getStringValue("vehicleid"));
				}
				listView.setAdapter(new PopPeisongAdapter(list, NextActivity.this));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						peisong.setText(list.get(position).getStringValue(
								"vehicle_name"));
						vehicleid =list_id.get(position);
						// The fee is tool_price plus the parsed chaprice. Example: tool_price 5.0
						// and chaprice "1.5" give 6.5.
						String pickupFee=list.get(position).getStringValue("chaprice");
						vehicleFee = list.get(position).getDoubleValue("tool_price");
						vehicleFee +=Float.parseFloat(pickupFee);
						vehicleFee = Arith.round(vehicleFee, 2);
					    DecimalFormat fnum = new  DecimalFormat("##0.00");					    
						if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
							allMoney =(float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
						}else if(TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
							allMoney =(float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*0.9);
						}else if(!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
							allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17-(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1));
						}else if(TextUtils.isEmpty(fp_name)&&!isUseIntegral){
							allMoney = (float)(Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
						}
						allMoney += baojiaBili;
						allMoney -= Float.valueOf(youhuiquan);
						if(allMoney<0){
							allMoney =0f;
						}
						total.setText(fnum.format(allMoney));
						price.setText("总价:"+fnum.format(allMoney)+"元");
						// The popup closes only after a row is chosen; a failed request just hides
						// the progress indicator.
						pop.dismiss();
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
		ServiceController.addService(acd, NextActivity.this);
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v,Gravity.BOTTOM, 0, 0);
	}
	
	private void initFapiaoPop(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_fapiap, null);
		TextView tvCancel= view.findViewById(R.id.tv_cancel);
		TextView tvPublish=view.findViewById(R.id.tv_publish);
		fapiao_name = view.findViewById(R.id.fapiao_name);
		fapiao_address = view.findViewById(R.id.fapiao_address);
		if(!TextUtils.isEmpty(fp_name)){
			fapiao_name.setText(fp_name);
			fapiao_address.setText(fp_address);
		}
		tvCancel.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.showAtLocation(v,Gravity.BOTTOM,0, 0);
	}
	
	/**
	 * Preselects the first vehicle returned and prices the order with it; an empty list leaves
	 * vehicleid "", which blocks submission.
	 */
	private void getVehicle() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putStringValue("start_area_id", App.fa_id3);
		acd.putStringValue("goodskg", number);
		acd.putStringValue("start_address_lat", App.fa_lat);
		acd.putStringValue("start_address_lng", App.fa_lng);
		acd.putStringValue("end_address_lat", App.shou_lat);
		acd.putStringValue("end_address_lng", App.shou_lng);
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				List<String> list_id = new ArrayList<String>();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				if(list.size()>0){
					vehicleid =list.get(0).getStringValue("vehicleid");
					peisong.setText(list.get(0).getStringValue("vehicle_name"));
					String pickupFee=list.get(0).getStringValue("chaprice");
					vehicleFee = list.get(0).getDoubleValue("tool_price");
					vehicleFee +=Float.parseFloat(pickupFee);
					vehicleFee = Arith.round(vehicleFee, 2);
					DecimalFormat fnum = new  DecimalFormat("##0.00");					
					if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
						allMoney =(float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
					}else if(TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
						allMoney =(float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*0.9);
					}else if(!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
						allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17-(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1));
					}else if(TextUtils.isEmpty(fp_name)&&!isUseIntegral){
						allMoney = (float)(Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
					}
					allMoney += baojiaBili;
					allMoney -= Float.valueOf(youhuiquan);
					if(allMoney<0){
						allMoney =0f;
					}
					total.setText(fnum.format(allMoney));
					price.setText("总价:"+fnum.format(allMoney)+"元");
					// pop is null at this point unless a popup was opened earlier, so the check
					// guards the dismiss call.
					if(pop != null){
						pop.dismiss();
					}
				}
				return null;
			}
			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, NextActivity.this);
	}
	
	/**
	 * Insurance popup reusing the vehicle-list layout, with the choices 50, 100, 150, 200 and a
	 * fifth row left at "0".
	 */
	private void showBaoJia(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_peisong,
				null);
		ListView listView = view.findViewById(R.id.listView);
		final List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for(int i=0;i<5;i++){
			// The default branch leaves the last entry at "0", which is the no-insurance option.
			String str ="0";
			switch (i) {
			case 0:
				str = "50";
				break;
			case 1:
				str = "100";
				break;
			case 2:
				str ="150";
				break;
			case 3:
				str = "200";
				break;
			default:
				break;
			}
			Map<String,String> map = new HashMap<String,String>();
			map.put("name", str);
			list.add(map);
		}
		
		listView.setAdapter(new SimpleAdapter(this,list,R.layout.list_item_pop_peisong,new String[]{"name"},new int[]{R.id.name}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				baojia = list.get(position).get("name");
				baojiaView.setText(baojia+"元");
				// Choosing "0" clears the fee and recomputes locally without a request, so no
				// insurance fee is added.
				if(baojia.equals("0")){
					baojiaBili = 0;
					DecimalFormat fnum = new  DecimalFormat("##0.00");
					if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
						allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
					}else if(TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
						allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*0.9);
					}else if(!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
						allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17-(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1));
					}else if(TextUtils.isEmpty(fp_name)&&!isUseIntegral){
						allMoney =(float) (Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
					}
					allMoney -= Float.valueOf(youhuiquan);
					if(allMoney<0){
						allMoney =0f;
					}
					total.setText(fnum.format(allMoney));
					price.setText("总价:"+fnum.format(allMoney)+"元");
					pop.dismiss();
				}else{
				// Any other value asks getInsured for the fee in App.areaId; the total is rebuilt
				// and the popup closed only when the request succeeds.
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url",App.ROOTURL + "/Api/order/getInsured");
				acd.putStringValue("area_id", App.areaId);
				acd.putStringValue("insured", baojia);
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						DecimalFormat fnum = new  DecimalFormat("##0.00");
						if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
							allMoney =(float) ((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17);
						}else if(TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
							allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*0.9);
						}else if(!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)){
							allMoney = (float)((Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim())+vehicleFee)*1.17-(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1));
						}else if(TextUtils.isEmpty(fp_name)&&!isUseIntegral){
							allMoney = (float)(Float.valueOf(getIntent().getStringExtra("price"))+vehicleFee+Float.valueOf(tvNum.getText().toString().trim()));
						}
						// The fee is read before being added, so a repeated choice replaces the
						// old fee instead of stacking it.
						baojiaBili = Float.valueOf(acd.getStringValue("insured"));
						allMoney += baojiaBili;
						allMoney -= Float.valueOf(youhuiquan);
						if(allMoney<0){
							allMoney =0f;
						}
						total.setText(fnum.format(allMoney));
						price.setText("总价:"+fnum.format(allMoney)+"元");
						pop.dismiss();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						return null;
					}
				});
				ServiceController.addService(acd, NextActivity.this);
			}
			}
		});
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}
