package com.mm.android.direct.intelbrasPad.localFile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.mm.android.direct.intelbrasPad.R;

/**
 * The control bar the layouts name: a time bar over one span with the snapshot, slower, play,
 * faster and sound buttons under it.
 */
public class FileControlBarView extends FileControlBar {

	public FileControlBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs inside the super constructor, so it uses no field of this class.
	 */
	@Override
	protected void inflateLayout() {
		// Vertical stacking puts the time bar above the button row that the layout supplies.
		setOrientation(VERTICAL);
		// Passing this view as root with attachToRoot true adds the inflated children directly to
		// the bar.
		LayoutInflater.from(getContext()).inflate(R.layout.localfile_control_bar, this, true);
	}
}
