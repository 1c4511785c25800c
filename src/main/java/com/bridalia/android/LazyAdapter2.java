/*
 * Adapts people to rows of name, info and picture, and reuses inflated rows through a holder kept
 * in each row's tag. Name and info come from the item list. The picture URL comes from the array
 * entry at the same position and loads through the adapter's own image loader.
 */
package com.bridalia.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row a person: picture, name and info.
 */
public class LazyAdapter2 extends BaseAdapter {

	/**
	 * Indexed by row position, so it needs at least as many entries as the item list.
	 */
	private String[] data;
	private ArrayList<ListObject> items;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapter2(Activity a, String[] pictureUrls, ArrayList<ListObject> listItems) {
		data = pictureUrls;
		items = listItems;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Only the item list sets the count; the URL array is never checked against it.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.name);
			holder.info = (TextView) vi.findViewById(R.id.info);
			holder.profile_pic = (ImageView) vi.findViewById(R.id.profile_pic);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.name.setText(items.get(position).Name);
		holder.info.setText(items.get(position).Info);
		// Runs on every bind, reused rows included, so the view's URL is recorded again before an
		// older download can land.
		imageLoader.DisplayImage(data[position], holder.profile_pic);
		return vi;
	}
}
