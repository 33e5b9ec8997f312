/*
 * Mutable record tying a channel id, which is -1 when unset, to its placement parameters, image
 * view and selection flag.
 */
package com.mm.android.direct.intelbrasPad.emap;

import android.widget.ImageView;

public class EmapChannelElement {
	public int channelId = -1;
	public WindowParam channelParam;
	public ImageView channelView;
	public boolean isSelected;
}
