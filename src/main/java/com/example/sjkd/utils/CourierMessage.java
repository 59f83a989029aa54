/*
 * Shows a dialog with a courier's name and phone number. One button closes it, and the other opens
 * the phone dialer with that number. getCourierMessage keeps one shared instance and replaces it
 * whenever a different Context object is passed in. The isShow flag stops the same instance from
 * opening a second dialog until the close button is tapped. The dialog's width is applied after it
 * is shown.
 */
package com.example.sjkd.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.sjkd.R;

public class CourierMessage {
	public Context m_Context = null;
	public int m_Dialog_Width ;
	/**
	 * This flag is set when the dialog is shown. Cancel and outside taps are turned off, so the
	 * close button is the only code here that resets it.
	 */
	private Boolean isShow;
	
	
	//单例模式，换了界面（context）就换一个
	private static CourierMessage cm = null;
	
	//构造函数
	public CourierMessage(Context context, int width) {
		m_Context = context;
		m_Dialog_Width = width;
		isShow = false;
	}
	
	
	public static CourierMessage getCourierMessage(Context context, int width)
	{
		// Compares contexts by reference. A later call with the same context keeps the first
		// width, e.g. 600 stays even if 800 is passed.
		if(cm == null || cm.m_Context != context)
		{
			cm = new CourierMessage(context, width);
		}
		
		return cm;
	}
	
	public void getCourierMessage()
	{
		
	}
	
	public void showCaurierMessage(final String cName, final String cPhone)
	{
		
		if(!isShow)
		{
			
			final Dialog dialog = new Dialog(m_Context,R.style.myDialogTheme);
			View courierLayout = LayoutInflater.from(m_Context).inflate(R.layout.courier_message_layout, null);
			TextView c_NameTextvTextView = courierLayout.findViewById(R.id.courier_name);
			c_NameTextvTextView.setText("派送员姓名：" + cName);
			TextView c_PhoneTextView = courierLayout.findViewById(R.id.courier_phone);
			c_PhoneTextView.setText("派送员电话：" + cPhone);
			
			View c_Know = courierLayout.findViewById(R.id.courier_know);
			c_Know.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					isShow = false;
				}
			});
			
			View c_Call = courierLayout.findViewById(R.id.courier_call);
			c_Call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills in the number in the dialer; the dialog stays open.
					Intent intent=new Intent(Intent.ACTION_DIAL);  
			        Uri date=Uri.parse("tel:"+ cPhone);  
			        intent.setData(date);  
			        m_Context.startActivity(intent);
				}
			});
			
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(courierLayout);
		
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			isShow =  true;
			// The width is set on the window after show(), overriding the layout's width.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = m_Dialog_Width;
			
			dialog.getWindow().setAttributes(params);  
		} 
	}
}
