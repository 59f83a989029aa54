/*
 * Handles account sign-up: one button requests an SMS verification code for the entered phone
 * number, and another checks the form and posts the registration. onCreate builds the title and
 * wires every control. onClick then dispatches taps to the agreement page, to initMa or to
 * initRegister. Both requests go through ServiceController with an IServiceLogic callback whose
 * doSuccess and doError dismiss the progress HUD and show the server's "message". The agreement
 * checkbox only updates the flag field, which initRegister reads before it validates anything
 * else.
 */
package com.example.sjkd.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.ui.byduan.XieYiActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone; // 手机号
	private EditText et_ma; // 验证码
	private EditText et_password; // 密码
	private EditText et_password1; // 再次密码
	/**
	 * Mirrors the agreement checkbox. It starts as true, so registration passes the agreement
	 * check until the box's state changes to unchecked.
	 */
	private boolean flag = true;
	private CheckBox checkBox;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();

	}

	// 初始化数据
	private void initData() {

	}

	/*
	 * 初始化控件
	 */
	private void initView() {

		getView(R.id.btn_ma).setOnClickListener(this);
		getView(R.id.btn_login).setOnClickListener(this);
		et_phone = getView(R.id.et_phone);
		et_ma = getView(R.id.et_ma);
		et_password = getView(R.id.et_password);
		et_password1 = getView(R.id.et_password1);
		checkBox = getView(R.id.ctv_box);
		// Only records the new state in flag; no request or validation runs here.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				flag = isChecked;
				
			}
		});
		getView(R.id.tv_xieyi).setOnClickListener(this);

	}

	// 初始化标题
	private void initTitle() {
		setBack();
		showTitle("注册");

	}

	@Override
	public int setLayout() {
		// 返回注册，输入手机号获取验证码
		return R.layout.activity_register;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击跳转协议
		case R.id.tv_xieyi:
			startActivity(XieYiActivity.class);
			break;
		// 点击发送验证码到手机请求网络
		case R.id.btn_ma:
			// 收键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the phone field's window token to hide the soft keyboard before the code
			// request starts.
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			initMa();
			break;
		case R.id.btn_login:
			initRegister();
			break;
		default:
			break;

		}

	}

	/*
	 * 点击发送验证码如果手机号为空提示请输入手机号，否则发送请求验证码到手机
	 */
	private void initMa() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
		} else {
			mSVProgressHUD.showWithStatus("加载中...");
			// The request carries the trimmed phone number and type "1". The server's reply text
			// is shown as-is in either outcome.
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			// 请求网络
			acd.putStringValue("url",
					App.ROOTURL + "/Api/index/sms");
			acd.putStringValue("mobile", phone);
			acd.putStringValue("type", "1");
			acd.putObjectValue("iservice", new IServiceLogic() {
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd
							.getStringValue("message"));
					return null;
				}

				public AbstractCommonData doError(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showErrorWithStatus(acd
							.getStringValue("message"));
					return null;
				}
			});
			// Sends the request with this activity as context. The callback returns null in both
			// branches, so nothing is passed back to ServiceController.
			ServiceController.addService(acd, this);
		}

	}

	/*
	 * 点击注册。可以用手机号验证码跟密码注册账户，如果为空提示相应信息，再次输入密码不一致，提示密码不一致。相应内容正确，进行网络请求，注册成功页面关闭
	 */
	private void initRegister() {
		String phone = et_phone.getText().toString().trim(); // 手机号
		String ma = et_ma.getText().toString().trim(); // 验证码
		String password = et_password.getText().toString().trim();// 密码
		String password1 = et_password1.getText().toString().trim();// 再次密码
		
		//如果没有打钩提示请同意协议
		if(!flag){
			mSVProgressHUD.showErrorWithStatus("请同意注册协议");
			return;
		}

		// 手机号为空
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
			// 验证码为空
		} else if (TextUtils.isEmpty(ma)) {
			mSVProgressHUD.showErrorWithStatus("请输入验证码");
			// 密码为空
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)) {
			mSVProgressHUD.showErrorWithStatus("请输入密码");
			// 密码和再次输入密码不一致
		} else if (!password.equals(password1)) {
			mSVProgressHUD.showErrorWithStatus("两次密码不一致");
		} else {
			mSVProgressHUD.showWithStatus("加载中...");
			// 网络注册
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url",
					App.ROOTURL + "/Api/user/reg");
			acd.putStringValue("mobile", phone);
			acd.putStringValue("password", password);
			acd.putStringValue("code", ma);
			// Device info comes from App.jpushId and is read at the moment of the request.
			acd.putStringValue("deviceinfo", App.jpushId);
			acd.putObjectValue("iservice", new IServiceLogic() {
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd
							.getStringValue("message"));
					// 一秒后关闭页面
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							finish();
						}
					};
					// finish() runs 1000 ms later, which leaves the success status on screen
					// before the page closes.
					handler.postDelayed(runnable, 1000);

					return null;
				}

				public AbstractCommonData doError(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showErrorWithStatus(acd
							.getStringValue("message"));
					return null;
				}
			});
			ServiceController.addService(acd, this);
		}

	}

}
