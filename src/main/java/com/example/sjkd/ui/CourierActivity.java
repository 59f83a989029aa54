/*
 * Shows one courier's name, phone and image for an order. The order id from the launching intent
 * is posted to the courier-info endpoint. When the reply's code is 0, three fields of its data
 * object fill the views. Any other code shows the reply's message, and a transport error only
 * hides the progress indicator.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

// 配送员信息
public class CourierActivity extends BaseActivity {

	@Override
	public int setLayout() {
		return R.layout.activity_courier;
	}

	/**
	 * Order id from the intent extra "id"; the request below reads the extra again rather than
	 * this field.
	 */
	private String id = null;
	private TextView tvName;
	private TextView tvPhone;
	private ImageView ivSrc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		id = getIntent().getStringExtra("id");
		showTitle("配送员");
		tvName = getView(R.id.tv_name);
		tvPhone = getView(R.id.tv_phone);
		ivSrc = getView(R.id.iv_src);

		// The request is a key-value bag: "url" picks the endpoint and "iservice" carries the
		// callbacks that ServiceController invokes with the reply.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/fastuesrInfo");
		acd.putStringValue("orderid", getIntent().getStringExtra("id"));
		mSVProgressHUD.showWithStatus("加载中...");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				int code = acd.getIntValue("code");
				if (code == 0) {
					tvName.setText(acd.getDataValue("data").getStringValue("nickname"));
					tvPhone.setText(acd.getDataValue("data").getStringValue("mobile"));
					// The image field holds a path relative to App.ROOTURL, so the root is
					// prefixed before ImageLoader loads it into ivSrc.
					ImageLoader.getInstance().displayImage(App.ROOTURL+acd.getDataValue("data").getStringValue("identity_certificates_picthree"), ivSrc);
					
				} else {
					mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				}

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
