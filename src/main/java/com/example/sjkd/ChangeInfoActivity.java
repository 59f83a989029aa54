/*
 * Lets the user edit their nickname: the field is filled from App.acd, and the "完成" action rejects
 * an empty entry, builds a request with url, nickname, user_id and ticket, attaches an
 * IServiceLogic callback and queues it with ServiceController.addService. BaseService later calls
 * doSuccess on the main thread, which updates App.acd and closes the screen, or doError, which
 * shows the reply's message.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

public class ChangeInfoActivity extends BaseActivity{

	@Override
	public int setLayout() {
		return R.layout.activity_change_info;
	}

	public EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("修改昵称");
		text = getView(R.id.change_personal_info_text);
		text.setText(App.acd.getStringValue("nickname"));
		setRightText("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field stops here, so no request is queued.
				if(TextUtils.isEmpty(text.getText())){
					mSVProgressHUD.showErrorWithStatus("昵称不能为空");
					return;
				}
				mSVProgressHUD.showWithStatus("加载中...");
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", App.ROOTURL+"/Api/user/updateUserInfo");
				acd.putStringValue("nickname", text.getText().toString());
				acd.putStringValue("user_id",App.acd.getStringValue("id"));
				acd.putStringValue("ticket",App.acd.getStringValue("ticket"));
				acd.putObjectValue("iservice", new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						mSVProgressHUD.dismiss();
						mSVProgressHUD.showSuccessWithStatus("修改成功");
						// Reads the field again at success time, so it stores whatever the field
						// holds when the reply arrives.
						App.acd.putStringValue("nickname", text.getText().toString());
						finish();
						return null;
					}

					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						mSVProgressHUD.dismiss();
						mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
						return null;
					}
				});
		        // addService also creates its own ProgressDialog, separate from mSVProgressHUD.
		        ServiceController.addService(acd, ChangeInfoActivity.this);
			}
		});
	}
}
