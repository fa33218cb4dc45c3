package com.alteto.blueline;

/**
 * One image on the device's storage, as the image picker (CustomGalleryActivity) lists it.
 */
public class CustomGallery {
	// absolute file path of the image
	public String sdcardPath;
	// ticked in the picker
	public boolean isSeleted = false;
}
