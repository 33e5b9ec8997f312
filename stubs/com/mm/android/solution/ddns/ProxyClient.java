package com.mm.android.solution.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * Stand-in for the maker's DDNS/P2P library (com.mm.android.solution.ddns): a relay client with its
 * server type (1 China, 2 overseas) and whether it was initialised.
 */
public class ProxyClient {
    private final int mType;
    private final DHProxyClient mClient;
    private boolean mInit;

    public ProxyClient(int type, DHProxyClient client) {
        mType = type;
        mClient = client;
    }

    public int getType() {
        return mType;
    }

    public DHProxyClient getProxyClient() {
        return mClient;
    }

    public boolean isInit() {
        return mInit;
    }

    public void setInit(boolean init) {
        mInit = init;
    }
}
