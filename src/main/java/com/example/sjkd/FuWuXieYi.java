/*
 * Shows a menu of three agreement entries. A click on any of them opens XieYiDetail, passing a
 * display title and a short key in the "url" extra that chooses the document. The click handler
 * builds the intent first and then adds the extras that match the clicked view's id. An id that
 * matches no case still starts XieYiDetail, just without extras. The options menu reports the
 * settings item as handled but does nothing else for it.
 */
package com.example.sjkd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class FuWuXieYi extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        setBack();
        showTitle("服务协议");
        getView(R.id.tv_zhuce).setOnClickListener(this);
        getView(R.id.tv_yonghu).setOnClickListener(this);
        getView(R.id.tv_peisongyuan).setOnClickListener(this);
        
        
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fu_wu_xie_yi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public int setLayout() {
		return R.layout.activity_fu_wu_xie_yi;
	}


	@Override
	public void onClick(View v) {
		// The intent is created before the switch, and startActivity runs after it whichever case
		// matched.
		Intent intent = new Intent(FuWuXieYi.this,XieYiDetail.class);
		switch (v.getId()) {
		case R.id.tv_zhuce:
			intent.putExtra("title", "注册协议");
			intent.putExtra("url", "zhuce");
			break;
		case R.id.tv_yonghu:
			intent.putExtra("title", "用户使用条例");
			intent.putExtra("url", "fadan");
			break;
			case R.id.tv_peisongyuan:
			intent.putExtra("title", "配送员管理条例");
			intent.putExtra("url", "peisong");
			break;
		default:
			break;
		}
		startActivity(intent);
	}
}
