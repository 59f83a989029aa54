/*
 * Base for every screen. onCreate wraps the subclass layout from setLayout inside a shared frame
 * with a title bar, registers the activity with AppManager, and parses the city JSON into App.json
 * while it is unset. Title helpers reveal the bar and one of its controls on demand. initCity
 * turns city data into three parallel lists for a province/city/area picker that reports to
 * callBack. comfireImgSelection remembers a target ImageView and starts a gallery or camera
 * request; onActivityResult then locates the image, shows a downsampled bitmap and passes the file
 * path to callBack.success.
 */
package com.example.sjkd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.example.sjkd.bean.ProvinceBean;
import com.example.sjkd.pickerview.OptionsPickerView;
import com.example.sjkd.svprogresshud.SVProgressHUD;
import com.example.sjkd.utils.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有界面的基类：标题栏、提示框、城市选择器、图片选择
 */
public abstract class BaseActivity extends Activity {
	/**
	 * These request codes let onActivityResult tell the two image sources apart; results with any
	 * other code are ignored.
	 */
	private static final int REQUEST_GALLERY = 0x51;
	private static final int REQUEST_CAMERA = 0x52;

	/**
	 * Screens assign callBack to receive a picked image path, and picker selections both as names
	 * and as ids.
	 */
	public interface Callback {
		void success(String path);

		void address(String province, String city, String area);

		void id(String pId, String cId, String aId);
	}

	/** 标题栏 + setLayout()的布局 */
	public static class BaseUi {
		private final View convertView;

		BaseUi(View convertView) {
			this.convertView = convertView;
		}

		public View getConvertView() {
			return convertView;
		}
	}

	/** 标题栏上的控件 */
	public static class Title {
		public View bar;
		public TextView textView_title, textView_right;
		public ImageView imageView_left, imageView_right;

		/**
		 * Looks up controls inside the base_layout frame, so it needs the view built in onCreate.
		 */
		Title(View v) {
			bar = v.findViewById(R.id.base_title_bar);
			textView_title = v.findViewById(R.id.base_title);
			textView_right = v.findViewById(R.id.base_right_text);
			imageView_left = v.findViewById(R.id.base_left);
			imageView_right = v.findViewById(R.id.base_right_image);
		}
	}

	protected BaseUi baseUi;
	public Title title;
	public SVProgressHUD mSVProgressHUD;
	public Callback callBack;
	public OptionsPickerView<ProvinceBean> pvOptions;
	/**
	 * Parallel lists: options2Items.get(p) holds the cities of province p, and
	 * options3Items.get(p).get(c) holds the areas of city c; initCity replaces all three.
	 */
	public ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
	public ArrayList<ArrayList<ProvinceBean>> options2Items = new ArrayList<ArrayList<ProvinceBean>>();
	public ArrayList<ArrayList<ArrayList<ProvinceBean>>> options3Items = new ArrayList<ArrayList<ArrayList<ProvinceBean>>>();
	/**
	 * selectImageView and cameraFile carry state from comfireImgSelection over to
	 * onActivityResult.
	 */
	private ImageView selectImageView;
	private File cameraFile;

	public abstract int setLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// City data is parsed only while App.json is null, so later screens reuse it; if parsing
		// fails, App.json stays null and the next screen tries again.
		if (App.json == null) {
			loadCity();
		}
		mSVProgressHUD = new SVProgressHUD(this);
		View view = LayoutInflater.from(this).inflate(R.layout.base_layout, null);
		// Inflates the subclass layout directly into the base_content container and attaches it
		// there, so the frame and the content form one view tree.
		LayoutInflater.from(this).inflate(setLayout(), view.findViewById(R.id.base_content), true);
		baseUi = new BaseUi(view);
		title = new Title(view);
	}

	// 城市数据：assets/city.json
	private void loadCity() {
		try {
			InputStream in = getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			App.json = DataConvertFactory.getInstanceByJson(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the base frame tree, so it works before setContentView as long as onCreate has run.
	 */
	public <T extends View> T getView(int id) {
		return baseUi.getConvertView().findViewById(id);
	}

	public void showTitle(String text) {
		title.bar.setVisibility(View.VISIBLE);
		title.textView_title.setText(text);
	}

	public void setBack() {
		setLeftImage(R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setLeftImage(int resId, View.OnClickListener listener) {
		title.bar.setVisibility(View.VISIBLE);
		title.imageView_left.setVisibility(View.VISIBLE);
		title.imageView_left.setImageResource(resId);
		title.imageView_left.setOnClickListener(listener);
	}

	public void setRightText(String text, View.OnClickListener listener) {
		title.bar.setVisibility(View.VISIBLE);
		title.textView_right.setVisibility(View.VISIBLE);
		title.textView_right.setText(text);
		title.textView_right.setOnClickListener(listener);
	}

	public void setRightImage(int resId, View.OnClickListener listener) {
		title.bar.setVisibility(View.VISIBLE);
		title.imageView_right.setVisibility(View.VISIBLE);
		title.imageView_right.setImageResource(resId);
		title.imageView_right.setOnClickListener(listener);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	// 软键盘是否处于打开状态
	public boolean getInputStatus() {
		// isActive() with no argument is true when any view is active in the input method; the
		// method returns false when the service is unavailable.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm != null && imm.isActive();
	}

	// 登录后第一次进入首页：重新用定位结果填寄件地区
	public void initIsFirst() {
		// Consumes App.isFirst and raises App.isFristLocation, so later calls do nothing until
		// isFirst is set again.
		if (App.isFirst) {
			App.isFirst = false;
			App.isFristLocation = true;
		}
	}

	// 由城市数据生成省、市、区三级选择器
	public void initCity(AbstractCommonData json) {
		options1Items = new ArrayList<ProvinceBean>();
		options2Items = new ArrayList<ArrayList<ProvinceBean>>();
		options3Items = new ArrayList<ArrayList<ArrayList<ProvinceBean>>>();
		// Expects "result" → "city" → "areas" nesting; a missing level yields an empty list, so a
		// province with no cities still gets empty city and area lists and the indices stay
		// aligned.
		for (AbstractCommonData p : list(json, "result")) {
			options1Items.add(new ProvinceBean(p.getStringValue("linkageid"), p.getStringValue("name")));
			ArrayList<ProvinceBean> cities = new ArrayList<ProvinceBean>();
			ArrayList<ArrayList<ProvinceBean>> areas = new ArrayList<ArrayList<ProvinceBean>>();
			for (AbstractCommonData c : list(p, "city")) {
				cities.add(new ProvinceBean(c.getStringValue("linkageid"), c.getStringValue("name")));
				ArrayList<ProvinceBean> cityAreas = new ArrayList<ProvinceBean>();
				for (AbstractCommonData area : list(c, "areas")) {
					cityAreas.add(new ProvinceBean(area.getStringValue("linkageid"), area.getStringValue("name")));
				}
				areas.add(cityAreas);
			}
			options2Items.add(cities);
			options3Items.add(areas);
		}
		// A new picker is built on each call, bound to the freshly built lists.
		pvOptions = new OptionsPickerView<ProvinceBean>(this);
		pvOptions.setPicker(options1Items, options2Items, options3Items);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int o1, int o2, int o3) {
				ProvinceBean p = options1Items.get(o1);
				// A negative index means nothing is selected at that level, and the callback then
				// gets empty strings for that level's name and id.
				ProvinceBean c = o2 < 0 ? null : options2Items.get(o1).get(o2);
				ProvinceBean a = o3 < 0 ? null : options3Items.get(o1).get(o2).get(o3);
				if (callBack != null) {
					callBack.address(p.getName(), c == null ? "" : c.getName(), a == null ? "" : a.getName());
					callBack.id(p.getId(), c == null ? "" : c.getId(), a == null ? "" : a.getId());
				}
			}
		});
	}

	/**
	 * Returns an empty list when the data is null or the key is missing or holds no list, so the
	 * loops above need no null checks.
	 */
	private static List<AbstractCommonData> list(AbstractCommonData acd, String key) {
		List<AbstractCommonData> l = acd == null ? null : acd.getArrayValue(key);
		return l == null ? Collections.<AbstractCommonData> emptyList() : l;
	}

	// 选择图片：相册或拍照，结果显示在imageView并交给callBack.success
	public void comfireImgSelection(final Activity activity, ImageView imageView) {
		// Only the most recent call's view receives the picked image.
		selectImageView = imageView;
		final Dialog dialog = new Dialog(activity, R.style.ActionSheet);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button dismisses the sheet first; cancel matches neither branch, so it
				// does nothing more.
				dialog.dismiss();
				if (v.getId() == R.id.base_sheet_gallery) {
					// The result is delivered to the given activity's onActivityResult.
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
				} else if (v.getId() == R.id.base_sheet_camera) {
					// The camera writes into a new time-stamped file, whose path is kept in
					// cameraFile because the camera's result intent is not read.
					cameraFile = new File(imageDir(), "camera_" + System.currentTimeMillis() + ".jpg");
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CAMERA);
				}
			}
		};
		View view = LayoutInflater.from(activity).inflate(R.layout.base_action_sheet, null);
		view.findViewById(R.id.base_sheet_gallery).setOnClickListener(listener);
		view.findViewById(R.id.base_sheet_camera).setOnClickListener(listener);
		view.findViewById(R.id.base_sheet_cancel).setOnClickListener(listener);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private File imageDir() {
		// Prefers the external cache and falls back to the internal cache when the external one is
		// unavailable.
		File dir = getExternalCacheDir();
		return dir != null ? dir : getCacheDir();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and unrelated request codes are ignored.
		if (resultCode != RESULT_OK || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)) {
			return;
		}
		// Camera results use cameraFile; the gallery branch replaces it with a local copy.
		File file = cameraFile;
		if (requestCode == REQUEST_GALLERY) {
			if (data == null || data.getData() == null) {
				return;
			}
			file = new File(imageDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			try {
				// Copies the picked content into a cache file so callers get a plain file path;
				// copy closes both streams.
				copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
			} catch (Exception e) {
				toast("图片读取失败");
				return;
			}
		}
		// A camera result whose file was never written, or a null cameraFile, ends here without
		// any callback.
		if (file == null || !file.exists()) {
			return;
		}
		if (selectImageView != null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			decode(file, o);
			// The longer side divided by 800, at least 1: a 4000x3000 photo gives 5 and decodes to
			// 800x600, while anything under 1600 px on its longer side stays at full size.
			o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 800);
			o.inJustDecodeBounds = false;
			selectImageView.setImageBitmap(decode(file, o));
		}
		if (callBack != null) {
			callBack.success(file.getPath());
		}
	}

	/**
	 * Returns null on I/O failure; BitmapFactory also returns null for data it cannot decode.
	 */
	private static Bitmap decode(File file, BitmapFactory.Options o) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Closes both streams, unlike SystemUtil.copy, so the copied file is complete when this
	 * returns.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
