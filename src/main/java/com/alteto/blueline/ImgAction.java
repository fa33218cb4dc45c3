/*
 * Holds two intent action strings for picking one or several images.
 */
package com.alteto.blueline;

public class ImgAction {
	public final static String ACTION_PICK="luminous.ACTION_PICK";
	public final static String ACTION_MULTIPLE_PICK="luminous.ACTION_MULTIPLE_PICK";
}
