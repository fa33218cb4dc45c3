/*
 * Builds the picker list once in onCreate: getGalleryPhotos asks the media store for image paths
 * and falls back to a folder scan, and the result goes to GalleryAdapter, which holds the tick
 * state. Grid taps go to adapter.changeSelection, and the OK button collects adapter.getSelected
 * into the result. initImageLoader runs first because the adapter draws thumbnails with the
 * loader.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The image picker that answers luminous.ACTION_MULTIPLE_PICK (DocActivity, request 200): a grid
 * of the images on the device's storage, as the media store lists them (newest first), or, when
 * it lists none, of the pictures folder. Tapping an image ticks or unticks it; OK returns
 * RESULT_OK with the file paths of the ticked images in the String[] extra "all_path".
 */
public class CustomGalleryActivity extends Activity {
	GridView gridGallery;
	GalleryAdapter adapter;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		setTitle(R.string.btn_pick_mul);
		// Runs before the adapter is made, since GalleryAdapter.getView calls displayImage on this
		// loader.
		initImageLoader();

		gridGallery = (GridView) findViewById(R.id.gridGallery);
		adapter = new GalleryAdapter(this, imageLoader);
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.changeSelection(view, position);
			}
		});
		ArrayList<CustomGallery> images = getGalleryPhotos();
		adapter.addAll(images);
		// The no-media image shows only when both the media store and the folder scan found
		// nothing.
		findViewById(R.id.imgNoMedia).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CustomGallery> selected = adapter.getSelected();
				// Paths keep grid order; with nothing ticked, OK still returns RESULT_OK with an
				// empty array.
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++)
					allPath[i] = selected.get(i).sdcardPath;
				setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
				finish();
			}
		});
	}

	// DocActivity sets the loader up too; whichever screen comes first does it
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so a loader already set up keeps its first
		// configuration.
		if (imageLoader.isInited())
			return;
		// RGB_565 uses two bytes a pixel instead of four, and the weak memory cache lets the
		// garbage collector drop thumbnails under memory pressure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).build());
	}

	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> images = new ArrayList<CustomGallery>();
		// Sorting by _ID descending lists the most recently added images first; only the file path
		// column is read.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
		// query can return null when the provider is unavailable, which then leads to the folder
		// scan.
		if (c != null) {
			while (c.moveToNext())
				add(images, c.getString(0));
			c.close();
		}
		if (images.isEmpty()) {
			File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
			if (files != null) {
				// Files are ordered by path name; subfolders are skipped, and the extension test
				// ignores case, so IMG_1.JPG is kept.
				Arrays.sort(files);
				for (File f : files) {
					String name = f.getName().toLowerCase();
					if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
						add(images, f.getAbsolutePath());
				}
			}
		}
		return images;
	}

	private static void add(ArrayList<CustomGallery> images, String path) {
		CustomGallery item = new CustomGallery();
		item.sdcardPath = path;
		images.add(item);
	}
}
