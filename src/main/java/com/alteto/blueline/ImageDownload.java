/*
 * Downloads an image from a URL off the UI thread and shows it in the ImageView passed to the
 * constructor. Only the first URL argument is used, and its decoded result reaches onPostExecute
 * on the UI thread.
 */
package com.alteto.blueline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownload extends AsyncTask<String, Void, Bitmap> {

	ImageView imageView=null;
	public ImageDownload(ImageView imageView){
		 this.imageView=imageView;
	}
	@Override
	protected Bitmap doInBackground(String... URL) {
		if(URL.length>0){
		return downloadBitmap(URL[0]);
		}else{
			return null;
		}
	}
	
	/**
	 * Yields null on a malformed URL, an I/O error or undecodable bytes; errors are only printed.
	 */
	public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			InputStream inputStream = aURL.openStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        
		return bitmap; 
}
	@Override
	public void onPostExecute(Bitmap result) {
		// A null result leaves the view's current image untouched.
		if(result!=null){
		imageView.setImageBitmap(result);
		}
	}
}
