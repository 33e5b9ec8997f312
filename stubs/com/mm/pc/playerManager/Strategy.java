package com.mm.pc.playerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player library's stream strategy table: (stream type, sub type, value)
 * rows. The stand-in player keeps them but plays every stream the same way.
 */
public class Strategy {
    private final List<int[]> mRows = new ArrayList<int[]>();

    public void add(int streamType, int subType, int value) {
        mRows.add(new int[] {streamType, subType, value});
    }
}
