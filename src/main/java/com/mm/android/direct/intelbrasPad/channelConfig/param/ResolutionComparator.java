/*
 * Orders resolution names by pixel area, largest first, using the PAL sizes from
 * ResolutionTransform.GetWidthHeight. A name missing from the table gets size 0x0 and sorts after
 * every known name.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.param;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<Object> {
	@Override
	public int compare(Object object1, Object object2) {
		int[] resolution1 = ResolutionTransform.GetWidthHeight((String) object1, 0);
		int[] resolution2 = ResolutionTransform.GetWidthHeight((String) object2, 0);
		int imageSize1 = resolution1[0] * resolution1[1];
		int imageSize2 = resolution2[0] * resolution2[1];
		int flag = 0;
		if (imageSize1 > imageSize2) {
			flag = -1;
		} else if (imageSize1 == imageSize2) {
			flag = 0;
		} else {
			flag = 1;
		}
		return flag;

	}

}
