/*
 * Resets a password by phone number. One button asks the SMS endpoint to send a code to the
 * entered number. The other validates the form and posts the phone, code, new password and push id
 * to the password-update endpoint. Both requests show the server's message through the progress
 * HUD, and a successful reset closes the screen one second later.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

//忘记密码页面
public class ForgetPsActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_ma;
	private EditText et_password;
	private EditText et_password1;
	private Button btn_ma;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		et_phone = getView(R.id.et_phone);
		et_ma = getView(R.id.et_ma);
		et_password = getView(R.id.et_password);
		et_password1 = getView(R.id.et_password1);
		btn_ma = getView(R.id.btn_ma);
		btn_ma.setOnClickListener(this);
		btn_login = getView(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	private void initTitle() {
		setBack();
		showTitle("忘记密码");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_forget_ps;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ma:
			initMa();
			break;
		case R.id.btn_login:
			initResetPs();
			break;
		}

	}

	private void initResetPs() {
		// Fields are trimmed and then checked in order: phone, code, both passwords, then whether
		// the passwords match. The first failing check shows its error and returns before any
		// request is sent. For example, a phone field holding only spaces trims to empty and fails
		// the first check.
		String phone = et_phone.getText().toString().trim();
		String ma = et_ma.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String password1 = et_password1.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
			return;
		} else if (TextUtils.isEmpty(ma)) {
			mSVProgressHUD.showErrorWithStatus("请输入验证码");
			return;
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)) {
			mSVProgressHUD.showErrorWithStatus("请输入密码");
			return;
		} else if (!password.equals(password1)) {
			mSVProgressHUD.showErrorWithStatus("两次密码不一致");
			return;
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/updateUserInfoPassword");
		acd.putStringValue("mobile", phone);
		acd.putStringValue("password", password);
		acd.putStringValue("code", ma);
		acd.putStringValue("deviceinfo", App.jpushId);
		// Both callbacks read "message" from the reply, so server text is shown on failure as well
		// as success.
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd
						.getStringValue("message"));
				// Finishing after 1000 ms keeps the success message on screen for a second;
				// finishing at once would remove it along with the activity.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						finish();
					}
				};
				handler.postDelayed(runnable, 1000);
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

	private void initMa() {
		// Only the phone is needed to request a code. An empty trimmed number shows an error and
		// sends nothing; otherwise the number goes to the SMS endpoint with the fixed type "2".
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
		} else {
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/index/sms");
			acd.putStringValue("mobile", phone);
			acd.putStringValue("type", "2");
			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd
							.getStringValue("message"));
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
	}

}
