/*
 * Shows one car's valuation and lets a signed-in user go on to a loan application. initViews reads
 * the car and price values from the "carMessageBundle" extra, saves the dealer price, fills the
 * title and six price tabs, and loads the car logo through the inherited imageLoader. Tapping
 * apply checks the stored login flag. A signed-in user has the car's values written to the
 * "carmessage" store by saveData before TabActivity is brought forward; anyone else is offered a
 * dialog leading to LoginORRegisterActivity. AnimateFirstDisplayListener fades a logo in only the
 * first time its URL finishes loading.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CarMessageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CarMessageActivity";
	@ViewInject(R.id.message_back)
	private ImageView back;
	@ViewInject(R.id.car_message_titlle)
	private TextView car_message_title;
	@ViewInject(R.id.message_tab1)
	private TextView car_message_tab1;
	@ViewInject(R.id.message_tab2)
	private TextView car_message_tab2;
	@ViewInject(R.id.message_tab3)
	private TextView car_message_tab3;
	@ViewInject(R.id.message_tab4)
	private TextView car_message_tab4;
	@ViewInject(R.id.message_tab5)
	private TextView car_message_tab5;
	@ViewInject(R.id.message_tab6)
	private TextView car_message_tab6;
	@ViewInject(R.id.car_apply)
	private Button apply;
	@ViewInject(R.id.car_icon)
	private ImageView car_logo;
	@ViewInject(R.id.car_name)
	private TextView car_name;
	/**
	 * Set from eval_price in initViews, so the evaluation price is what saveData stores as the
	 * car's value.
	 */
	private String car_value;
	/*======================从上个页面传递过来的参数=================================*/
	private String car_brand;
	private String car_system;
	private String car_models;
	private String car_km;
	private String car_city;
	private String models_id;
	private String regDate;
	private String mile;
	private String zone;
	private String car_logo_url;
	private String title;
	private String eval_price;
	private String individual_price;
	private String low_price;
	private String good_price;
	private String high_price;
	private String dealer_buy_price;
	private String dealer_price;

	private Activity mActivity = null;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_carmessage);
		mActivity = this;
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		// The caller must put a Bundle under "carMessageBundle"; without it, getExtras or get
		// yields null and the reads below fail.
		Bundle bundle = (Bundle) intent.getExtras().get("carMessageBundle");
		car_brand = bundle.getString("car_brand");
		car_system = bundle.getString("car_system");
		car_models = bundle.getString("car_models");
		car_km = bundle.getString("car_km");
		car_city = bundle.getString("car_city");
		models_id = bundle.getString("modelId");
		regDate = bundle.getString("regDate");
		mile = bundle.getString("mile");
		zone = bundle.getString("zone");
		car_logo_url = bundle.getString("car_logo_url");
		title = bundle.getString("title");
		eval_price = bundle.getString("eval_price");
		car_value = eval_price;
		individual_price = bundle.getString("individual_price");
		low_price = bundle.getString("low_price");
		good_price = bundle.getString("good_price");
		high_price = bundle.getString("high_price");
		dealer_buy_price = bundle.getString("dealer_buy_price");
		dealer_price = bundle.getString("dealer_price");

		SharedPreferences preferences = getSharedPreferences("Car_Price", Context.MODE_PRIVATE);
		// commit writes the "Car_Price" store synchronously, so dealer_price is on disk before
		// this method goes on.
		preferences.edit().putString("dealer_price", dealer_price).commit();

		car_name.setText(title);
		car_message_title.setText("\u00a5 " + dealer_price);
		// Prices are shown as received with "万" (ten thousand) appended, so a low_price of "12.5"
		// reads as "12.5万".
		car_message_tab1.setText(low_price + "万");
		car_message_tab2.setText(good_price + "万");
		car_message_tab3.setText(high_price + "万");
		car_message_tab4.setText(dealer_buy_price + "万");
		car_message_tab5.setText(individual_price + "万");
		car_message_tab6.setText(dealer_price + "万");

		// Shows loading_bank while the logo loads, default_bank for an empty URL and loading_error
		// on failure; caches in memory and on disk, and rounds the corners with radius 20.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_bank)
				.showImageForEmptyUri(R.drawable.default_bank).showImageOnFail(R.drawable.loading_error).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		imageLoader.displayImage(car_logo_url, car_logo, options, animateFirstListener);

	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		apply.setOnClickListener(this);
	}

	private void saveData() {
		// Every value goes to the "carmessage" store; is_finish is set to "5", and regDate is
		// stored under car_year.
		SharedPreferencesUtils.putString("carmessage", mActivity, "is_finish", "5");
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_brand", car_brand);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_system", car_system);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_models", car_models);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_km", car_km);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_city", car_city);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_value", car_value);
		SharedPreferencesUtils.putString("carmessage", mActivity, "car_year", regDate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.message_back:
			finish();
			break;
		case R.id.car_apply:
			// Only the exact string "1" under is_login in the "user" store counts as signed in;
			// any other or missing value leads to the login dialog.
			if (("1").equals(SharedPreferencesUtils.getString("user", mActivity, "is_login"))) {
				// The car's values are saved and APPLY_SELECT is raised before TabActivity starts,
				// so both are in place when it comes up.
				saveData();
				Constants.Select_Fragment.APPLY_SELECT = true;
				Intent intent = new Intent(CarloanApplication.getContext(), TabActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing TabActivity in the task is brought
				// forward and the screens above it are closed, instead of a second copy being
				// stacked; this screen also finishes itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("onback", 10);
				startActivity(intent);
				finish();
			} else {
				// Holds, in order, the dialog title, message, confirm label and cancel label,
				// which the builder reads by index.
				CharSequence[] charSequences = new CharSequence[] { "登录/注册", "您尚未登录不能进行申请贷款\n是否现在去登陆?", "确定", "取消" };
				AlertDialog.Builder alBuilder = new AlertDialog.Builder(mActivity).setIcon(R.drawable.ic_launcher).setTitle(charSequences[0])
						.setMessage(charSequences[1]).setPositiveButton(charSequences[2], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								start_Activity(LoginORRegisterActivity.class);
								dialog.dismiss();
							}
						}).setNegativeButton(charSequences[3], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alBuilder.show();
			}

			break;
		default:
			break;
		}

	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so all instances share one record of URLs already shown for the life of the
		 * process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL is animated only on its first completed load; later loads of the same URL,
				// here or on a reopened screen, show without the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	

}
