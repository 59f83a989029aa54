/*
 * Displays the logged-in user's profile from the shared App.acd record and lets the user change
 * the avatar or open ChangeInfoActivity. Each onResume refills the views from App.acd. Tapping the
 * avatar installs a callBack and starts image selection, and a successful selection uploads the
 * file through initPic and sets App.isChangePic. On the next onResume that flag is cleared and
 * init fetches the user info again, so the avatar is reloaded from the server's path. Every
 * request goes through ServiceController with the user's id and ticket taken from App.acd.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * @ClassName: PersonalInfoActivity
 * @Description: 个人信息
 * 
 */
public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {


	private ImageView iv;
	private TextView nickname;
	private TextView renzheng;
	private TextView dengji;
	private TextView xinyudian;
	private RelativeLayout rl_outlogin;
	private DisplayImageOptions options = ImageLoaderUtils.getDefaultDisplayImageOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
	}
	
	private void initData() {
		// When App.acd is null the views keep whatever text they already have.
		if (App.acd != null) {
			ImageLoader.getInstance().displayImage(App.ROOTURL+App.acd.getStringValue("headimg"), iv, options);
			nickname.setText(App.acd.getStringValue("nickname"));
			// Only these four statuses change the label; any other value, such as 0, leaves the
			// previous text in place.
			switch (App.acd.getIntValue("identity_status")) {
			case -1:
				renzheng.setText("未认证");
				break;
			case 1:
				renzheng.setText("认证中");
				break;
			case 2:
				renzheng.setText("认证通过");
				break;
			case 3:
				renzheng.setText("认证失败");
				break;
			}
			xinyudian.setText(App.acd.getStringValue("honor_point"));
			dengji.setText(App.acd.getStringValue("grade"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once in onCreate, so values changed in App.acd while
		// another screen was in front show up when this one returns.
		initData();
		if (App.isChangePic) {
			// Cleared before init so that one upload triggers only one refetch.
			App.isChangePic = false;
			init();
		}
	}
	
	private void init() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				App.ROOTURL + "/api/user/getUserinfo");
		// Assumes App.acd is set; the id and ticket identify the user to the server.
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Only the avatar is refreshed from the response; the text fields are still filled
				// from App.acd.
				ImageLoader.getInstance().displayImage(App.ROOTURL+acd.getDataValue("data").getStringValue("headimg"), iv, options);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		iv = getView(R.id.iv);
		iv.setOnClickListener(this);
		nickname = getView(R.id.nickname);
		renzheng = getView(R.id.renzheng);
		dengji = getView(R.id.dengji);
		xinyudian = getView(R.id.xinyudian);
		getView(R.id.personal_info_nickname_layout).setOnClickListener(this);
	}

	private void initTitle() {
		setBack();
		showTitle("个人信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv:
			this.callBack= new Callback() {
				
				@Override
				public void success(String path) {
					initPic(path);
					// Set as soon as the upload is queued rather than when the server replies, so
					// the next resume refetches even if the upload then fails.
					App.isChangePic = true;
				}

				@Override
				public void id(String pId, String cId, String aId) {
					
				}

				@Override
				public void address(String province, String city, String area) {
					
				}
			};
			comfireImgSelection(this, iv);
			break;
		case R.id.personal_info_nickname_layout:
			startActivity(ChangeInfoActivity.class);
		break;
		}
	}
	
	private void initPic(String path) {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				App.ROOTURL + "/api/user/editUserHeadImgInfo");

		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putObjectValue("headimg[0]", new File(path));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				// Upload failures show the server's message, while a successful upload shows
				// nothing here.
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_personal_info;
	}
}
