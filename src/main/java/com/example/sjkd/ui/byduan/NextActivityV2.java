/*
 * Lets the user review, price and submit a delivery order. It reads the addresses, weight,
 * distance and base price from the launching Intent, fills the sender, recipient and goods fields,
 * then sends requests for same-day availability, the per-step extra fare, the user's points and a
 * default vehicle. Each server callback and each popup choice (vehicle, invoice, coupon) updates
 * the shared fields priceIn, vehicleFee, youhuiquan and fp_name, then recomputes the displayed
 * total from them. Submitting checks the fields, shows a confirmation popup with the total, and on
 * confirm passes everything to TijiaoOrderActivity; the title-bar action forwards to NextActivity
 * instead.
 */
package com.example.sjkd.ui.byduan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.example.sjkd.ui.NextActivity;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.byduan.JiFenActivityV2;
import com.example.sjkd.utils.Arith;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提交订单页面
 */
public class NextActivityV2 extends BaseActivity implements OnClickListener 
{
	// 配送的车辆id
	private String vehicleid = "";
	/**
	 * Bound in initView; name/phone hold the sender and name1/phone1 the recipient, matching the
	 * extras built in beginTijiao and the contact request codes 0 and 100.
	 */
	private TextView peisong, price, meter, kg, ji_name, shou_name, time, total;
	private EditText name, phone, name1, phone1, type, beizhu;
	private RadioGroup rg;
	/**
	 * "0" means immediate pickup and "1" a scheduled time; beginTijiao only checks whether the
	 * value is "0".
	 */
	private String NowOrWaitTime;
	


	// 发票名称
	private String fp_name = "";
	// 发票收件地址
	private String fp_address = "";
	// 弹出框（进行配送方式选择、发票选择、积分选择）
	private PopupWindow pop;
	// 编辑框
	private EditText fapiao_name, fapiao_address;
	// 加的数量
	private TextView tvNum;

	// 货物重量
	private String number = null;
	/**
	 * Used only on SDK 16 and 17, to tell the first date or time callback of one pick from a
	 * repeated one; both are reset each time the time field is tapped.
	 */
	private boolean isShowDate = false;
	private boolean isShowTime = false;
	private TimePickerDialog timeDialog;
	private DatePickerDialog dateDialog;
	/**
	 * Recreated on each tap of the time field; the date listener appends "year-month-day " and the
	 * time listener then appends "hour:minute".
	 */
	private StringBuffer pickupTime;
	private int num;
	/**
	 * Step added or removed by the +/- buttons, loaded by getAddPice; it stays 0 until that
	 * response arrives, so the buttons change nothing before then.
	 */
	private int addPice;
	/**
	 * Read by the four-way total formulas and by beginTijiao, which sends the points balance only
	 * when this is true.
	 */
	private boolean isUseIntegral = false;
	/**
	 * Points balance from initIntegral; stays empty until that response arrives, and an empty
	 * value disables the points branches of the formulas.
	 */
	private String integral = "";
	private boolean flag = false;
	/**
	 * Delivery speed code: "1" or "2", defaulting to "2"; getPice overwrites it and both submit
	 * paths forward it.
	 */
	private String that_time = "2";
	private boolean isJiNumber = true;
	// 配送方式的车的金额
	private float priceIn = 0;
	private TextView quanTextView;
	/**
	 * Final amount after the invoice factor and the coupon, floored at 0; recomputed by every
	 * price callback and by the confirmation popup.
	 */
	private Float allMoney;
	/**
	 * Coupon amount kept as text and parsed with Float.valueOf in each formula, so it must stay
	 * numeric; "0" means no coupon.
	 */
	private String youhuiquan = "0";
	/**
	 * Stays null until a coupon comes back from JiFenActivityV2; only a non-null value makes the
	 * submit paths send coupon extras.
	 */
	private String quanId;
	/**
	 * Runs initTijiao on the thread that created the handler, casting msg.obj to View, so any
	 * message sent here must carry a View.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			initTijiao((View) msg.obj);
		};
	};

	/**
	 * The order matters: initView binds the views that initData and every server callback write
	 * to, so it must run before them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		number = getIntent().getStringExtra("num");

		// priceIn and allMoney both start at the Intent's "price"; a missing or non-numeric extra
		// throws here and the screen cannot start.
		allMoney = priceIn = Float.valueOf(getIntent().getStringExtra("price"));

		initTitle();

		initView();

		initIntegral();

		initData();

		// These three requests are independent; each callback rewrites its own shared fields and,
		// where it prices, the totals.
		getVehicle();
		hsDangRiDa();
		getAddPice();
	}

	
	
	/**
	 * 提交订单之前判断同城速递当日达是否显示
	 */
	private void hsDangRiDa()
	{
		// Asks the server whether same-day delivery is offered for the sender's area (App.fa_id3).
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/getToday_status");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("area_id", App.fa_id3);   //区域id
		acd.putObjectValue("iservice", new IServiceLogic()
		{
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acds)
			{
				mSVProgressHUD.dismiss();
				// Only "1" offers the user a choice; any other status silently selects type "2".
				if(acds.getStringValue("today_status").equals("1"))
				{
					showCaurierMessage();
				}
				else
				{
					getPice("2");
				}
				return null;
			}
			
			@Override
			public AbstractCommonData doError(AbstractCommonData acd)
			{
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	
	/**
	 * Shows a modal choice between the two delivery speeds; the price-table link opens
	 * JiageActivity without closing the dialog.
	 */
	public void showCaurierMessage()
	{
		final Dialog dialog=new Dialog(this, R.style.myDialogTheme);
		View courierLayout = LayoutInflater.from(this)
				.inflate(R.layout.select_jisu_dangri, null);
		View jiage=courierLayout.findViewById(R.id.jiage);
		jiage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(JiageActivity.class);
			}
		});
		View sDangRi=courierLayout.findViewById(R.id.dangrida);
		sDangRi.setOnClickListener(new OnClickListener()
		{
					
			@Override
			public void onClick(View v)
			{
				// Choosing this option requests a server price for type "1" before closing.
				getPice("1");
					dialog.dismiss();
					
					
				}
			});
		View sXianShi=courierLayout.findViewById(R.id.xianshida);
		sXianShi.setOnClickListener(new OnClickListener()
		{
					
					@Override
					public void onClick(View v)
					{
						getPice("2");
						dialog.dismiss();
						
					}
				});
		// Neither Back nor an outside touch closes the dialog, so only the two choice buttons
		// dismiss it and that_time is always chosen.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(courierLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// For example, a 1080 px wide screen gives (int)(1080 × 0.63334) = 684 px; the width is
		// applied to the window after show().
		params.width =(int)(getResources().getDisplayMetrics().widthPixels*0.63334);    //宽度为屏幕宽度的0.63334倍
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Always records the type in that_time, but only types other than "2" fetch a new price; for
	 * "2" priceIn keeps its current value.
	 */
	private void getPice(String type)
	{
		that_time = type;
		if (!type.equals("2"))
		{
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/order/getPriceInfo");
			acd.putStringValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			acd.putStringValue("start_address_lat", App.fa_lat);
			acd.putStringValue("start_address_lng", App.fa_lng);
			acd.putStringValue("end_address_lat", App.shou_lat);
			acd.putStringValue("end_address_lng", App.shou_lng);
			acd.putStringValue("goodskg", getIntent().getStringExtra("num"));
			acd.putStringValue("that_time", type);
			acd.putStringValue("area_id", App.fa_id3);
			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acds) {
					mSVProgressHUD.dismiss();
					// The server price replaces the base price; the total below is then rebuilt
					// from the shared fields.
					priceIn = Float.valueOf(acds.getDataValue("data")
							.getStringValue("price"));

					DecimalFormat fnum = new DecimalFormat("##0.00");

					// Total = (base + vehicle fee + extra amount) × 1.17 if an invoice name is
					// set, otherwise × 1. For example, 20 + 5 + 3 = 28, and with an invoice 28 ×
					// 1.17 = 32.76.
					allMoney = (float) ((priceIn + vehicleFee + Float.valueOf(tvNum
							.getText().toString().trim())) * (TextUtils.isEmpty(fp_name) ? 1 : 1.17));
					// The coupon is subtracted after the invoice factor; a coupon larger than the
					// total yields 0 instead of a negative amount.
					allMoney = allMoney - Float.valueOf(youhuiquan);
					if(allMoney < 0)
						allMoney = 0.0F;

					total.setText(fnum.format(allMoney));
					price.setText("总价:" + fnum.format(allMoney) + "元");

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

	}

	/**
	 * Loads the step amount for the +/- buttons for the sender's area.
	 */
	private void getAddPice() {
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/order/getFare");
			acd.putStringValue("area_id", App.fa_id3);
			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acds) {
					mSVProgressHUD.dismiss();
					// Integer.parseInt throws on a non-integer fare such as "2.5".
					addPice = Integer.parseInt(acds.getStringValue("fare"));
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

	/**
	 * Requests page 1 of the user's points info only to read the current balance.
	 */
	private void initIntegral() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserIntegralInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				integral = acd.getDataValue("data").getStringValue("integral");
				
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

	/**
	 * Shows the Intent's price rounded to two decimals until a server callback replaces the total.
	 */
	private void initData() {
		totalMoney = Arith.round(Float.valueOf(getIntent().getStringExtra(
				"price")), 2);
		price.setText("总价:" + totalMoney + "元");
		meter.setText("距离:" + getIntent().getStringExtra("meter"));
		kg.setText("重量:" + getIntent().getStringExtra("num") + "公斤");
		ji_name.setText(getIntent().getStringExtra("start_address"));
		shou_name.setText(getIntent().getStringExtra("end_address"));

		total.setText("" + totalMoney);

		((RadioButton) rg.getChildAt(0)).setChecked(true);
		NowOrWaitTime="0";
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// INVISIBLE rather than GONE keeps the time field's space in the layout when
				// switching to immediate pickup.
				switch (checkedId) {
				case R.id.now:
					time.setVisibility(View.INVISIBLE);
					NowOrWaitTime="0";
					break;
				case R.id.wait:
					time.setVisibility(View.VISIBLE);
					NowOrWaitTime="1";
					break;
				}

			}
		});
	}

	private double totalMoney;

	/**
	 * Registers this activity as the click handler for the submit, invoice, delivery, +/-,
	 * contact-picker and points rows, then binds the fields.
	 */
	private void initView() 
	{
		getView(R.id.btn_tijiao).setOnClickListener(this);

		getView(R.id.rl_fapiao).setOnClickListener(this);

		getView(R.id.rl_peisong).setOnClickListener(this);

		getView(R.id.tv_jia).setOnClickListener(this);

		getView(R.id.tv_jian).setOnClickListener(this);

		getView(R.id.iv).setOnClickListener(this);
		
		getView(R.id.iv1).setOnClickListener(this);
		
		getView(R.id.rl_jifen).setOnClickListener(this);

		tvNum = getView(R.id.num);
		quanTextView = getView(R.id.youhuiquan);

		rg = getView(R.id.rg);
		// 提货时间
		time = getView(R.id.time);
		time.setOnClickListener(this);
		// 备注
		beizhu = getView(R.id.beizhu);
		type = getView(R.id.type);
		// 配送方式
		peisong = getView(R.id.peisong);
		// 总价
		price = getView(R.id.price);
		// 距离
		meter = getView(R.id.meter);
		kg = getView(R.id.kg);
		total = getView(R.id.total);
		name = getView(R.id.name);
		phone = getView(R.id.phone);
		phone1 = getView(R.id.phone1);
		name1 = getView(R.id.name1);
		tvNum = getView(R.id.num);

		ji_name = getView(R.id.ji_name);
		shou_name = getView(R.id.shou_name);

		// Prefills the contacts from the n1/n2/p1/p2 extras and the goods name from
		// App.last_goods_name.
		name.setText(getIntent().getStringExtra("n1"));
		name1.setText(getIntent().getStringExtra("n2"));
		phone.setText(getIntent().getStringExtra("p1"));
		phone1.setText(getIntent().getStringExtra("p2"));
		type.setText(App.last_goods_name);
	}

	private void initTitle() 
	{
		setBack();
		showTitle("提交订单");
		// Checks the same five fields as initTijiao, but not the vehicle, then opens NextActivity
		// with the base price only, without the vehicle fee, extras or coupon.
		setRightText("详细", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// 寄件人信息判断
				if (TextUtils.isEmpty(name.getText().toString())) 
				{
					mSVProgressHUD.showInfoWithStatus("请输入寄件人姓名");
				} 
				else if (TextUtils.isEmpty(phone.getText().toString())) 
				{
					mSVProgressHUD.showInfoWithStatus("请输入寄件人电话");
				} 
				// 收件人信息判断
				else if (TextUtils.isEmpty(name1.getText().toString())) 
				{
					mSVProgressHUD.showInfoWithStatus("请输入收件人姓名");
				} 
				else if (TextUtils.isEmpty(phone1.getText().toString())) 
				{
					mSVProgressHUD.showInfoWithStatus("请输入收件人电话");
				} 
				// 物品信息
				else if (TextUtils.isEmpty(type.getText().toString())) 
				{
					mSVProgressHUD.showInfoWithStatus("请输入物品名称");
				} 
				else 
				{
					Intent intent = new Intent(NextActivityV2.this, NextActivity.class);
					// 地址
					intent.putExtra("start_address", getIntent().getStringExtra("start_address"));
					intent.putExtra("end_address", getIntent().getStringExtra("end_address"));
					// Concatenating a float gives text such as "25.0".
					intent.putExtra("price", priceIn + "");
					intent.putExtra("meter", getIntent().getStringExtra("meter"));
					intent.putExtra("num", getIntent().getStringExtra("num"));
					// 寄件人、收件人信息
					intent.putExtra("n1", name.getText().toString());
					intent.putExtra("n2", name1.getText().toString());
					intent.putExtra("p1", phone.getText().toString());
					intent.putExtra("p2", phone1.getText().toString());
					
					intent.putExtra("that_time", that_time);
					// 物品信息
					intent.putExtra("type", type.getText().toString());
					// The coupon id and amount are sent only after a coupon has been chosen.
					if(quanId != null)
					{
						intent.putExtra("id", quanId);
						intent.putExtra("money", youhuiquan);
					}
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public int setLayout()
	{
		return R.layout.activity_next_activity_v2;
	}

	@Override
	public void onClick(View v) 
	{
		// 软键盘隐藏
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

		switch (v.getId()) 
		{
		// Request code 0 fills the sender and 100 fills the recipient; onActivityResult branches
		// on these codes.
		case R.id.iv://添加寄件人电话（打开通讯录）
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.iv1://添加收件人电话（打开通讯录）
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 100);
			isJiNumber = false;
			break;
		// The time dialog is shown first and the date dialog on top of it, so the user picks the
		// date, then the time, and pickupTime receives them in that order.
		case R.id.time://提货时间
			isShowDate = false;
			isShowTime = false;
			pickupTime = new StringBuffer();
			dataPickerDialog();
			timePickerDialog();
			timeDialog.show();
			dateDialog.show();
			break;
		case R.id.tv_jian:
			// Example: with the counter at 5 and a step of 5, the result 0 is shown; at 3 the
			// result -2 is rejected and nothing changes.
			num = Integer.valueOf(tvNum.getText().toString());
			num -= addPice;
			if (num >= 0) {
				tvNum.setText(String.valueOf(num));
				DecimalFormat fnum1 = new DecimalFormat("##0.00");

				// Adjusts the displayed total directly by the step instead of recomputing it;
				// later recomputes read tvNum, so they include the same amount.
				total.setText(fnum1.format(Float.valueOf(total.getText()
						.toString()) - addPice));
				price.setText("总价:" + total.getText() + "元");
				
			}
			break;
		// The plus button has no upper bound; each press adds one step to both the counter and the
		// displayed total.
		case R.id.tv_jia: 
			num = Integer.valueOf(tvNum.getText().toString());
			num += addPice;
			tvNum.setText(String.valueOf(num));
			totalMoney += 1;
			DecimalFormat fnum2 = new DecimalFormat("##0.00");

			total.setText(fnum2.format((Float.valueOf(total.getText()
					.toString()) + addPice)));
			price.setText("总价:" + total.getText() + "元");
			
			break;
		case R.id.rl_peisong://配送
			if(getInputStatus()) {
				imm.hideSoftInputFromWindow(beizhu.getWindowToken(), 0);
			}
			initPeisongPop(v);
			break;
		case R.id.rl_fapiao://发票
			initFapiaoPop(v);
			break;
		case R.id.rl_jifen://积分、优惠券
		{
			Intent intent = new Intent(this, JiFenActivityV2.class);
			intent.putExtra("use", "use");
			// Request code 1 routes the returned coupon to the coupon branch of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.btn_tijiao:
			initTijiao(v);
			break;
		case R.id.tv_cancel:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		// Confirm button of the invoice popup: both invoice fields are required before the name
		// and address are stored.
		case R.id.tv_publish:
			if (TextUtils.isEmpty(fapiao_name.getText().toString())) {
				toast("请输入发票名称");
			} else if (TextUtils.isEmpty(fapiao_address.getText().toString())) {
				toast("请输入邮寄地址");
			} else {
				flag = true;
				fp_name = fapiao_name.getText().toString();
				fp_address = fapiao_address.getText().toString();
				float money = 0;
				DecimalFormat fnum = new DecimalFormat("##0.00");
				// Four cases for base sum S = priceIn + extra + vehicleFee: invoice only S × 1.17;
				// points only S × 0.9; both S × 1.17 − priceIn × 0.1; neither S. For example, S =
				// 28 and priceIn = 20 give 32.76, 25.2, 30.76 and 28.
				if (!TextUtils.isEmpty(fp_name) && !isUseIntegral) {
					money = (float) ((priceIn + Float.valueOf(tvNum.getText()
							.toString().trim()) + vehicleFee) * 1.17);
				} else if (TextUtils.isEmpty(fp_name) && isUseIntegral
						&& !TextUtils.isEmpty(integral)) {
					money = (float) ((priceIn + Float.valueOf(tvNum.getText()
							.toString().trim()) + vehicleFee) * 0.9);
				} else if (!TextUtils.isEmpty(fp_name) && isUseIntegral
						&& !TextUtils.isEmpty(integral)) {
					money = (float) ((priceIn + Float.valueOf(tvNum.getText()
							.toString().trim()) + vehicleFee) * 1.17 - (float) (priceIn * 0.1));
				} else if (TextUtils.isEmpty(fp_name) && !isUseIntegral) {
					money = (float) (priceIn + vehicleFee + Float.valueOf(tvNum
							.getText().toString().trim()));
				}
				money = money - Float.valueOf(youhuiquan);
				if(money < 0)
					money = 0.0F;
				total.setText(fnum.format(money));
				price.setText("总价:" + fnum.format(money) + "元");
				if (pop != null) {
					pop.dismiss();
				}
			}
			break;
		// Confirm button of the total popup; the popup is dismissed even when beginTijiao stops
		// for a missing time.
		case R.id.btn_start:
			beginTijiao();
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.btn_cancel:
			if (pop != null) {
				pop.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Gathers every field into extras for TijiaoOrderActivity; "price" carries the label text with
	 * its prefix and unit, while "total" carries allMoney as a plain float string.
	 */
	private void beginTijiao() {
		Intent intent = new Intent(NextActivityV2.this, TijiaoOrderActivity.class);
		// 寄件人地址
		intent.putExtra("ji_address", ji_name.getText().toString());
		// 寄件人姓名
		intent.putExtra("name", name.getText().toString());
		// 寄件人电话
		intent.putExtra("phone", phone.getText().toString().trim());
		// 收件人地址
		intent.putExtra("shou_address", shou_name.getText().toString());
		// 收件人姓名
		intent.putExtra("name1", name1.getText().toString());
		// 收件人电话
		intent.putExtra("phone1", phone1.getText().toString().trim());
		// 物品的名称
		intent.putExtra("type", type.getText().toString());
		// 备注
		intent.putExtra("beizhu", beizhu.getText().toString());
		// 寄件人的选择的车辆id
		intent.putExtra("vehicleid", vehicleid);
		// 发票
		intent.putExtra("fp_name", fp_name);
		// 发票的收货地址
		intent.putExtra("fp_address", fp_address);
		// 配送超过几公斤要加的钱
		intent.putExtra("plus_amount", tvNum.getText().toString());
		// 重量
		intent.putExtra("num", getIntent().getStringExtra("num"));
		// 距离
		intent.putExtra("meter", getIntent().getStringExtra("meter"));
		// 当日达或者是闲时达
		intent.putExtra("that_time", that_time);
		intent.putExtra("insured", "0");  //0为未保价
		
		if(quanId != null) {
			intent.putExtra("coupon", quanId);
		}
		
		if (isUseIntegral) {
			intent.putExtra("integral", integral);
		} else {
			intent.putExtra("integral", "");
		}

		intent.putExtra("price", price.getText().toString());
		
		// A scheduled pickup with an empty time field shows a prompt and returns before the
		// activity starts; otherwise the full "date time" text from pickupTime is sent.
		if ("0".equals(NowOrWaitTime)) {
			intent.putExtra("time", "立即取件");
		} else {
			if (TextUtils.isEmpty(time.getText().toString())) {
				mSVProgressHUD.showInfoWithStatus("请输入时间");
				return;
			} else {
				intent.putExtra("time", pickupTime.toString());
			}
		}
		intent.putExtra("total", String.valueOf(allMoney));
		startActivity(intent);
	}

	/**
	 * Result code 11 is treated as a cancelled pick and, like a null Intent, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 取消选择时没有返回数据
		if (resultCode != 11 && data != null)
		{
			if (requestCode == 1) 
			{
				// The returned coupon amount and id replace any earlier coupon, and the total is
				// rebuilt with the two-way invoice formula.
				youhuiquan = data.getStringExtra("money");
				quanId = data.getStringExtra("id");
				quanTextView.setText("￥" + youhuiquan);

				DecimalFormat fnum = new DecimalFormat("##0.00");

				allMoney = (float) ((priceIn + vehicleFee + Float.valueOf(tvNum.getText().toString().trim())) * (TextUtils.isEmpty(fp_name) ? 1 : 1.17));
				allMoney = allMoney - Float.valueOf(youhuiquan);
				if(allMoney < 0)
					allMoney = 0.0F;

				total.setText(fnum.format(allMoney));
				price.setText("总价:" + fnum.format(allMoney) + "元");
			} 
			else 
			{
				// 读取通讯录联系人
				ContentResolver resolver = getContentResolver();
				Uri contactData = data.getData();

				// Reads the picked contact's name and id, then queries every phone row that
				// belongs to that contact id.
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();
				String username = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				Cursor phones = resolver.query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

				if (requestCode == 0) 
				{
					// Each phone row overwrites the fields, so the contact's last number wins; a
					// contact with no phone leaves the fields unchanged.
					while (phones.moveToNext()) 
					{
						String usernum = phones.getString(phones
								.getColumnIndex(Phone.NUMBER));
						name.setText(username);
						phone.setText(usernum);
					}
					
				}
				else if(requestCode == 100)
				{
					while (phones.moveToNext()) 
					{
						String usernum = phones.getString(phones
								.getColumnIndex(Phone.NUMBER));
						name1.setText(username);
						phone1.setText(usernum);
					}
				}
				phones.close();
			}
		}
	}

	/**
	 * Builds a 24-hour picker preset to the current time; minutes are not zero-padded, so 9:05
	 * becomes "9:5".
	 */
	private void timePickerDialog()
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		timeDialog = new TimePickerDialog(this, new OnTimeSetListener() 
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				// On SDK 16 and 17 the first callback only appends to pickupTime and sets
				// isShowTime, and any later callback in the same pick writes the time to the
				// field; other versions append and show on every call.
				if ("16".equals(Build.VERSION.SDK)
						|| "17".equals(Build.VERSION.SDK)) 
				{
					if (isShowTime) 
					{
						time.setText(hourOfDay + ":" + minute);	
					} 
					else 
					{
						pickupTime.append(hourOfDay+":"+minute);
						isShowTime = true;
					}
				}
				else
				{
					pickupTime.append(hourOfDay+":"+minute);
					time.setText(hourOfDay + ":" + minute);
				}
			}
		}, hour, minute, true);
	}

	/**
	 * Builds a date picker preset to today; Calendar months start at 0, so monthOfYear 0 is
	 * written as 1, and the trailing space separates the date from the time appended next.
	 */
	private void dataPickerDialog() 
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dateDialog = new DatePickerDialog(this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Same first/repeat handling as the time picker; on other versions the field first
				// shows the date, then the time listener replaces it with the time alone, while
				// pickupTime keeps both parts.
				if ("16".equals(Build.VERSION.SDK)
						|| "17".equals(Build.VERSION.SDK)) {
					if (isShowDate) {
						time.setText(pickupTime.toString());
					} else {
						pickupTime.append(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth + " ");
						isShowDate = true;
					}
				}

				else {
					pickupTime.append(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
							+ " ");
					time.setText(pickupTime.toString());
				}

			}
		}, year, month, day);
	}

	/**
	 * Reports only the first missing item; vehicleid is filled by getVehicle's default or by the
	 * delivery popup, and only a complete form opens the confirmation popup.
	 */
	private void initTijiao(View v)
	{
		if (TextUtils.isEmpty(name.getText().toString()))
		{
			mSVProgressHUD.showInfoWithStatus("请输入寄件人姓名");
		} 
		else if (TextUtils.isEmpty(phone.getText().toString())) 
		{
			mSVProgressHUD.showInfoWithStatus("请输入寄件人电话");
		}
		else if (TextUtils.isEmpty(name1.getText().toString())) 
		{
			mSVProgressHUD.showInfoWithStatus("请输入收件人姓名");
		}
		else if (TextUtils.isEmpty(phone1.getText().toString())) 
		{
			mSVProgressHUD.showInfoWithStatus("请输入收件人电话");
		}
		else if (TextUtils.isEmpty(type.getText().toString())) 
		{
			mSVProgressHUD.showInfoWithStatus("请输入物品名称");
		}
		else if (TextUtils.isEmpty(vehicleid)) 
		{
			mSVProgressHUD.showInfoWithStatus("请选择配送方式");
		}
		else
		{
			initPopIntegral(v);
		}
	}

	/**
	 * Recomputes allMoney with the two-way invoice formula, which leaves out the points cases,
	 * shows it in a popup 95% of the screen width, and routes its buttons to onClick.
	 */
	private void initPopIntegral(View v) 
	{
		// 显示总价
		DecimalFormat fnum = new DecimalFormat("##0.00");
		
		pop = new PopupWindow();
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.pop_integral, null);
		TextView info = view.findViewById(R.id.text_info);
		view.findViewById(R.id.btn_start).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		allMoney = (float) ((priceIn + vehicleFee + Float.valueOf(tvNum.getText().toString().trim())) * (TextUtils.isEmpty(fp_name) ? 1 : 1.17));
		allMoney = allMoney - Float.valueOf(youhuiquan);
		if(allMoney < 0)
			allMoney = 0.0F;

		info.setText("总价：" + fnum.format(allMoney) + "元");
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth((int) (manager.getDefaultDisplay().getWidth() * 0.95));
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	// 配送方式的附加费用
	private double vehicleFee = 0.00;

	/**
	 * The popup opens at once with an empty list; the list and its click handler are attached when
	 * the vehicle response arrives.
	 */
	private void initPeisongPop(View v) 
	{
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_peisong, null);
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
				final List<String> list_id = new ArrayList<String>();
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				// Collects the ids in the same order as the adapter's rows, so a clicked position
				// maps straight to its vehicleid.
				for (int i = 0; i < list.size(); i++) {
					list_id.add(list.get(i).getStringValue("vehicleid"));
				}
				listView.setAdapter(new PopPeisongAdapter(list,
						NextActivityV2.this));
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						peisong.setText(list.get(position).getStringValue(
								"vehicle_name"));
						vehicleid = list_id.get(position);
						// 提货费
						String pickupFee = list.get(position).getStringValue("chaprice");
						
						// 包装
						vehicleFee = list.get(position).getDoubleValue("tool_price");
						
						// Example: tool_price 3 and chaprice "2.5" give a fee of 5.5, which is
						// added to the base price in the total below.
						vehicleFee = vehicleFee + Float.parseFloat(pickupFee);
						vehicleFee = Arith.round(vehicleFee,2);
						DecimalFormat fnum = new DecimalFormat("##0.00");
						// 总价
						allMoney = (float) ((priceIn + vehicleFee + Float.valueOf(tvNum
								.getText().toString().trim())) * (TextUtils.isEmpty(fp_name) ? 1 : 1.17));
						allMoney = allMoney - Float.valueOf(youhuiquan);
						if(allMoney < 0)
							allMoney = 0.0F;
						
						total.setText(fnum.format(allMoney));
						price.setText("总价:" + fnum.format(allMoney) + "元");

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

		ServiceController.addService(acd, this);

		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	// 发票
	private void initFapiaoPop(View v) 
	{
		// Reopening the invoice popup prefills the previously confirmed name and address.
		pop = new PopupWindow();

		View view = LayoutInflater.from(this).inflate(R.layout.pop_fapiap, null);
		TextView tvCancel = view.findViewById(R.id.tv_cancel);
		TextView tvPublish = view.findViewById(R.id.tv_publish);
		fapiao_name = view.findViewById(R.id.fapiao_name);
		fapiao_address = view.findViewById(R.id.fapiao_address);

		if (!TextUtils.isEmpty(fp_name)) {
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
		// Lets the popup's text fields take the soft keyboard and resize the popup above it.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * @function 获取车辆
	 */
	private void getVehicle() 
	{
		// Sends the same vehicle request as the delivery popup but preselects the first result; an
		// empty list leaves vehicleid empty, so submitting asks the user to choose.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putStringValue("start_area_id", App.fa_id3);
		acd.putStringValue("goodskg", number);
		acd.putStringValue("start_address_lat", App.fa_lat);
		acd.putStringValue("start_address_lng", App.fa_lng);
		acd.putStringValue("end_address_lat", App.shou_lat);
		acd.putStringValue("end_address_lng", App.shou_lng);
		acd.putObjectValue("iservice", new IServiceLogic() 
		{
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) 
			{
				mSVProgressHUD.dismiss();
				List<String> list_id = new ArrayList<String>();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				if (list.size() > 0)
				{
					vehicleid = list.get(0).getStringValue("vehicleid");
					peisong.setText(list.get(0).getStringValue("vehicle_name"));
					String pickupFee = list.get(0).getStringValue("chaprice");
					
					vehicleFee = list.get(0).getDoubleValue("tool_price");
					vehicleFee = vehicleFee + Float.parseFloat(pickupFee);
					vehicleFee = Arith.round(vehicleFee,2);
					
					DecimalFormat fnum = new DecimalFormat("##0.00");
					// Same four invoice/points cases as the invoice confirm; if points are on but
					// the balance is empty, no case matches and the earlier allMoney is reused
					// before the coupon is subtracted.
					if (!TextUtils.isEmpty(fp_name) && !isUseIntegral)
					{
						allMoney = (float) ((priceIn + Float.valueOf(tvNum.getText().toString().trim()) + vehicleFee) * 1.17);
					}
					else if (TextUtils.isEmpty(fp_name) && isUseIntegral && !TextUtils.isEmpty(integral))
					{
						// 使用积分（九折）
						allMoney = (float) ((priceIn + Float.valueOf(tvNum.getText().toString().trim()) + vehicleFee) * 0.9);
					} 
					else if (!TextUtils.isEmpty(fp_name) && isUseIntegral && !TextUtils.isEmpty(integral)) 
					{
						// 发票和积分同时使用
						allMoney = (float) ((priceIn + Float.valueOf(tvNum.getText().toString().trim()) + vehicleFee) * 1.17 - (float) (priceIn * 0.1));
					} 
					else if (TextUtils.isEmpty(fp_name) && !isUseIntegral) 
					{
						allMoney = (float) (priceIn + vehicleFee + Float.valueOf(tvNum.getText().toString().trim()));
					}
					allMoney = allMoney - Float.valueOf(youhuiquan);
					if(allMoney < 0)
						allMoney = 0.0F;

					total.setText(fnum.format(allMoney));
					price.setText("总价:" + fnum.format(allMoney) + "元");
				}
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {

				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
}
