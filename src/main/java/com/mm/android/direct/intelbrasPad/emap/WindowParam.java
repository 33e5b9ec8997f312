/*
 * Holds a position relative to a parent as two doubles, plus start, center and end points; the
 * constructor takes center before end.
 */
package com.mm.android.direct.intelbrasPad.emap;

public class WindowParam {
	double xInParent;
	double yInParent;
	Point start;
	Point end;
	Point center;

	public WindowParam(double xInParent, double yInParent, Point start, Point center, Point end) {
		this.xInParent = xInParent;
		this.yInParent = yInParent;
		this.start = start;
		this.center = center;
		this.end = end;
	}
}
