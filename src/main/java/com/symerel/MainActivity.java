/*
 * Hosts five fragments in a FragmentTabHost and lets a RadioGroup pick among them, changing the
 * title text to match each tab. initView first calls initData, which takes the community id and
 * name from the application, the launching intent and SPreferencesUtils, and then builds the tabs,
 * starting on tab 0. The HomeFragment.OnCallbackListener callbacks check a radio button, so the
 * same listener that swaps tab and title handles them. The back key needs two presses within two
 * seconds to finish the activity and end the process.
 */
package com.symerel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.fragment.CircleFragment;
import com.symerel.fragment.ConvenientFragment;
import com.symerel.fragment.HomeFragment;
import com.symerel.fragment.MyFragment;
import com.symerel.fragment.OnsalelFragment;
import com.symerel.json.CommunityInfo;

public class MainActivity extends FragmentActivity implements HomeFragment.OnCallbackListener {
	/**
	 * Time of the last back press that showed the warning toast; starting at 0 makes the first
	 * press always show it.
	 */
	private long exitTime = 0;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	/**
	 * An array index is both the tab tag and the number passed to setCurrentTab in the radio
	 * listener, so reordering this array means changing that switch too.
	 */
	private final Class<?>[] fragments = { HomeFragment.class, ConvenientFragment.class, CircleFragment.class, OnsalelFragment.class,
			MyFragment.class };
	private String communityName;
	private String communityId;
	private TextView communityNameTxt;

	private CommunityInfo communityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: with exitTime 0, a press at 10000 ms gives 10000 > 2000, so the toast shows
			// and exitTime becomes 10000; a press at 11500 gives 1500, so the app finishes and the
			// process exits. A gap of exactly 2000 ms also exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showShortToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		initData();
		communityNameTxt = (TextView) findViewById(R.id.community_name);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab, because the host needs the fragment manager and container
		// id to attach each tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			// 给每个Tab按钮设置标签和文字
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		// 监听tab按钮的选中状态
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.public_home:
					// When no name was stored, the title keeps whatever text the previous tab set.
					if (communityName != null) {
						communityNameTxt.setText(communityName);
					}
					mTabHost.setCurrentTab(0);
					break;
				case R.id.public_convenient:
					communityNameTxt.setText(getString(R.string.public_convenient));
					mTabHost.setCurrentTab(1);
					break;
				case R.id.public_circle:
					communityNameTxt.setText(getString(R.string.public_circle));
					mTabHost.setCurrentTab(2);
					break;
				case R.id.public_preferential:
					communityNameTxt.setText(getString(R.string.public_preferential));
					mTabHost.setCurrentTab(3);
					break;
				case R.id.public_my:
					communityNameTxt.setText(getString(R.string.public_my));
					mTabHost.setCurrentTab(4);
					break;
				}
			}
		});

		mTabHost.setCurrentTab(0);
	}

	/**
	 * Switches the tab directly, so neither the checked radio button nor the title text changes,
	 * unlike callBackEvent.
	 */
	public void checkConvenientFragment() {
		mTabHost.setCurrentTab(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "ondestroy....");
	}

	private void initData() {
		SymerelApplication mapplication = (SymerelApplication) getApplication();
		communityInfo = mapplication.communityInfo;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("communityId")) {
				communityId = extras.getString("communityId");
			}
		}
		if (communityInfo != null) {
			communityId = communityInfo.id;
			// Writing the id back into the intent lets later readers of the intent see the
			// communityInfo id instead of the extra.
			getIntent().putExtra("communityId", communityId);
		}
		// These preference reads come last, so the stored values replace any id taken from the
		// extras or communityInfo.
		communityId = SPreferencesUtils.getName(this, "communityId");
		communityName = SPreferencesUtils.getName(this, "communityName");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void callBackEvent() {
		// Checking the button fires onCheckedChanged, which sets the title and shows tab 1.
		mTabRg.check(R.id.public_convenient);
	}

	@Override
	public void callBackEventTopic() {
		mTabRg.check(R.id.public_circle);
	}

	@Override
	public void callBackEventRecommend() {
		Toast.makeText(this, "recommend", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void callBackEventOnSale() {
		mTabRg.check(R.id.public_preferential);
	}
}
