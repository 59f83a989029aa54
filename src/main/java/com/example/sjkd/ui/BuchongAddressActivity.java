/*
 * Shows the passed-in address, optionally prefixed by a moreAddress extra, and lets the user type
 * a supplement. The next button stores the combined text and the passed lat and lng in App's
 * static sender fields, returns result code 1 and closes.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 补充寄件地址
 *
 */
public class BuchongAddressActivity extends BaseActivity {
	private  TextView address;
	private EditText add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
	}
	private void initView() {
		address=getView(R.id.address);
		add=getView(R.id.add);
		getView(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two parts are joined with one space, so "A" and "Room 3" give "A Room 3". An
				// empty supplement still leaves a trailing space.
				App.address=address.getText().toString()+" "+add.getText().toString();
				App.fa_lat=getIntent().getStringExtra("lat");
				App.fa_lng=getIntent().getStringExtra("lng");
				// Result code 1 is what the calling address screen checks to finish itself as
				// well.
				setResult(1);
				finish();
			}
		});
		if(!TextUtils.isEmpty(getIntent().getStringExtra("address"))){
			String moreAddress=getIntent().getStringExtra("moreAddress");
			address.setText((moreAddress==null?"":moreAddress)+getIntent().getStringExtra("address"));
		}
	}
	private void initTitle() {
		setBack();
		showTitle("补充寄件地址");
	}
	@Override
	public int setLayout() {
		
		return R.layout.activity_buchong_address;
	}

}
