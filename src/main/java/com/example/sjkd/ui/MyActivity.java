/*
 * Builds the user's personal page: on every resume it rebinds the views, asks the server for fresh
 * user info, and fills the avatar, level bar, credit points and a name tagged with the user's
 * role. Clicks on the page's rows open other screens, gated by the "identity_status" field of the
 * global user record App.acd. The share row opens a bottom sheet whose buttons send a webpage to
 * WeChat, QQ or WeChat Moments. A completed share reports a share-points request to the server.
 * Logging out returns to the login screen and clears the stored session fields.
 */
package com.example.sjkd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.PersonalInfoActivity;
import com.example.sjkd.R;
import com.example.sjkd.ui.my.AboutActivity;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.MessageActivity;
import com.example.sjkd.ui.my.MyOrderActivity;
import com.example.sjkd.ui.my.PingjiaActivity;
import com.example.sjkd.ui.my.ShenfenActivity;
import com.example.sjkd.ui.my.TousuActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;
import com.example.sjkd.ui.my.byduan.JiFenActivityV2;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.example.sjkd.utils.SPUtil;
import com.example.sjkd.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MyActivity extends BaseActivity implements android.view.View.OnClickListener{
	public TextView name,tv_dengji,xinyudian;
	public boolean isHuiyuan=true;
	private CircleImageView img;
	private ProgressBar bar;
	/**
	 * Shared display settings for the avatar, loaded once per activity instance.
	 */
	private DisplayImageOptions options = ImageLoaderUtils.getDefaultDisplayImageOptions();
	/**
	 * Base of the link used by the WeChat-friend and QQ share cases.
	 */
	private String shareUrl = "https://www.courier-app.example/";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initView must run first, because the user-info callback in initData ends in initUi,
		// which writes to the view fields initView assigns.
		initView();
		initData();
	}

	/**
	 * Only runs when a user record exists, so a logged-out state sends no request; the id and
	 * ticket from the current record authenticate the call.
	 */
	private void initData() {
		if(App.acd != null){
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/api/user/getUserinfo");
			acd.putStringValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			acd.putObjectValue("iservice", new IServiceLogic() {
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					// The whole global record is replaced by the response's "data" object, and
					// later requests read "id" and "ticket" from it, so initUi is only called
					// after this swap.
					App.acd = acd.getDataValue("data");
					initUi();
					return null;
				}
				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					return null;
				}
			});
			ServiceController.addService(acd, MyActivity.this);
		}
	}
	
	/**
	 * Runs on every resume, so views are looked up and this activity is reattached as click
	 * listener each time the screen returns.
	 */
	private void initView(){
		name = getView(R.id.name);
		img = getView(R.id.img);
		bar = getView(R.id.bar);
		tv_dengji = getView(R.id.tv_dengji);
		xinyudian = getView(R.id.xinyudian);
		
		name.setOnClickListener(this);
		img.setOnClickListener(this);
		getView(R.id.tv_zhanghu).setOnClickListener(this);
		getView(R.id.tv_message).setOnClickListener(this);
		getView(R.id.tv_tousu).setOnClickListener(this);
		getView(R.id.tv_about).setOnClickListener(this);
		getView(R.id.tv_pingjia).setOnClickListener(this);
		getView(R.id.tv_jiage).setOnClickListener(this);
		getView(R.id.tv_jifen).setOnClickListener(this);
		getView(R.id.tv_fenxiang).setOnClickListener(this);
		getView(R.id.tv_shenfen).setOnClickListener(this);
		getView(R.id.tv_order).setOnClickListener(this);
		getView(R.id.tv_order1).setOnClickListener(this);
		getView(R.id.tv_exit).setOnClickListener(this);
	}
	
	/**
	 * Copies fields of App.acd into the views and does nothing if the record is null.
	 */
	public void initUi(){
		if(App.acd != null){
			// "headimg" holds a path that is appended to the server root to form the image
			// address.
			ImageLoader.getInstance().displayImage(App.ROOTURL+App.acd.getStringValue("headimg"), img, options);
			// "grade_num" arrives as text and is parsed into the bar's progress value.
			bar.setProgress(Integer.valueOf(App.acd.getStringValue("grade_num")));
			// For example, a grade of "3" is shown as "LV3".
			tv_dengji.setText("LV"+App.acd.getStringValue("grade"));
			// Status "2" adds a fixed courier label to the nickname; any other status uses the
			// role name kept in App.
			if("2".equals(App.acd.getStringValue("identity_status"))){
				name.setText(App.acd.getStringValue("nickname")+"(快递员)");
			}else {
				name.setText(App.acd.getStringValue("nickname")+"("+App.roleName+")");
			}
			xinyudian.setText("信誉点:"+App.acd.getStringValue("honor_point")+"点");
		}
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_my;
	}

	@Override
	public void onClick(View v) {  
		// A single parameter object is built per click and filled only by the three share cases
		// below.
		QQ.ShareParams sp = new QQ.ShareParams();
		switch (v.getId()) {
		case R.id.img:
			startActivity(PersonalInfoActivity.class);
			break;
		case R.id.tv_shenfen:
			// Status "1" only shows an in-progress notice; every other status opens the identity
			// form.
			if("1".equals(App.acd.getStringValue("identity_status"))){
				mSVProgressHUD.showInfoWithStatus("认证中");
			}else {
				startActivity(ShenfenActivity.class);
			}
			break;
		case R.id.tv_order:
			startActivity(MyOrderActivity.class);//我的订单
			break;
		case R.id.tv_order1:
			// Only status "2" opens client orders; "1", "-1" and "3" each show a notice, and any
			// other value does nothing.
			if("2".equals(App.acd.getStringValue("identity_status"))){
				startActivity(ClientOrderActivity.class);
			}else if("1".equals(App.acd.getStringValue("identity_status"))){
				mSVProgressHUD.showInfoWithStatus("身份认证中");
			}else if("-1".equals(App.acd.getStringValue("identity_status"))){
				mSVProgressHUD.showInfoWithStatus("您还未认证");
			}else if("3".equals(App.acd.getStringValue("identity_status"))){
				mSVProgressHUD.showErrorWithStatus("认证失败");
			}
			break;
		case R.id.tv_zhanghu:
			startActivity(ZhanghuActivity.class);
			break;
		case R.id.tv_message:
			startActivity(MessageActivity.class);
			break;
		case R.id.tv_pingjia:
			startActivity(PingjiaActivity.class);
			break;
		case R.id.tv_jifen:
			startActivity(JiFenActivityV2.class);
			break;
		case R.id.tv_fenxiang:
			initShare();
			break;
		case R.id.tv_jiage:
			startActivity(JiageActivity.class);
			break;
		case R.id.tv_tousu:
			startActivity(TousuActivity.class);		
			break;
		case R.id.tv_about:    
			startActivity(AboutActivity.class);
			break;
		case R.id.tv_exit:
			// CLEAR_TOP removes activities above an existing login screen, and finish() closes
			// this one.
			Intent intent = new Intent();
			intent.setClass(MyActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			// Clearing the user record and turning auto-login off, together with blanking the
			// saved password, keep the next launch from signing in again automatically.
			App.acd = null;
			App.isAutoLogin = false;
			SPUtil.put(MyActivity.this, "password", "");
			App.ok = false;
			App.address = "";
			App.address1 = "";
			App.fa_lat = "";
			App.fa_lng = "";
			App.shou_lat = "";
			App.shou_lng = "";
			break;
			
		case R.id.weixin:   //微信好友
			// The WeChat share is sent as a webpage card. Its link is set only while a user record
			// exists.
			sp.setShareType(Platform.SHARE_WEBPAGE);   
			sp.setTitle("云送达");	
			if(App.acd!=null){
				sp.setUrl(shareUrl+"/Api/index/share");
			}
			sp.setText("云送达，国内最快速的专人直送服务平台。用户可顺路赚钱......");
			sp.setImageUrl(App.ROOTURL + "/Public/Api/images/logo.png");
			Platform wechat = ShareSDK.getPlatform (Wechat.NAME);
			    //设置分享事件回调
			     wechat.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
						Log.i("info",""+ action+t.getMessage());
					}
					
					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						// A finished share triggers a points request, and the same happens in the
						// QQ and Moments cases.
						addJiFen();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
			 //执行图文分享
			    wechat.share(sp);
			break;
			
		case R.id.qq:  //qq
			sp.setTitle("云送达");
			if(App.acd!=null){
				// QQ takes its link through the title URL and gets no share type.
				sp.setTitleUrl(shareUrl+"/Api/index/share");
			}
			sp.setText("云送达，国内最快速的专人直送服务平台。用户可顺路赚钱......"); 
			sp.setImageUrl(App.ROOTURL + "/Public/Api/images/logo.png");
			Platform qq = ShareSDK.getPlatform (QQ.NAME);
			    //设置分享事件回调
			     qq.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
					}
					
					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						addJiFen();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
			 //执行图文分享
			    qq.share(sp);
			break;
			
		case R.id.qzoom:  //朋友圈
			// The Moments case also uses the webpage type but links to a fixed article address
			// instead of shareUrl.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("云送达");
			if(App.acd!=null){
				sp.setUrl("http://mp.weixin.qq.com/s?__biz=MzAwNjczNjQzNQ==&mid=2651722293&idx=3&sn=34bf9fe0a4cdc8afe7c435d613b6ce2f&mpshare=1&scene=24&srcid=1102Or4eky5IdwQ8yKur3pGa#rd");
			}
			sp.setText("云送达，国内最快速的专人直送服务平台。用户可顺路赚钱......");  
			sp.setImageUrl(App.ROOTURL + "/Public/Api/images/logo.png");
			Platform moments = ShareSDK.getPlatform (WechatMoments.NAME);
			    //设置分享事件回调
			     moments.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
					}
					
					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						addJiFen();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
			 //执行图文分享
			    moments.share(sp);
			break;
		default:
		break;
		}
	}
	
	
	/**
	 * The three platform buttons use this activity as their listener, so their clicks arrive in
	 * onClick under the weixin, qq and qzoom cases. Only cancel dismisses the dialog.
	 */
	private void initShare() {
		 final Dialog dlg = new Dialog(this, R.style.ActionSheet);
		 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_share, null);
		 // The requested width is far beyond any screen, so the sheet grows to the full width the
		 // window allows.
		 layout.setMinimumWidth(10000);
		 TextView qq = layout.findViewById(R.id.qq);
		 TextView qzoom = layout.findViewById(R.id.qzoom);
		 TextView weixin = layout.findViewById(R.id.weixin);
		 TextView cancel = layout.findViewById(R.id.cancel);
		 
		 qq.setOnClickListener(this);
		 qzoom.setOnClickListener(this);
		 weixin.setOnClickListener(this);
		 cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dlg.dismiss();
			}
		});
		 Window w = dlg.getWindow();
		 WindowManager.LayoutParams lp = w.getAttributes();
		 lp.x = 0;
		 lp.y =  -1000;
		 // Bottom gravity with a zero x offset pins the sheet to the lower edge.
		 lp.gravity = Gravity.BOTTOM;
		 dlg.onWindowAttributesChanged(lp);
		 dlg.setCanceledOnTouchOutside(true);
		 dlg.setContentView(layout);
		 dlg.show();
	}

	/**
	 * Posts the user id and ticket to the share-points endpoint. Both outcomes are ignored and
	 * nothing on screen changes.
	 */
	private void addJiFen(){
		AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/addShareIntegral");	
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putObjectValue("iservice", new IServiceLogic() {		
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {	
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
