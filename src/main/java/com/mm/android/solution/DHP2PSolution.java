package com.mm.android.solution;

/**
 * Entry of the P2P solution: hands the P2P server settings to TransformManager and starts it.
 */
public class DHP2PSolution {

    /**
     * The settings reach the TransformManager singleton before startup is called on it.
     */
    public static void init(String p2pChina, String p2pOverseas, int svrPort, String svrKey) {
        TransformManager.instance().init(p2pChina, p2pOverseas, svrPort, svrKey);
        TransformManager.instance().startup();
    }
}
