/*
 * Sends a withdrawal request like the card screen, but with no bank. Tapping btn_next posts name,
 * account and the "money" Intent extra to addUserWithdrawalsInfo with an empty bank_account, and
 * the "weixin" extra decides the paymentid. On success the server message is shown; after one
 * second the screen opens ZhanghuActivity, finishes TixianActivity via AppManager and closes. An
 * error only shows the message.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.ui.my.TixianActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;
import com.example.sjkd.utils.AppManager;

public class TixianOtherActivity extends BaseActivity {

    private TextView name;
    private TextView account;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        setBack();
        showTitle("提现");
        // The fields are looked up before the listener is set, so initData can only run once every
        // view field has been assigned.
        name = getView(R.id.name);
        account = getView(R.id.account);
        btn_next = getView(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void initData() {
        mSVProgressHUD.showWithStatus("加载中...");
        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserWithdrawalsInfo");
        acd.putStringValue("user_id", App.acd.getStringValue("id"));
        acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
        // Comparing from the constant side means a missing extra (null) just falls to the else
        // branch. "1" yields paymentid "1"; any other value, or no extra at all, yields "2".
        if("1".equals(getIntent().getStringExtra("weixin"))) {
            acd.putStringValue("paymentid", "1");
        }else{
            acd.putStringValue("paymentid", "2");
        }
        acd.putStringValue("money", getIntent().getStringExtra("money"));
        acd.putStringValue("username", name.getText().toString().trim());
        acd.putStringValue("account_number", account.getText().toString().trim());
        // This is sent as an empty string rather than left out, so the bank_account key is present
        // in every request from this screen.
        acd.putStringValue("bank_account", "");
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                mSVProgressHUD.dismiss();
                mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
                // The 1000 ms delay keeps the success message on screen before navigating.
                // startActivity is called before finish, so the next screen is launched as this
                // one closes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(ZhanghuActivity.class);
                        AppManager.getAppManager().finishActivity(TixianActivity.class);
                        finish();
                    }
                }, 1000);
                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                mSVProgressHUD.dismiss();
                mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
                return null;
            }
        });
        ServiceController.addService(acd, this);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_tixian_other;
    }
}
