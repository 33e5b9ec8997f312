package com.mm.params;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): the answer to IN_QueryIOControlState.
 */
public class OUT_QueryIOControl {
    public int nEmType;
    public int nErrorCode;
    public int nIOCount;
}
