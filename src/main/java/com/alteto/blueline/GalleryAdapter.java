/*
 * Keeps the list of CustomGallery items and their tick state, which lives in the items rather than
 * in the views. CustomGalleryActivity fills it with addAll, flips ticks with changeSelection on a
 * tap and reads getSelected when the user confirms; getView redraws each recycled cell from its
 * item.
 */
package com.alteto.blueline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The grid of the image picker (CustomGalleryActivity): one gallery_item per image, its
 * thumbnail loaded by the universal image loader, with a tick over the images chosen.
 */
public class GalleryAdapter extends BaseAdapter {
	private LayoutInflater infalter;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	ImageLoader imageLoader;

	public GalleryAdapter(Context c, ImageLoader imageLoader) {
		infalter = LayoutInflater.from(c);
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		// Replaces rather than appends, then redraws the grid.
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	// the images ticked, in grid order
	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
		for (CustomGallery item : data) {
			if (item.isSeleted)
				selected.add(item);
		}
		return selected;
	}

	// ticks or unticks the image at position, whose row view is v
	public void changeSelection(View v, int position) {
		CustomGallery item = data.get(position);
		// The model flag is flipped first, then the tick in v is updated through its ViewHolder
		// tag, so v must be a cell this adapter's getView made; updating it directly avoids
		// redrawing the whole grid.
		item.isSeleted = !item.isSeleted;
		((ViewHolder) v.getTag()).imgQueueMultiSelected.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gallery_item, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomGallery item = data.get(position);
		// A recycled cell still shows its previous image, so the placeholder goes in before the
		// load starts.
		holder.imgQueue.setImageResource(R.drawable.no_media);
		imageLoader.displayImage("file://" + item.sdcardPath, holder.imgQueue);
		// Set on every bind so a recycled cell does not keep another image's tick.
		holder.imgQueueMultiSelected.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
	}
}
