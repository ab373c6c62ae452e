/*
 * Wraps the caller's list of comments by reference. getView inflates topicdetail_list_item only
 * for rows that are not recycled, and caches the row's three TextViews in a ViewHolder stored as
 * the row's tag, so later binds skip findViewById. Changes to the list appear after
 * notifyDataSetChanged.
 */
package com.symerel.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.Comment;

import java.util.List;

/**
 * Comment list: each row shows the author, the date and the text.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		// The list is shared with the caller: getCount and getView read it on each call.
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// The tag is set below when a row is first built, so any convertView must have come
			// from this adapter.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topicdetail_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		}
		Comment comment = comments.get(position);
		// TextView shows a null field as empty text.
		viewHolder.name.setText(comment.userNickname);
		viewHolder.date.setText(comment.createDate);
		viewHolder.content.setText(comment.content);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView date;
		TextView content;
	}
}
