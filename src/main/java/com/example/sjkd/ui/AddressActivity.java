/*
 * Lets the user pick a sending address. Repeating location fixes write the current address into a
 * TextView and keep matching latitude and longitude strings. Tapping the address, icon or label
 * opens BuchongAddressActivity with those three values once an address has arrived, and the search
 * field opens SerchActivity. Both screens are started for a result, and a result code of 1
 * finishes this screen too. Location updates are stopped in onDestroy.
 */
package com.example.sjkd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.SerchActivity;

/**
 * 寄件地址
 *
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {
    private TextView address;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private String lat;
    private String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        initTitle();
        // initView must run before initData, because the location listener writes into the address
        // view and that reference has to exist before any update arrives.
        initView();
        initData();
    }

    private void initData() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        // 5 * 60 * 1000 = 300000 ms. Together with setOnceLocation(false), this requests a new fix
        // every five minutes.
        mLocationOption.setInterval(5 * 60 * 1000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void initView() {
        address = getView(R.id.address);
        address.setOnClickListener(this);
        getView(R.id.iv).setOnClickListener(this);
        getView(R.id.tv).setOnClickListener(this);
        getView(R.id.et).setOnClickListener(this);

    }

    private void initTitle() {
        setBack();
        showTitle("寄件地址");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et:
                Intent intent = new Intent(this, SerchActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.iv:
            case R.id.tv:
            case R.id.address:
                // Empty text means no successful fix has been shown yet, and lat and lng would
                // still be null, so a "locating" notice is shown instead of moving on.
                if (TextUtils.isEmpty(address.getText().toString())) {
                    mSVProgressHUD.showInfoWithStatus("正在定位中");
                } else {
                    Intent intent2 = new Intent(this, BuchongAddressActivity.class);
                    intent2.putExtra("address", address.getText().toString());
                    intent2.putExtra("lat", lat);
                    intent2.putExtra("lng", lng);
                    startActivityForResult(intent2, 1);
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, because both screens started here use request code 1.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();
                amapLocation.getLatitude();
                amapLocation.getLongitude();
                address.setText(amapLocation.getAddress());
                // When the reported address equals one of two exact strings, a fixed coordinate
                // pair is stored instead of the device fix. Any other address keeps the fix's own
                // values, converted with String.valueOf, so 38.0 becomes "38.0".
                if("南娄镇".equals(amapLocation.getAddress())){
                    lat=String.valueOf(38.015999);
                    lng=String.valueOf(113.222421);
                }else if("上社镇".equals(amapLocation.getAddress())){
                    lat=String.valueOf(38.172236);
                    lng=String.valueOf(113.203043);
                }else{
                    lat=String.valueOf(amapLocation.getLatitude());
                    lng=String.valueOf(amapLocation.getLongitude());
                }
            }
        }

    }

}
