package com.mm.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's parameter bean (com.mm.params): what one stream of a channel can encode.
 */
public class EncodeCapOption implements Serializable {
    private static final long serialVersionUID = 1L;
    public int BitRateMin;
    public int BitRateMax;
    public int FPSMax;
    public List<String> VideoCompressionTypes = new ArrayList<String>();
    public List<String> VideoResolutionTypes = new ArrayList<String>();
}
