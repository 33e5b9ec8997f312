package com.mm.params;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): the answer to IN_QueryRights.
 */
public class OUT_QueryRights {
    public boolean nHasRight;
    public int nErrorCode;
}
