/*
 * Renders a customer's orders as rows of my_order_list_item_red. getView fills sender and receiver
 * details from each AbstractCommonData item and turns create_time seconds into a date string. It
 * also wires both phone icons to a confirm-then-dial dialog and shows the button row only for
 * status 4. The reminder button posts the row's id, with the user id and ticket from App.acd,
 * through ServiceController, and the adapter's single SVProgressHUD gives loading and result
 * feedback.
 */
package com.example.sjkd.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.svprogresshud.SVProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClientOrderAdapter extends BaseAdapter {
	public BaseActivity mContext;
	public List<AbstractCommonData> list;
	public PopupWindow pop;
	public int tag = 0;
	/**
	 * One formatter is shared by every row; "yy" prints a two-digit year.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	/**
	 * Scratch value holding only the last row formatted.
	 */
	private String timeStr;
	private SVProgressHUD mSVProgressHUD;

	public ClientOrderAdapter(BaseActivity mContext,
			List<AbstractCommonData> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		// One HUD per adapter, reused by every reminder request it sends.
		mSVProgressHUD = new SVProgressHUD(mContext);
	}

	@Override
	public int getCount() {
		// Unlike AdvViewPagerAdapter, a null list here throws, so the list must be set before the
		// view asks for a count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old views. Every text, listener and visibility below is set
		// again, so nothing from the previous item stays visible.
		if (null == convertView) {
			convertView = View.inflate(mContext,
					R.layout.my_order_list_item_red, null);
		}
		ImageView iv1 = convertView.findViewById(R.id.iv1);
		ImageView iv2 = convertView.findViewById(R.id.iv2);
		TextView time = convertView.findViewById(R.id.time);
		TextView name = convertView.findViewById(R.id.name);
		TextView kg = convertView.findViewById(R.id.kg);
		TextView meter = convertView.findViewById(R.id.meter);
		TextView fa_address = convertView
				.findViewById(R.id.fa_address);
		TextView fa_name = convertView.findViewById(R.id.fa_name);
		TextView fa_phone = convertView.findViewById(R.id.fa_phone);
		TextView shou_address = convertView
				.findViewById(R.id.shou_address);
		TextView shou_name = convertView.findViewById(R.id.shou_name);
		TextView shou_phone = convertView
				.findViewById(R.id.shou_phone);

		// 时间戳(秒)转换为日期字符串
		timeStr = sdf.format(new Date(list.get(position).getLongValue("create_time")*1000));
		
		time.setText(timeStr);
		name.setText(list.get(position).getStringValue("goods_name"));
		kg.setText(list.get(position).getStringValue("goods_kg") + "kg");
		meter.setText(list.get(position).getStringValue("meter"));
		fa_address.setText(list.get(position).getStringValue("start_address_name"));
		fa_name.setText(list.get(position).getStringValue("start_username"));
		fa_phone.setText(list.get(position).getStringValue("start_username_tel"));
		shou_address.setText(list.get(position).getStringValue("end_address_name"));
		shou_name.setText(list.get(position).getStringValue("end_username"));
		shou_phone.setText(list.get(position).getStringValue("end_username_tel"));
		// Listeners capture the final position. Rebinding a recycled row replaces them, so each
		// click reads the item currently shown.
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(list.get(position).getStringValue("start_username_tel"));
			}
		});
		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDialog(list.get(position).getStringValue("end_username_tel"));
			}
		});

		LinearLayout layout = convertView
				.findViewById(R.id.my_order_list_item_layout);
		final Button btn1 = convertView
				.findViewById(R.id.my_order_list_item_btn1);
		final Button btn2 = convertView
				.findViewById(R.id.my_order_list_item_btn2);
		LinearLayout layout1 = convertView
				.findViewById(R.id.my_order_list_item_layout_btn1);
		LinearLayout layout2 = convertView
				.findViewById(R.id.my_order_list_item_layout_btn2);

		// Integer.valueOf throws NumberFormatException if status is missing or not numeric, so
		// every item must carry a numeric status.
		switch (Integer.valueOf(list.get(position).getStringValue("status"))) {
		// Status 4 labels both buttons, but only layout1 is made visible, so only the reminder
		// button can be pressed.
		case 4:
			btn1.setText("货到提醒");
			btn2.setText("确认取件");
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			break;

		// Any other status hides both button layouts, so the row shows no actions.
		default:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			break;
		}
		// 货到提醒按钮点击事件
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while btn1 still shows the reminder label set for status 4; any other
				// label makes the click do nothing.
				if (btn1.getText().toString().equals("货到提醒")) {
					// 发送货到提醒
					initOrder("/Api/user/remindUserOrderOneInfo", position);
				} 
			}
		});
		return convertView;
	}

	/**
	 * Builds the request map. The "url" key carries ROOTURL plus the given path, user_id and
	 * ticket come from App.acd, and id comes from the row at position.
	 */
	private void initOrder(String url, int position) {
		// Shown before the request is queued; both callbacks dismiss it, so the HUD never stays up
		// after a reply.
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + url);
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("id", list.get(position).getStringValue("id"));
		// Callbacks ride in the map under "iservice". On success the server's "message" is
		// flashed; on error the HUD is only dismissed, with no text.
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd
						.getStringValue("message"));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		// Hands the map to ServiceController with the activity.
		ServiceController.addService(acd, mContext);
	}

	/**
	 * Asks before dialing. ACTION_DIAL with a tel: URI opens the dialer with the number filled in
	 * but does not place the call.
	 */
	private void initDialog(final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确定拨打" + tel + "?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tel));
				mContext.startActivity(intent);
			}
		});
		// The cancel handler is empty; pressing the button just closes the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
