package com.example.sjkd.ui.byduan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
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

/**
 * 地区登记
 *
 */
public class RegisterAddressActivity extends BaseActivity{
	private Button btn;
	private EditText editText;

	private String address1;
	private String address2;
	private String address3;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		
		setBack();
		showTitle("地区登记");
		initCity(App.json);
		
		editText = getView(R.id.r_a_btn1);
		
		
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pvOptions.show();
				
			}
		});
		
		btn = getView(R.id.register_address_btn2);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doRegisterAddress();
			}
		});
		
		
		callBack = new Callback() {

			@Override
			public void success(String name) {
				
			}

			@Override
			public void address(String name1, String name2, String name3) {
				// 显示所选的三个城市名字
				if("".equals(name3)){
					editText.setText(name1+" "+name2);
				}else{
					editText.setText(name1+" "+name2+" "+name3);
				} 
				
			}

			@Override
			public void id(String str1, String str2, String str3) {
				// 获取的三个城市ID
				address1 = str1;
				address2 = str2;
				address3 = str3;
				
			}
		};
		
		
	}

	@Override
	public int setLayout() {
		return R.layout.activity_register_address;
	}
	
	public void doRegisterAddress(){
		// 判断address1是否为空，为空弹出选择框，不为空网络请求
		if(TextUtils.isEmpty(address1)){
			pvOptions.show();
		}else{
			// 网络请求
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/user/getAreaInfos");
			acd.putObjectValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			acd.putStringValue("cityid", address1);
			acd.putStringValue("countryid", address2);
			acd.putStringValue("circleid", address3);
			acd.putObjectValue("iservice", new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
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
			ServiceController.addService(acd,RegisterAddressActivity.this);
		}
		
		
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
}
