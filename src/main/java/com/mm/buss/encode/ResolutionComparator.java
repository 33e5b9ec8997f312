/*
 * Orders resolution names by pixel area, largest first, using standard 0 sizes from
 * ResolutionTransform. An unknown name counts as area 0 and sorts last.
 */
package com.mm.buss.encode;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<Object> {
    @Override
    public int compare(Object object1, Object object2) {
        int ret = 0;
        int[] server1 = ResolutionTransform.GetWidthHeight((String) object1, 0);
        int[] server2 = ResolutionTransform.GetWidthHeight((String) object2, 0);
        int capities1 = server1[0] * server1[1];
        int capities2 = server2[0] * server2[1];
        if (capities1 > capities2) {
            ret = -1;
        } else if (capities1 == capities2) {
            ret = 0;
        } else {
            ret = 1;
        }
        return ret;
    }
}
