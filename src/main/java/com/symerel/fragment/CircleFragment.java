/*
 * Shows a community's discussion area in two tabs chosen by a RadioGroup: a grid of categories
 * fetched by postCircleData, and a paged topic list fetched by postTopicListData. Each fetch shows
 * a progress dialog and hands a RequestStateReceiver to URLConnectionwrapper. The callback closes
 * the dialog, parses the JSON with Gson and redraws through showData or showTopicListData. Topic
 * pages accumulate in listTopic; a pull refresh or a tab switch resets pageNo to 1, and load-more
 * advances it. Clicking a category opens TopicListActivity, clicking a topic opens
 * TopicDetailActivity, and the release button hands the loaded categories to SelecteTopicActivity.
 */
package com.symerel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.R;
import com.symerel.SelecteTopicActivity;
import com.symerel.TopicDetailActivity;
import com.symerel.TopicListActivity;
import com.symerel.comm.HomeGridAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.comm.VillageAdapter;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Child;
import com.symerel.json.ListTopic;
import com.symerel.json.Topic;
import com.symerel.pulltorefresh.library.PullToRefreshBase;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends Fragment implements OnCheckedChangeListener,
        OnClickListener {

    private final static String TAG = "CircleFragment";

    private TextView releaseTopicBtn;
    private ImageView leftImg, rightImg;
    private LinearLayout noDataLayout;
    private RadioButton radioBtn;
    private RadioGroup radioGroup;
    private ProgressDialog mDialog;
    private HomeGridAdapter gridAdaper;
    private GridView gridView;
    /**
     * Categories from the last grid response; null until one parses, and set back to null when one
     * fails to parse.
     */
    private ArrayList<Child> childList;
    private ListTopic listTopics;// 帖子 model
    private PullToRefreshListView circleListView;
    private VillageAdapter villageAdapter;
    /**
     * communityId is read from preferences in onCreateView. The typeId field is sent with topic
     * requests but is not assigned anywhere in this class.
     */
    private String communityId, typeId;
    /**
     * All topics loaded so far. VillageAdapter is given this same list, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<Topic> listTopic = new ArrayList<Topic>();
    /**
     * Topics of the most recent page only.
     */
    private List<Topic> listTopicMore;
    /**
     * Page most recently requested, starting at 1.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.circle_fragment, container, false);

        leftImg = (ImageView) parentView.findViewById(R.id.left_img);
        rightImg = (ImageView) parentView.findViewById(R.id.right_img);
        releaseTopicBtn = (TextView) parentView.findViewById(R.id.release_btn);
        releaseTopicBtn.setOnClickListener(this);
        // The left (category) tab starts highlighted.
        leftImg.setBackgroundResource(R.drawable.group_yellow_devide);

        gridView = (GridView) parentView.findViewById(R.id.gridView);
        noDataLayout = (LinearLayout) parentView.findViewById(R.id.no_resource_view1);
        circleListView = (PullToRefreshListView) parentView.findViewById(R.id.list_circle);
        circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads from page 1; parseTopicListJsonData then clears the old
                // topics before adding the new ones.
                pageNo = 1;
                postTopicListData();
            }
        });
        circleListView.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so the response is parsed as
                // that page. A request that fails steps it back.
                pageNo++;
                postTopicListData();
            }
        });
        // Read on every view creation, so a changed community is picked up when the view is
        // rebuilt.
        communityId = SPreferencesUtils.getName(getActivity(), "communityId");
        radioGroup = (RadioGroup) parentView.findViewById(R.id.top_btn);
        radioBtn = (RadioButton) parentView.findViewById(R.id.top_btn_left);

        radioGroup.setOnCheckedChangeListener(this);

        // listTopics is assigned only when a topic-list response is parsed. After that, a
        // recreated view shows the categories it holds; a restored topic-list tab then replaces
        // them with the topic list.
        if (listTopics == null) {
            postCircleData();
        } else {
            showData();
        }
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "ondestory....");
    }

    /**
     * Builds a new dialog on each call and keeps only the latest one in mDialog, which is the one
     * dissmiss closes.
     */
    private void showDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();
    }

    private void dissmiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**************** Circle *****************************/

    private void postCircleData() {
        Log.e(TAG, "Circle");
        showDialog(getActivity());
        // The answer arrives in connReceiver.
        URLConnectionwrapper.postCircleData(getActivity(), connReceiver);
    }

    // 网络请求，获取发现的数据
    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
        @Override
        public void onRequestOk(String response) {
            if (getActivity() == null) {
                return; // the screen was left before the answer came
            }
            dissmiss();
            // An empty body only closes the dialog; the grid is left as it was.
            if (response != null && response.length() > 0) {
                parseJsonData(response);
            }
        }

        @Override
        public void onRequestError(String response) {
            if (getActivity() == null) {
                return;
            }
            dissmiss();
            Log.d(TAG, "Circle result err: " + response);
            Utils.showLongToast(getActivity(), "加载数据失败！");

        }
    };

    /**
     * Rebuilds the grid adapter on every call. With no categories, both the grid and the list are
     * hidden and the no-data view shows.
     */
    private void showData() {
        if (childList != null && childList.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            circleListView.setVisibility(View.GONE);
            gridAdaper = new HomeGridAdapter(getActivity(), childList);
            gridView.setAdapter(gridAdaper);
            gridView.setOnItemClickListener(mClickListener);
        } else {
            gridView.setVisibility(View.GONE);
            circleListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void parseJsonData(String jsonData) {
        Gson gson = new Gson();
        // The body is expected to be a JSON array of Child. A literal null decodes to null, and so
        // do a body that is only whitespace once trimmed and one that is no such array.
        childList = Utils.fromJson(gson, jsonData.trim(),
                new TypeToken<ArrayList<Child>>() {
                }.getType());
        // On a failed parse only the no-data view is made visible; the other views keep their
        // state.
        if (childList == null) {
            noDataLayout.setVisibility(View.VISIBLE);
            Log.e(TAG, "onRequestOk(), but homeJsonData result from JSON is null");
        } else {
            Log.i(TAG, "jsonData " + jsonData);
            showData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_btn: {
                Intent intent = new Intent();
                // Nothing happens until at least one category has loaded; the list goes along as a
                // Parcelable extra.
                if (childList != null && childList.size() > 0) {
                    intent.putParcelableArrayListExtra("childList", childList);
                    intent.setClass(getActivity(),
                            SelecteTopicActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * ************** CircleList *******************
     */
    private void postTopicListData() {
        showDialog(getActivity());
        Log.d(TAG, "communityId: " + communityId + " ,typeId: " + typeId
                + " ,pageNo: " + pageNo);
        // The page number is sent as a string; the answer arrives in connReceiverTopicList.
        URLConnectionwrapper.postTopicListData(getActivity(),
                connReceiverTopicList, communityId, typeId, String.valueOf(pageNo));
    }

    private ConnectionHelper.RequestStateReceiver connReceiverTopicList = new ConnectionHelper.RequestStateReceiver() {
        @Override
        public void onRequestOk(String response) {
            if (getActivity() == null) {
                return;
            }
            dissmiss();
            // Called on success and on failure alike, so the list leaves its refreshing or loading
            // state either way.
            circleListView.onRefreshComplete();
            if (response != null && response.length() > 0) {
                parseTopicListJsonData(response);
            }
        }

        @Override
        public void onRequestError(String response) {
            if (getActivity() == null) {
                return;
            }
            dissmiss();
            circleListView.onRefreshComplete();
            // For example, load-more moves pageNo from 3 to 4; if that request fails it goes back
            // to 3, so the next load-more asks for 4 again. Page 1 is never lowered.
            if (pageNo > 1) {
                pageNo--;
            }
            Log.d(TAG, "TopicList result err: " + response);
            Utils.showLongToast(getActivity(), "加载数据失败！");
        }
    };

    private void showTopicListData() {
        if (listTopic != null && listTopic.size() > 0) {
            circleListView.setVisibility(View.VISIBLE);
            // A fresh adapter is built over the shared listTopic for page 1; a later page only
            // notifies it, so the list keeps its scroll position.
            if (villageAdapter == null || pageNo == 1) {
                villageAdapter = new VillageAdapter(getActivity(), listTopic);
                circleListView.getRefreshableView().setAdapter(villageAdapter);
            }
            villageAdapter.notifyDataSetChanged();
            circleListView.getRefreshableView().setOnItemClickListener(mClickListener);
        } else {
            gridView.setVisibility(View.GONE);
            circleListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void parseTopicListJsonData(String jsonData) {
        try {
            Gson gson = new Gson();
            listTopics = gson.fromJson(jsonData.trim(), ListTopic.class);
            // Hidden first, then shown again below only when there is nothing to show.
            noDataLayout.setVisibility(View.GONE);
            if (listTopics == null) {
                noDataLayout.setVisibility(View.VISIBLE);
                Log.e(TAG,
                        "onRequestOk(), but homeJsonData result from JSON is null");
            } else {
                listTopicMore = listTopics.topicList;
                // A page with no topics leaves listTopic as it was. On page 1 the no-data view
                // shows; on a later page nothing changes on screen, and pageNo keeps its advanced
                // value.
                if (listTopicMore != null && listTopicMore.size() > 0) {
                    // Example: with 20 topics from pages 1 and 2, a pull refresh that returns 10
                    // topics leaves 10, while a load-more that returns 10 leaves 30.
                    if (pageNo == 1)
                        listTopic.clear();
                    for (Topic t : listTopicMore)
                        listTopic.add(t);
                    Log.i(TAG, "jsonData " + jsonData);
                    showTopicListData();
                } else if (pageNo == 1) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    circleListView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or any failure while showing the page, ends here, and the page
            // number is stepped back as in onRequestError.
            noDataLayout.setVisibility(View.GONE);
            if (pageNo > 1) {
                pageNo--;
            }
            Log.e(TAG, "topic list not read: " + e);
            Utils.showLongToast(getActivity(), "加载数据失败！");
        }
    }

    /**
     * Shared by the grid and the list; the parent view tells which one was clicked.
     */
    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (parent == gridView) {
                // The item id, not the position, indexes childList, so the grid adapter's ids must
                // be indexes into it. This local typeId shadows the field, which stays unchanged.
                String typeId = childList.get((int) id).id;
                String name = childList.get((int) id).name;
                Intent intent = new Intent();
                intent.putExtra("communityId", communityId);
                intent.putExtra("typeId", typeId);
                intent.putExtra("name", name);
                intent.setClass(getActivity(), TopicListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            } else if (parent == circleListView.getRefreshableView()) {
                // The same rule holds for the list: the id must index listTopic.
                String topicId = listTopic.get((int) id).id;
                Intent intent = new Intent();
                intent.putExtra("topicId", topicId);
                intent.setClass(getActivity(), TopicDetailActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        }
    };


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.top_btn_left:
                if (radioBtn.isChecked()) {
                    leftImg.setBackgroundResource(R.drawable.group_yellow_devide);
                    rightImg.setBackgroundResource(R.drawable.group_grey_devide);
                    noDataLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    circleListView.setVisibility(View.GONE);
                    // Categories are fetched again, with a new dialog, on every switch to this
                    // tab.
                    postCircleData();
                }
                break;
            case R.id.top_btn_right:
                // Switching to this tab shows the list view before any data arrives; an empty
                // first page later swaps it for the no-data view.
                if (!radioBtn.isChecked()) {
                    Log.d(TAG, "1111communityId: " + communityId + " ,typeId: "
                            + typeId + " ,pageNo: " + pageNo);
                    rightImg.setBackgroundResource(R.drawable.group_yellow_devide);
                    leftImg.setBackgroundResource(R.drawable.group_grey_devide);
                    gridView.setVisibility(View.GONE);
                    circleListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    Log.e(TAG, "postTopicListData: ");
                    // Starts again from page 1, as the refresh listener does, so no page is appended twice.
                    pageNo = 1;
                    postTopicListData();
                }
                break;
            default:
                break;
        }
    }

}
