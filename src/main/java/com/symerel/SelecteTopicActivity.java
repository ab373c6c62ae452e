/*
 * Shows the topic categories passed in as the parcelable "childList" extra and, when one is
 * tapped, opens ReleaseTopicActivity with that child's id as "typeId". A missing or empty list
 * hides the list view and shows the no-data layout instead. The back button and back key both
 * close the screen with a slide animation.
 */
package com.symerel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.symerel.comm.SelectTopicAdapter;
import com.symerel.json.Child;
import com.symerel.json.Merchant;

import java.util.ArrayList;
import java.util.List;

public class SelecteTopicActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SelecteTopicActivity";
	private ArrayList<Child> childList;
	private List<Merchant> merchantList;
	private ImageView backImg;
	private ListView listView;
	private LinearLayout noDataLayout;
	private SelectTopicAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_topic);
		initView();
	}

	private void initView() {
		
		 Bundle bundle = this.getIntent().getExtras();
		    if(bundle!=null){
		    	
				if(bundle.containsKey("childList")){
					// childList stays null when the extra is absent, which initView treats the
					// same as an empty list.
					childList = bundle.<Child>getParcelableArrayList("childList");
				}
			}
		
		
		backImg=(ImageView)findViewById(R.id.return_btn);
		listView=(ListView)findViewById(R.id.topic_listview);
		listView.setOnItemClickListener(locationListener);
		
		backImg.setOnClickListener(this);
	
		noDataLayout=(LinearLayout)findViewById(R.id.no_resource_view1);
		
		// With no categories the adapter is never set, so the list has no rows to tap.
		if(childList==null || childList.size()==0){
		  listView.setVisibility(View.GONE);
		  noDataLayout.setVisibility(View.VISIBLE);		
		}else{
		 adapter = new SelectTopicAdapter(this,childList);
		 listView.setAdapter(adapter);
		}
		
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	public void onClick(View v) {
		switch(v.getId()){			
		case R.id.return_btn:
			goBack();
			break;
		 default:
			break;
		}
	}
	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Rows whose id is -1 are ignored; otherwise the row id is used as the index into
			// childList.
			if(id!=-1){
				Intent intent =new Intent();
				String typeId=childList.get((int)id).id;
				intent.putExtra("typeId", typeId);
				intent.setClass(SelecteTopicActivity.this, ReleaseTopicActivity.class);
				// startActivity keeps this screen on the back stack, so returning from the release
				// screen comes back here.
				startActivity(intent);
				SelecteTopicActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	};
	
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Consuming the back key here means only goBack runs, not the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
