/*
 * Checks the phone and password, then sends them with the push device id to the login endpoint
 * through ServiceController. On success the returned data object goes into App.acd, the
 * credentials are saved to preferences and the main screen opens. On error the server's message
 * shows in the HUD. On creation the saved phone is prefilled, and when auto-login is on and a
 * password is saved, login starts at once.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.utils.SPUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone; // 手机号
	private EditText et_password; // 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		showTitle("登录");
		et_phone = getView(R.id.et_phone);
		et_password = getView(R.id.et_password);
		getView(R.id.btn_login).setOnClickListener(this);
		getView(R.id.tv_register).setOnClickListener(this);
		getView(R.id.tv_forget).setOnClickListener(this);
		// The "" default keeps setText receiving a String even before any phone was saved.
		et_phone.setText((String) SPUtil.get(this, "mobile", ""));
		// 保存过密码时自动登录
		String password = (String) SPUtil.get(this, "password", "");
		if (App.isAutoLogin && !TextUtils.isEmpty(password)) {
			et_password.setText(password);
			// Auto-login goes through the same checks as a button press.
			initLogin();
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			initLogin();
			break;
		case R.id.tv_register:
			startActivity(RegisterActivity.class);
			break;
		case R.id.tv_forget:
			startActivity(ForgetPsActivity.class);
			break;
		default:
			break;
		}
	}

	private void initLogin() {
		// Input is trimmed, so whitespace-only input counts as empty.
		final String phone = et_phone.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
		} else if (TextUtils.isEmpty(password)) {
			mSVProgressHUD.showErrorWithStatus("请输入密码");
		} else {
			mSVProgressHUD.showWithStatus("登录中...");
			// The request is one key-value record that holds the url, the form fields and, under
			// "iservice", the callback object.
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/user/login");
			acd.putStringValue("mobile", phone);
			acd.putStringValue("password", password);
			acd.putStringValue("deviceinfo", App.jpushId);
			acd.putObjectValue("iservice", new IServiceLogic() {
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					// Later screens read the user id and ticket from App.acd, as ChongzhiActivity
					// does.
					App.acd = acd.getDataValue("data");
					// Credentials are saved only after a successful login, so a rejected password
					// never replaces the stored one.
					SPUtil.put(LoginActivity.this, "mobile", phone);
					SPUtil.put(LoginActivity.this, "password", password);
					startActivity(MainActivity.class);
					return null;
				}

				public AbstractCommonData doError(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					// After dismiss, the second show cancels the pending removal, so the error box
					// replaces the spinner in place.
					mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
					return null;
				}
			});
			ServiceController.addService(acd, this);
		}
	}
}
