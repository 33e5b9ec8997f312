package com.mm.params;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): asks a device for its alarm inputs
 * (nEmType 1) or outputs (2).
 */
public class IN_QueryIOControlState {
    public int nEmType;
    public Object[] objects;
}
