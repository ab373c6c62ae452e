/*
 * Builds the home screen for the stored community. It has a title bar, three tab buttons that swap
 * the service-category grid, and on-sale, topic and recommendation lists with placeholders for
 * empty data. onCreateView wires the views, reads communityName and communityId from preferences
 * and posts the home request. connReceiver ends the progress dialog and the pull indicator and
 * passes the body to parseJsonData, which stores the lists in fields and calls showData. Tab
 * clicks point childList at serviceOne, serviceTwo or serviceThree and call showData again, while
 * item taps and the "more" links start activities or call the host through OnCallbackListener.
 */
package com.symerel.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.CommunityActivity;
import com.symerel.SymerelApplication;
import com.symerel.R;
import com.symerel.RecommendActivity;
import com.symerel.ServiceDetailActivity;
import com.symerel.ServiceListActivity;
import com.symerel.TopicDetailActivity;
import com.symerel.comm.HomeGridAdapter;
import com.symerel.comm.NeighborRecommendationAdapter;
import com.symerel.comm.NewestPreferentialAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.comm.VillageAdapter;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Child;
import com.symerel.json.CommunityInfo;
import com.symerel.json.HomeJsonData;
import com.symerel.json.OnSale;
import com.symerel.json.Recommend;
import com.symerel.json.Topic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

/**
 * Handles its own clicks through onClick, which is registered on the tab buttons, the title bar
 * and the "check" texts.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "HomeFragment";

	private TextView titleText;
	private RelativeLayout headlayout;
	private ProgressDialog mDialog;
	private HomeJsonData homeJsonData;
	private VillageAdapter villageAdapter;
	private GridView gridView;
	private TextView checkAllInfoTxt;
	private TextView doorServiceRb;
	private TextView homeRequiredRb;
	private TextView shareSurroundingRb;
	private ListView onSaleListView;
	private ListView topicListView;
	private ListView recommendListView;
	private LinearLayout noTopicLayout;
	private LinearLayout noOnSaleLayout;
	private LinearLayout noRecommendLayout;

	private HomeGridAdapter gridAdaper;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	/**
	 * Category items of the tab currently shown. parseJsonData and each tab click replace this
	 * list, and showData and the grid branch of mClickListener read it.
	 */
	private List<Child> childList;
	private List<OnSale> listOnSale;
	private List<Topic> listTopic;
	private List<Recommend> listRecommend;
	/**
	 * Read from preferences in onCreateView and sent both with the home request and to
	 * ServiceListActivity.
	 */
	private String communityId;
	private String communityName;
	private TextView moreOnSaleTxt;
	private TextView moreRecommendTxt;
	private TextView moreTopicTxt;
	private ImageView topicImgView;
	private ImageView recommendImgView;
	private ImageView onSaleImgView;

	/**
	 * The host activity, cast in onAttach; onClick forwards the all-info, topic and on-sale links
	 * to it.
	 */
	private OnCallbackListener mListener;

	public interface OnCallbackListener {
		public void callBackEvent();

		public void callBackEventOnSale();

		public void callBackEventRecommend();

		public void callBackEventTopic();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// the host activity must receive the callbacks
		try {
			mListener = (OnCallbackListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the host's description, so the failure names the activity that lacks
			// the interface.
			throw new ClassCastException(activity.toString()
					+ " must implement OnCallbackListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.home_fragment, container,
				false);
		headlayout = (RelativeLayout) parentView.findViewById(R.id.headlayout);
		titleText = (TextView) parentView.findViewById(R.id.name);
		checkAllInfoTxt = (TextView) parentView
				.findViewById(R.id.check_all_info);
		moreRecommendTxt = (TextView) parentView
				.findViewById(R.id.check_more_recommended);
		moreOnSaleTxt = (TextView) parentView
				.findViewById(R.id.check_more_preferential);
		moreTopicTxt = (TextView) parentView.findViewById(R.id.check_more_topic);

		recommendImgView = (ImageView) parentView
				.findViewById(R.id.check_more_recommended_img);
		topicImgView = (ImageView) parentView
				.findViewById(R.id.check_more_topic_img);
		onSaleImgView = (ImageView) parentView
				.findViewById(R.id.check_more_preferential_img);

		doorServiceRb = (TextView) parentView.findViewById(R.id.top_btn_left);
		// Starts with the left tab highlighted, which matches parseJsonData filling the grid from
		// serviceOne.
		doorServiceRb.setBackgroundResource(R.drawable.door_service);
		doorServiceRb
				.setTextColor(getResources().getColor(R.color.orange));

		homeRequiredRb = (TextView) parentView.findViewById(R.id.top_btn_center);
		shareSurroundingRb = (TextView) parentView.findViewById(R.id.top_btn_right);

		noTopicLayout = (LinearLayout) parentView
				.findViewById(R.id.no_resource_view3);
		noOnSaleLayout = (LinearLayout) parentView
				.findViewById(R.id.no_resource_view1);
		noRecommendLayout = (LinearLayout) parentView
				.findViewById(R.id.no_resource_view2);

		doorServiceRb.setOnClickListener(this);
		homeRequiredRb.setOnClickListener(this);
		shareSurroundingRb.setOnClickListener(this);

		// The application's communityInfo name is shown first when present, but the preference
		// value read below is set afterwards and replaces it.
		SymerelApplication app = (SymerelApplication) this.getActivity()
				.getApplication();
		CommunityInfo communityInfo = app.communityInfo;
		if (communityInfo != null) {
			communityName = communityInfo.name;
			titleText.setText(communityName);
		}

		communityName = SPreferencesUtils.getName(getActivity(),
				"communityName");
		communityId = SPreferencesUtils.getName(getActivity(), "communityId");
		titleText.setText(communityName);

		gridView = (GridView) parentView.findViewById(R.id.gridView);
		onSaleListView = (ListView) parentView
				.findViewById(R.id.listOnSale);
		topicListView = (ListView) parentView.findViewById(R.id.listTopic);
		recommendListView = (ListView) parentView
				.findViewById(R.id.listRecommend);

		// The first load is posted before the click and refresh listeners are set; each pull-down
		// later posts again with the same communityId.
		postHomeData();

		checkAllInfoTxt.setOnClickListener(this);
		moreRecommendTxt.setOnClickListener(this);
		moreOnSaleTxt.setOnClickListener(this);
		moreTopicTxt.setOnClickListener(this);
		// Tapping the title bar leads to CommunityActivity (see onClick).
		headlayout.setOnClickListener(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) parentView
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						postHomeData();
					} 

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up loads nothing; it only releases the indicator.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		return parentView;
	}

	/**
	 * Receives every home request's answer. Both outcomes close the dialog and end the pull
	 * refresh. Only a non-empty success body is parsed; anything else keeps the previous content.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String result) {
			if (getActivity() == null) {
				return; // the screen was left before the answer came
			}
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Log.d(TAG, "result: " + result);
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}
		}

		@Override
		public void onRequestError(String result) {
			if (getActivity() == null) {
				return;
			}
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Log.d(TAG, "result err: " + result);
			Utils.showLongToast(getActivity(), "加载数据失败！");
		}
	};

	/**
	 * Creates a fresh dialog on every call and keeps only the latest in mDialog for dissmiss.
	 */
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Shows a progress dialog on the attached activity, then posts communityId; the answer arrives
	 * in connReceiver.
	 */
	private void postHomeData() {
		showDialog(super.getActivity());
		URLConnectionwrapper.postHomeData(super.getActivity(), connReceiver,
				communityId);
	}

	/**
	 * Rebuilds every adapter each time. It runs after a load and on every tab switch, so a tab
	 * change also refreshes the three lists. listOnSale, listTopic and listRecommend must be
	 * non-null, because size() is called on each. An empty list is hidden, its placeholder is
	 * shown, and its "more" text and arrow are removed; a list with rows shows them again.
	 */
	private void showData() {
		// The grid adapter is rebuilt from whichever tab's childList is current, and the shared
		// click listener is attached again.
		gridAdaper = new HomeGridAdapter(getActivity(), childList);
		gridView.setAdapter(gridAdaper);
		gridView.setOnItemClickListener(mClickListener);
		if (listOnSale.size() != 0) {
			Log.d(TAG, "listOnSale size: " + listOnSale.size());
			onSaleListView.setVisibility(View.VISIBLE);
			noOnSaleLayout.setVisibility(View.GONE);
			moreOnSaleTxt.setVisibility(View.VISIBLE);
			onSaleImgView.setVisibility(View.VISIBLE);
			newestPreferentialAdapter = new NewestPreferentialAdapter(getActivity(), listOnSale);
			onSaleListView.setAdapter(newestPreferentialAdapter);
			// The adapter was just built with listOnSale, so this call only repeats a notification
			// for data it already holds.
			newestPreferentialAdapter.notifyDataSetChanged();
			onSaleListView.setOnItemClickListener(mClickListener);
		} else {
			onSaleListView.setVisibility(View.GONE);
			noOnSaleLayout.setVisibility(View.VISIBLE);
			moreOnSaleTxt.setVisibility(View.GONE);
			onSaleImgView.setVisibility(View.GONE);
		}

		if (listTopic.size() != 0) {
			Log.d(TAG, "listTopic size: " + listTopic.size());
			topicListView.setVisibility(View.VISIBLE);
			noTopicLayout.setVisibility(View.GONE);
			moreTopicTxt.setVisibility(View.VISIBLE);
			topicImgView.setVisibility(View.VISIBLE);
			villageAdapter = new VillageAdapter(getActivity(), listTopic);
			topicListView.setAdapter(villageAdapter);
			topicListView.setOnItemClickListener(mClickListener);
			villageAdapter.notifyDataSetChanged();
		} else {
			topicListView.setVisibility(View.GONE);
			noTopicLayout.setVisibility(View.VISIBLE);

			moreTopicTxt.setVisibility(View.GONE);
			topicImgView.setVisibility(View.GONE);
		}
		if (listRecommend.size() != 0) {
			Log.d(TAG, "listRecommend size: " + listRecommend.size());
			recommendListView.setVisibility(View.VISIBLE);
			noRecommendLayout.setVisibility(View.GONE);
			moreRecommendTxt.setVisibility(View.VISIBLE);
			recommendImgView.setVisibility(View.VISIBLE);
			neighborRecommendationAdapter = new NeighborRecommendationAdapter(
					getActivity(), listRecommend);
			recommendListView.setAdapter(neighborRecommendationAdapter);
			neighborRecommendationAdapter.notifyDataSetChanged();
			recommendListView.setOnItemClickListener(mClickListener);
		} else {
			recommendListView.setVisibility(View.GONE);
			noRecommendLayout.setVisibility(View.VISIBLE);

			moreRecommendTxt.setVisibility(View.GONE);
			recommendImgView.setVisibility(View.GONE);
		}

	}

	private NewestPreferentialAdapter newestPreferentialAdapter;

	/**
	 * Deserializes the trimmed body into HomeJsonData. On null only an error is logged, and
	 * homeJsonData stays null until a load succeeds, so the tab buttons do nothing. On success,
	 * serviceOne must be present because its childList is read directly; the grid is then reset to
	 * that set, and all three lists are replaced before showData redraws.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		homeJsonData = Utils.fromJson(gson, jsonData.trim(), HomeJsonData.class);
		if (homeJsonData == null) {
			Log.e(TAG,
					"onRequestOk(), but homeJsonData result from JSON is null");
		} else {
			childList = homeJsonData.serviceOne.childList;
			listOnSale = homeJsonData.listOnSale;
			listTopic = homeJsonData.listTopic;
			listRecommend = homeJsonData.listRecommend;
			showData();
		}
	}

	/**
	 * One listener serves the grid and the three lists and tells them apart by comparing parent
	 * with each field. In every branch the row id is cast to int and used as an index into the
	 * matching list, so each adapter's item ids must equal list positions. Example: with ids equal
	 * to positions, tapping the third topic row gives id 2 and opens listTopic.get(2).id.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == onSaleListView) {
				Intent intent = new Intent();
				// Flags the detail screen as opened from an on-sale row; the recommendation branch
				// sends merchantId without this extra.
				intent.putExtra("onSale", "true");
				intent.putExtra("merchantId", listOnSale.get((int) id).merchantId);
				intent.setClass(getActivity(), ServiceDetailActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
			} else if (parent == gridView) {
				String typeId = childList.get((int) id).id;
				String name = childList.get((int) id).name;
				Intent intent = new Intent();
				intent.putExtra("communityId", communityId);
				intent.putExtra("typeId", typeId);
				intent.putExtra("name", name);
				intent.setClass(getActivity(), ServiceListActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
			} else if (parent == topicListView) {
				String topicId = listTopic.get((int) id).id;
				Intent intent = new Intent();
				intent.putExtra("topicId", topicId);
				intent.setClass(getActivity(), TopicDetailActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
			} else if (parent == recommendListView) {
				Intent intent = new Intent();
				// Recommendation rows pass their own id as the merchantId extra, whereas on-sale
				// rows pass their merchantId field.
				String merchantId = listRecommend.get((int) id).id;
				intent.putExtra("merchantId", merchantId);
				intent.setClass(getActivity(), ServiceDetailActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
			}
		}
	};

	private NeighborRecommendationAdapter neighborRecommendationAdapter;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headlayout:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), CommunityActivity.class);
			// Finishing the host after starting CommunityActivity removes the current screen from
			// the back stack.
			intent1.putExtra("fromMain", "1");
			startActivity(intent1);
			getActivity().finish();
			getActivity().overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// Each tab sets childList from its own service group. It highlights its button with the
		// selected drawable and orange text, resets the other two buttons to default drawables and
		// white text, then redraws through showData.
		case R.id.top_btn_left:
			// tabs need loaded data
			if (homeJsonData == null) {
				break;
			}
			childList = homeJsonData.serviceOne.childList;

			doorServiceRb.setBackgroundResource(R.drawable.door_service);
			doorServiceRb.setTextColor(getResources().getColor(R.color.orange));

			homeRequiredRb.setBackgroundResource(R.drawable.home_required_default);
			shareSurroundingRb.setBackgroundResource(R.drawable.share_surrounding_default);

			homeRequiredRb.setTextColor(getResources().getColor(R.color.white));
			shareSurroundingRb.setTextColor(getResources().getColor(R.color.white));
			showData();

			break;
		case R.id.top_btn_right:
			// Same guard as the left tab; serviceThree supplies the right button's categories.
			if (homeJsonData == null) {
				break;
			}
			childList = homeJsonData.serviceThree.childList;
			shareSurroundingRb.setTextColor(getResources()
					.getColor(R.color.orange));

			shareSurroundingRb.setBackgroundResource(R.drawable.share_surrounding);

			homeRequiredRb.setBackgroundResource(R.drawable.home_required_default);
			doorServiceRb.setBackgroundResource(R.drawable.door_service_default);

			homeRequiredRb.setTextColor(getResources().getColor(R.color.white));
			doorServiceRb.setTextColor(getResources().getColor(R.color.white));

			showData();

			break;
		case R.id.top_btn_center:
			// serviceTwo supplies the center button's categories.
			if (homeJsonData == null) {
				break;
			}
			childList = homeJsonData.serviceTwo.childList;

			homeRequiredRb.setBackgroundResource(R.drawable.home_required);
			homeRequiredRb.setTextColor(getResources().getColor(R.color.orange));

			shareSurroundingRb.setBackgroundResource(R.drawable.share_surrounding_default);
			doorServiceRb.setBackgroundResource(R.drawable.door_service_default);

			doorServiceRb.setTextColor(getResources().getColor(R.color.white));
			shareSurroundingRb.setTextColor(getResources().getColor(R.color.white));

			showData();
			break;
		// These three links hand control to the host activity through mListener instead of
		// starting an activity here.
		case R.id.check_all_info:
			mListener.callBackEvent();
			break;
		case R.id.check_more_topic:
			mListener.callBackEventTopic();
			break;
		case R.id.check_more_preferential:
			mListener.callBackEventOnSale();
			break;
		case R.id.check_more_recommended:
			// Recommendations open RecommendActivity directly rather than going through the host
			// callback.
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecommendActivity.class);
			startActivity(intent);
			getActivity()
					.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}
}
