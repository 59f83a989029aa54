/*
 * Lets the user pick a province, city and area and submit them. Tapping the text field opens
 * pvOptions, the picker. callBack receives the chosen names for display and the ids for the
 * request. The submit button sends the ids only once a province has been picked, and closes the
 * page on success.
 */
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

	/**
	 * Filled only by callBack.id. While provinceId is empty, submitting reopens the picker instead
	 * of sending.
	 */
	private String provinceId;
	private String cityId;
	private String areaId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		
		setBack();
		showTitle("地区登记");
		// Loads the city data from App.json before the picker can be shown from either click
		// handler.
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
		
		
		// callBack receives picker results. success ignores its path, address updates the text,
		// and id stores the three ids.
		callBack = new Callback() {

			@Override
			public void success(String path) {
				
			}

			@Override
			public void address(String province, String city, String area) {
				// 显示所选的三个城市名字
				if("".equals(area)){
					editText.setText(province+" "+city);
				}else{
					editText.setText(province+" "+city+" "+area);
				} 
				
			}

			@Override
			public void id(String pId, String cId, String aId) {
				// 获取的三个城市ID
				provinceId = pId;
				cityId = cId;
				areaId = aId;
				
			}
		};
		
		
	}

	@Override
	public int setLayout() {
		return R.layout.activity_register_address;
	}
	
	public void doRegisterAddress(){
		// 判断provinceId是否为空，为空弹出选择框，不为空网络请求
		if(TextUtils.isEmpty(provinceId)){
			pvOptions.show();
		}else{
			// 网络请求
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/user/getAreaInfos");
			acd.putObjectValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			// The province, city and area ids are sent under the keys cityid, countryid and
			// circleid.
			acd.putStringValue("cityid", provinceId);
			acd.putStringValue("countryid", cityId);
			acd.putStringValue("circleid", areaId);
			acd.putObjectValue("iservice", new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
					// The page closes right after the success message; on error it stays open so
					// the user can choose again.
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
			// Consumes the settings item without doing anything; other items go to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
}
