/*
 * Pages full-screen through a shop's images, whose file names arrive in the "images" extra and are
 * appended to a fixed host URL. onCreate builds one ImageView per name up front into list, and
 * MyPagerAdapter hands these out by position rather than creating views. The pager opens at the
 * "id" extra and keeps a counter title such as "3 of 5" current through onPageSelected. The return
 * image and the back key both finish with a slide transition.
 */
package com.symerel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.comm.Utils;

import java.util.ArrayList;

public class ShopImgActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private static final String TAG = "ShopImgActivity";
	private ViewPager viewPager;

	private TextView nameText;
	private ImageView backImg;
	private int id;
	private String[] images;
	private ArrayList<ImageView> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_img);
		nameText = (TextView) findViewById(R.id.name);
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// The loop below reads images.length, so the launcher must pass this extra.
		if (bundle != null && bundle.containsKey("images")) {
			images = bundle.getStringArray("images"); 
		}
		// Without this extra, id keeps the int default 0, so the -1 branch runs only when a caller
		// passes -1 explicitly.
		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getInt("id");
		}

		list = new ArrayList<ImageView>();
		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < images.length; i++) {
			// Inflated with no parent, and only the inner ImageView is kept. It stays attached to
			// its inflated layout until instantiateItem detaches it.
			View pageView = inflater.inflate(R.layout.shop_img_item, null);
			ImageView image = (ImageView) pageView.findViewById(R.id.shop_img);
			Utils.loadRoundCornerIcon1(image,
					"http://img.photos.example/" + images[i], 0,
					R.drawable.shop_default);
			list.add(image);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyPagerAdapter(this, images));
		viewPager.setOnPageChangeListener(this);

		if(id != -1){
			viewPager.setCurrentItem(id);
			// The addition runs left to right: with id 2 and five images, 2 + 1 gives 3 before
			// concatenation, yielding "3 of 5".
			nameText.setText(id + 1 + " of " + images.length);
		}else{
			viewPager.setCurrentItem(0);
			nameText.setText("1 of " + images.length);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		ShopImgActivity.this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Stored but unused by the adapter's methods. getCount uses the outer list, which has one
		 * view per name, so the two counts agree.
		 */
		private String[] images;
		private Context context;

		public MyPagerAdapter(Context context, String[] images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are reused rather than created. A view that still has a parent, whether its
			// inflated layout or an earlier container, is detached first because addView throws
			// for a child that already has a parent.
			ImageView iv = list.get(position);  
	        ViewGroup parent = (ViewGroup)iv.getParent();  
	        if (parent != null) {  
	            parent.removeAllViews();  
	        }  
	        container.addView(iv, 0);
	        // The view itself serves as the page key, matching the identity check in
	        // isViewFromObject.
	        return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, hence the +1 for display.
		nameText.setText(position + 1 + " of " + images.length);
	}
}
