/*
 * Fetches the logged-in user's messages from the server into a list and lets a long press delete
 * one after the user confirms. onCreate sets up the title and binds the ListView, then initData
 * requests page 1 using the id and ticket from the App.acd session record. On success the list
 * gets a MessageAdapter and a long-click listener. Confirming a deletion calls initDelMessage,
 * whose success runs initData again, so the whole list is rebuilt from a fresh fetch.
 */
package com.example.sjkd.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.MessageAdapter;

import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		// initView must run before initData, because the success callback writes to listView.
		initView();
		initData();
	}

	private void initData() {
		// This progress indicator is dismissed in both doSuccess and doError, so every outcome of
		// the request clears it.
		mSVProgressHUD.showWithStatus("加载中...");
		// The request is one key-value record: "url" names the endpoint, "iservice" carries the
		// callbacks, and the other keys are the request's fields.
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserMessageListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				System.out.println("message----------" + acd);
				// The list is final so the dialog's click handler can read the tapped row's
				// "messageid" by position after this method returns.
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				adapter = new MessageAdapter(list, MessageActivity.this);
				listView.setAdapter(adapter);
				// The listener is set again on every load, so it always refers to the list from
				// the latest fetch.
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MessageActivity.this);
						builder.setTitle("提示");
						builder.setMessage("确定删除该消息？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initDelMessage(list.get(position).getStringValue(
										"messageid"));
							}
						});
						// Cancel has an empty handler, so choosing it only closes the dialog.
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
						builder.show();
						return false;
					}
				});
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

	/**
	 * Deletes one message by its id. Success does not touch the list itself and calls initData to
	 * reload page 1, which shows the progress indicator again. No indicator is shown here, so
	 * doError only displays the server's "message".
	 */
	private void initDelMessage(String id) {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/delUserMessageOneInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("messageid",id);
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				initData();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		listView = getView(R.id.listView);
	}

	private void initTitle() {
		setBack();
		showTitle("我的消息");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int setLayout() {
		return R.layout.activity_message;
	}

}
