/*
 * onCreateView inflates the tab and sends ten entry rows to one click handler. onResume calls
 * loadUser, which reads the shared userId from the application and clears user. It then shows the
 * logged-out state, or posts the user-centre request under a progress dialog. connReceiver parses
 * the answer, and showUser fills the texts and head image and keeps user for the head click.
 * Clicks either open a screen with a slide animation or fetch the service phone number, which
 * telReceiver dials. Each callback checks isAdded, since answers can arrive after the fragment has
 * left its activity.
 */
package com.symerel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.AgreementActivity;
import com.symerel.ApplyShopActivity;
import com.symerel.ForgetPwdActivity;
import com.symerel.LoginActivity;
import com.symerel.MyFavoritesActivity;
import com.symerel.MyOrderActivity;
import com.symerel.MyTopicListActivity;
import com.symerel.OpinionActivity;
import com.symerel.PersonCenterActivity;
import com.symerel.R;
import com.symerel.SymerelApplication;
import com.symerel.UpdatePwdActivity;
import com.symerel.comm.CommonParam;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.MyInfo;
import com.symerel.json.Tel;
import com.symerel.json.User;

/**
 * 我的: the user's nickname, head and counts, and the entries to the user's own screens. The user
 * is loaded each time the tab comes into view, so it shows what login, profile and password
 * screens changed, also after a login that another screen started.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "MyFragment";

	private ImageView headImg;
	private TextView userNameText, orderCountsText, favoritesCountsText, topicCountsText;
	/**
	 * The progress dialog of the latest user request; each loadUser replaces it.
	 */
	private ProgressDialog mDialog;
	/**
	 * The application's userId as read at the last onResume; onClick decides login against this
	 * copy.
	 */
	private String userId;
	/**
	 * Null until the user centre answers, in which case the head click opens PersonCenterActivity
	 * without the head URL extra.
	 */
	private User user;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.my_fragment, container, false);
		headImg = (ImageView) parentView.findViewById(R.id.head_img);
		userNameText = (TextView) parentView.findViewById(R.id.user_name);
		orderCountsText = (TextView) parentView.findViewById(R.id.orderCounts);
		favoritesCountsText = (TextView) parentView.findViewById(R.id.favoritesCounts);
		topicCountsText = (TextView) parentView.findViewById(R.id.topicCounts);
		// There are ten ids, and onClick has a case for each. Every id must exist in my_fragment,
		// since a missing one makes findViewById return null here.
		int[] entries = { R.id.head_layout, R.id.my_order_layout, R.id.my_favorites_layout,
				R.id.my_topic_layout, R.id.headlayout2, R.id.headlayout6, R.id.headlayout7,
				R.id.headlayout8, R.id.headlayout12, R.id.headlayout13 };
		for (int entry : entries) {
			parentView.findViewById(entry).setOnClickListener(this);
		}
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUser();
	}

	/**
	 * Logged out: the login prompt and no counts. Logged in: the user centre is asked for them.
	 */
	private void loadUser() {
		userId = ((SymerelApplication) getActivity().getApplication()).userId;
		// Cleared so that a user loaded under an earlier login is not passed on before the new
		// answer arrives.
		user = null;
		if (userId == null) {
			userNameText.setText(R.string.login_register);
			headImg.setImageResource(R.drawable.head_default);
			orderCountsText.setText("");
			favoritesCountsText.setText("");
			topicCountsText.setText("");
			return;
		}
		// The dialog opens before the post, and both callbacks of connReceiver dismiss it.
		showDialog(getActivity());
		URLConnectionwrapper.postUcenterData(getActivity(), connReceiver, userId);
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			// The dialog is dismissed before the isAdded check, so it closes even when the
			// fragment is no longer attached.
			dissmiss();
			// For an empty body or a detached fragment, the texts from before the request stay.
			if (result != null && result.length() > 0 && isAdded()) {
				Log.d(TAG, "json: " + result);
				MyInfo myInfo = Utils.fromJson(new Gson(), result, MyInfo.class);
				// fromJson returns null for a body that is not MyInfo JSON, and that case leaves
				// the screen unchanged.
				if (myInfo != null && myInfo.userInfo != null) {
					showUser(myInfo.userInfo);
				}
			}
		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			if (isAdded()) {
				Utils.showLongToast(getActivity(), "加载数据失败！");
			}
		}
	};

	private void showUser(User userInfo) {
		user = userInfo;
		userNameText.setText(user.nickname);
		// The counts are Strings, so setText shows them as text; passed as an int, they would be
		// taken as a resource id.
		orderCountsText.setText(user.orderCounts);
		favoritesCountsText.setText(user.favoritesCounts);
		topicCountsText.setText(user.topicCounts);
		// 48dp in pixels, so the head corners are rounded by an eighth of it as in the grids.
		int ICON_TARGET_WITDH = (int) (48 * getResources().getDisplayMetrics().density);
		// The header field is a path joined to CommonParam.prefix_img_data.
		Utils.loadRoundCornerIcon(headImg, CommonParam.prefix_img_data + user.header,
				ICON_TARGET_WITDH, R.drawable.head_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout:
			// Uses userId from the last onResume, not the application's current value.
			if (userId == null) {
				open(LoginActivity.class);
			} else {
				Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
				if (user != null) {
					// The head URL goes along only once the user centre has answered.
					intent.putExtra("userHeadUrl", CommonParam.prefix_img_data + user.header);
				}
				startActivity(intent);
			}
			break;
		case R.id.headlayout12:
			open(ForgetPwdActivity.class);
			break;
		case R.id.headlayout13:
			open(UpdatePwdActivity.class);
			break;
		case R.id.my_order_layout:
			open(MyOrderActivity.class);
			break;
		case R.id.my_favorites_layout:
			open(MyFavoritesActivity.class);
			break;
		case R.id.my_topic_layout:
			open(MyTopicListActivity.class);
			break;
		case R.id.headlayout2:
			open(AgreementActivity.class);
			break;
		case R.id.headlayout6:
			open(OpinionActivity.class);
			break;
		case R.id.headlayout8:
			open(ApplyShopActivity.class);
			break;
		case R.id.headlayout7:
			// No login is needed; telReceiver handles the answer.
			URLConnectionwrapper.postServiceTelData(getActivity(), telReceiver);
			break;
		}
	}

	private void open(Class<?> activity) {
		startActivity(new Intent(getActivity(), activity));
		// Called right after startActivity, so the animation applies to that transition.
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * 管家电话: the backend's number is called.
	 */
	private ConnectionHelper.RequestStateReceiver telReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			if (result != null && result.length() > 0 && isAdded()) {
				Tel tel = Utils.fromJson(new Gson(), result, Tel.class);
				if (tel != null && tel.tel != null) {
					// ACTION_CALL starts the call without the dialer's confirmation, and the
					// platform requires the CALL_PHONE permission for it.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.tel)));
				}
			}
		}

		@Override
		public void onRequestError(String result) {
			if (isAdded()) {
				Utils.showLongToast(getActivity(), "加载数据失败！");
			}
		}
	};

	private void showDialog(Context context) {
		// Built on the current activity, so it appears over that screen.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		// Skips when no dialog exists or it is already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
