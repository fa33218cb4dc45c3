package com.alteto.blueline;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's image decoder reads no file descriptor (on SDK 35 it leaves
 * ImageDecoder.nCreate(FileDescriptor, long, boolean, Source) unimplemented), so
 * ImageView.setImageURI of a file, as DocActivity shows a picked image, fails there; this reads
 * the file as a stream, as the platform does when it cannot seek a descriptor.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
	@Implementation(minSdk = 34)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
	}
}
