/*
 * Application class that stores itself in the static app field on creation, then starts JPush in
 * debug mode, ShareSDK, Universal Image Loader with its default configuration and Bugly crash
 * reporting, and keeps the JPush registration ID in jpushId. Most of the class is static mutable
 * state shared across screens: the logged-in user's data, address and location ids and
 * coordinates, and notification and sound handles.
 */
package com.example.sjkd;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.SoundPool;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.bravinex.commondata.AbstractCommonData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class App extends Application {
    public static App app;
    // 网络参数
    public static final String ROOTURL = System.getProperty("sjkd.rooturl", "http://203.0.113.10:8080");

    public static String shou_id1 ;
    public static String shou_id2 ;
    public static String shou_id3 ;
    public static String fa_id1 ;
    public static String fa_id2 ;
    public static String fa_id3 ;

    public static String areaId;

    public static String lat;
    public static String lng;
    public static String address;
    public static String address1;

    public static String shou_lat;
    public static String shou_lng;
    public static String fa_lat;
    public static String fa_lng;

    public static String locationAddress;
    public static boolean ok = false;
    public static boolean isFristLocation = true;
    public static HashMap<String,PendingIntent> intentMap = new HashMap<>();
    public static NotificationManager appNotficationManager;
    public static PendingIntent keepTishi;
    // 上次请求下单用的商品名称
    public static String last_goods_name;
    public static int tishiI = 4;
    public static SoundPool soundPool = null;

    public static TijiaoOrderActivity tijiaoOrderActivity = null;

    /**
     * Holds the logged-in user's fields; ChangeInfoActivity reads nickname, id and ticket from it
     * and writes the new nickname back.
     */
    public static AbstractCommonData acd;
    public static AbstractCommonData json;

    public static String locationPCA ;
    public static String locationP ;
    public static String locationC ;
    public static String locationA ;

    /**
     * Returns the instance stored by onCreate; if none is set it creates a plain App that Android
     * never initialised.
     */
    public static App getInstance() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    public static String roleName = "会员";

    public static String appid = null;

    // 登录状态是否需要自动更新
    public static boolean isAutoLogin = true;
    public static boolean isChangePic = false;
    // 是否是第一次登陆
    public static boolean  isFirst = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls so static access to the instance works while they run.
        app = this;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        ShareSDK.initSDK(this);
        //图片缓存
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(config);
        jpushId = JPushInterface.getRegistrationID(this);


        // Bugly's third argument is its debug switch, here off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static int dingDanCount = 0;


    public static String jpushId;

}
