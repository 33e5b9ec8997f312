/*
 * Checks one resolution table end to end: sizes a capability struct offers are named, sorted by
 * ResolutionComparator and turned back into width and height, and a size mask is listed by its set
 * bits.
 */
package com.mm.buss.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The resolution table the remote config's encode pipeline names, sorts and sends sizes with. */
public class ResolutionTransformTest {

    @Test
    public void offeredSizesAreNamedSortedAndSentBackWithOneTable() {
        NET_STREAM_CFG_CAPS caps = new NET_STREAM_CFG_CAPS();
        int[][] sizes = {{352, 240}, {1280, 960}, {1920, 1080}, {960, 480}, {1280, 720}};
        for (int i = 0; i < sizes.length; i++) {
            // Only row 7 of the per-compression table is filled; nResolutionTypeNum tells
            // getF6Resolution how many of its entries count.
            caps.stuIndivResolutionTypes[7][i].snWidth = sizes[i][0];
            caps.stuIndivResolutionTypes[7][i].snHight = sizes[i][1];
        }
        caps.nResolutionTypeNum = sizes.length;
        List<String> names = LocalConfigCapUtil.getF6Resolution(7, caps);
        Collections.sort(names, new ResolutionComparator());
        // Sorted from the largest size down.
        assertEquals(Arrays.asList("1080", "1.3M (1280*960)", "720", "960H", "CIF"), names);
        // the picked name goes back to the recorder as its size, PAL or NTSC
        assertArrayEquals(new int[] {1280, 960}, ResolutionTransform.GetWidthHeight("1.3M (1280*960)", 0));
        assertArrayEquals(new int[] {960, 480}, ResolutionTransform.GetWidthHeight("960H", 1));
        // A name absent from the table gives 0 by 0.
        assertArrayEquals(new int[] {0, 0}, ResolutionTransform.GetWidthHeight("720P", 0));
        // compressions past the table's rows offer nothing
        assertTrue(LocalConfigCapUtil.getF6Resolution(8, caps).isEmpty());
    }

    @Test
    public void aSizeMaskListsOnlyItsBits() {
        // 33 names: the last is past the int's bits and never listed
        assertEquals(Arrays.asList("D1", "CIF"), LocalConfigCapUtil.getResolutionType(0b1001));
    }
}
