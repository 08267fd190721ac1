package com.miterix.vis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// TODO(issue 5): one album_grid_cell per album with its cover image loaded in the background
public class LazyAdapterAlbum extends BaseAdapter {

	public LazyAdapterAlbum(Activity activity, List<String> imageLinks, List<String> dates, List<String> titles) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
