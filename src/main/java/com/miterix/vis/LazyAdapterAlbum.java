package com.miterix.vis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Grid adapter of the photo albums: one album_grid_cell per album with its title, date and cover
 * image. The three lists are read at the same index; the cover is loaded from its URL in the
 * background.
 */
public class LazyAdapterAlbum extends BaseAdapter {

	private Activity activity;
	private List<String> imageLinks, dates, titles;
	private LayoutInflater inflater = null;

	/**
	 * The lists are held by reference, not copied, and are read at the same index.
	 */
	public LazyAdapterAlbum(Activity a, List<String> imageLinks, List<String> dates, List<String> titles) {
		activity = a;
		this.imageLinks = imageLinks;
		this.dates = dates;
		this.titles = titles;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// imageLinks alone sets the count, so titles and dates must be at least as long or get()
		// throws.
		return imageLinks.size();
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
		if (convertView == null)
			vi = inflater.inflate(R.layout.album_grid_cell, parent, false);

		TextView txt_title = (TextView) vi.findViewById(R.id.txt_title);
		TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
		ImageView img = (ImageView) vi.findViewById(R.id.img);

		txt_title.setText(titles.get(position));
		txt_date.setText(dates.get(position));
		loadImage(imageLinks.get(position), img);

		return vi;
	}

	/**
	 * Downloads the image of the URL on a worker thread and shows it in the view, unless the view
	 * has been given another URL meanwhile (a recycled cell).
	 */
	static void loadImage(String url, ImageView img) {
		// Clears the previous image at once so a recycled cell doesn't show another album's cover
		// while loading.
		img.setImageDrawable(null);
		// The tag holds the latest URL asked for this view; GetImage checks it before showing its
		// bitmap.
		img.setTag(url);
		// The pool lets several covers download at once; plain execute() would run them one after
		// another.
		new GetImage(img, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class GetImage extends AsyncTask<Void, Void, Bitmap> {
		private ImageView img;
		private String url;

		GetImage(ImageView img, String url) {
			this.img = img;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				// Any status but 200 leaves bitmap null and the view blank.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = conn.getInputStream();
					// decodeStream gives null for data that isn't an image, handled like a failed
					// request.
					bitmap = BitmapFactory.decodeStream(stream);
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drops the bitmap when the download failed or the view has since been given another
			// URL.
			if (bitmap != null && url.equals(img.getTag()))
				img.setImageBitmap(bitmap);
		}
	}
}
