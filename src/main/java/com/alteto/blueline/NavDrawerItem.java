package com.alteto.blueline;

/**
 * One row of the navigation drawer of MainAppActivity: a section title and its icon.
 */
public class NavDrawerItem {
	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return this.title;
	}

	public int getIcon() {
		return this.icon;
	}
}
