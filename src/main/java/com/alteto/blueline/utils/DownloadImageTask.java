package com.alteto.blueline.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Downloads the image at url[0] in the background and shows it in the view. A bad or null URL
 * leaves the view as it is.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		return ImageLoader.download(url[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null)
			imageView.setImageBitmap(result);
	}
}
