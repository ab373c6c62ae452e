/*
 * Builds the pick limit from the caller's count, then walks external storage recursively to fill
 * photos before the grid is bound. Each tap on a grid cell adds its path to picked or removes it,
 * and the adapter reads both lists, so every notifyDataSetChanged redraws the check marks. The
 * enter button packs picked into the result intent and closes the screen. photos is filled once,
 * before the adapter exists, so grid positions keep pointing at the same paths for the life of the
 * activity.
 */
package com.symerel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.symerel.comm.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker: shows the pictures on external storage in a grid and returns the paths of those
 * picked, at most 5 less the "imgsCount" already chosen, as the String[] extra "images".
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Absolute paths in the order scan meets them; a grid position indexes this list directly.
	 */
	private final List<String> photos = new ArrayList<String>();
	/**
	 * Paths in the order they were tapped; the result array keeps that order, and taps never grow
	 * it past maxCount.
	 */
	private final List<String> picked = new ArrayList<String>();
	private int maxCount;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		// An imgsCount of 2 gives 3. An imgsCount of 5 or more gives 0 or less, so picked.size() <
		// maxCount fails at once and every new tap shows the toast.
		maxCount = 5 - getIntent().getIntExtra("imgsCount", 0);
		// The whole tree is walked here, on the UI thread, before anything is shown.
		scan(Environment.getExternalStorageDirectory());
		((TextView) findViewById(R.id.id_total_count)).setText(photos.size() + "张");
		findViewById(R.id.photo_enter).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.id_gridView);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// A tap on a picked path unselects it, even when the limit is reached.
				if (picked.contains(path)) {
					picked.remove(path);
				} else if (picked.size() < maxCount) {
					picked.add(path);
				} else {
					Utils.showShortToast(PhotoActivity.this, "最多选择" + maxCount + "张图片");
				}
				// Redraws the visible cells so each select mark follows picked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void scan(File dir) {
		// listFiles returns null for an unreadable directory or an I/O error, which ends only that
		// branch of the walk.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing lets ".JPG" or ".Png" match the extensions below.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				photos.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// With nothing picked this is an empty array, still returned with RESULT_OK.
		data.putExtra("images", picked.toArray(new String[picked.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and both of its images are set again below, so it shows
			// no stale photo or mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.grid_item, parent, false);
			}
			String path = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.id_item_image));
			((ImageView) convertView.findViewById(R.id.id_item_select)).setImageResource(
					picked.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
			return convertView;
		}
	}
}
