/*
 * Withdrawal form: it shows the balance passed in the "money" extra, checks the entered amount
 * against it, requires a checked payment radio button, then opens TixianOtherActivity with the
 * amount and a "weixin" flag.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.TixianOtherActivity;

/**
 * 提现activity
 */
public class TixianActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup rg;
	private boolean zhifu = false;
	private TextView money;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("提现");
		getView(R.id.btn_tixian).setOnClickListener(this);
		rg = getView(R.id.rg);
		money = getView(R.id.money);
		et = getView(R.id.et);
		// The balance is shown only when the extra is non-empty; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("money"))) {
			money.setText(getIntent().getStringExtra("money"));
		}
	}

	@Override
	public int setLayout() {

		return R.layout.activity_tixian;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian:
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				mSVProgressHUD.showInfoWithStatus("请输入金额");
				break;
			}
			// Amount and balance are compared as floats, e.g. entering 50 against a balance of
			// 30.5 is rejected.
			Float amount = Float.valueOf(et.getText().toString());
			Float balance = Float.valueOf(money.getText().toString());
			if (amount > balance) {
				mSVProgressHUD.showInfoWithStatus("余额不足,请正确输入");
				break;
			}
			// Scans every radio child to find whether any payment method is checked.
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rb = (RadioButton) rg.getChildAt(i);
				if (rb.isChecked()) {
					zhifu = true;
				}
			}

			if (zhifu) {
				Intent intent = new Intent(this, TixianOtherActivity.class);
				// The first radio button maps to "2" and any other checked one to "1".
				RadioButton rb = (RadioButton) rg.getChildAt(0);
				if (rb.isChecked()) {
					intent.putExtra("weixin", "2");
				} else {
					intent.putExtra("weixin", "1");
				}
				intent.putExtra("money", et.getText().toString().trim());
				startActivity(intent);
			} else {
				mSVProgressHUD.showInfoWithStatus("请选择支付方式");
			}
			break;
		default:
			break;
		}
	}

}
