package com.mm.android.direct.intelbrasPad.emap;

/**
 * A point in the map view's pixels, as WindowParam holds them for a placed channel's icon.
 */
public class Point {
	/**
	 * Fields are package-private, so only classes in the emap package read or change them.
	 */
	double x;
	double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
