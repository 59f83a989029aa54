/*
 * Submits a complaint that has only a body. Tapping tijiao checks the trimmed content, then posts
 * it with the user id, the ticket and type "1" to addUserComplaintInfo through ServiceController.
 * On success the server message is shown and the screen finishes after one second. On error the
 * message is shown and the screen stays open.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

public class TousuFadanActivity extends BaseActivity {

    private EditText content;
    private Button tijiao;
    private EditText title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        setBack();
        showTitle("发单投诉");
        // Only content is bound and sent, so unlike TousuDiquActivity this request carries no
        // title key.
        content = getView(R.id.content);
        tijiao = getView(R.id.tijiao);
        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void initData() {
        // Input of only spaces trims to "" and shows the prompt instead of sending; no request is
        // built in that case.
        if(TextUtils.isEmpty(content.getText().toString().trim())){
            mSVProgressHUD.showInfoWithStatus("请输入内容");
        }else {
            mSVProgressHUD.showWithStatus("加载中...");
            AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
            acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserComplaintInfo");
            acd.putStringValue("user_id", App.acd.getStringValue("id"));
            acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
            // Type "1" sets this complaint apart from the type "2" sent by TousuDiquActivity and
            // TousuJiedanActivity.
            acd.putStringValue("type", "1");
            acd.putStringValue("content", content.getText().toString().trim());
            acd.putObjectValue("iservice", new IServiceLogic() {
                @Override
                public AbstractCommonData doSuccess(AbstractCommonData acd) {
                    mSVProgressHUD.dismiss();
                    mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
                    // The one-second delay leaves the success message visible before finish()
                    // runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                           finish();
                        }
                    }, 1000);
                    return null;
                }

                @Override
                public AbstractCommonData doError(AbstractCommonData acd) {
                    // Dismiss runs first so the error message replaces the loading indicator.
                    mSVProgressHUD.dismiss();
                    mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
                    return null;
                }
            });
            ServiceController.addService(acd, this);
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_tousu_fadan;
    }
}
