package com.mm.params;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): asks whether a user has a right.
 */
public class IN_QueryRights {
    public String nUserName;
    public int right;
}
