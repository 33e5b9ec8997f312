/*
 * A lazily created singleton whose three methods pass the login handle and the in and out
 * parameter objects straight to the commonconfig ConfigManager singleton. Each returns that call's
 * boolean unchanged, and the class keeps no state of its own.
 */
package com.mm.android.direct.intelbrasPad.config;

import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;

/**
 * The synchronous config calls; the bodies are those of com.mm.buss.commonconfig.ConfigManager.
 */
public class ConfigManager {
    private static ConfigManager mConfigManager;

    /**
     * synchronized, so two threads making the first call still get one shared instance.
     */
    public static synchronized ConfigManager instance() {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager();
        }
        return mConfigManager;
    }

    /**
     * The delegate is looked up on every call rather than kept in a field.
     */
    private com.mm.buss.commonconfig.ConfigManager body() {
        return com.mm.buss.commonconfig.ConfigManager.instance();
    }

    /**
     * outParams is handed over as given, so whatever the delegate writes lands in the caller's
     * object.
     */
    public boolean getDevConfig(long loginHandle, IN_GetDevConfig inParams, OUT_GetDevConfig outParams) {
        return body().getDevConfig(loginHandle, inParams, outParams);
    }

    public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams) {
        return body().getNewDevConfig(loginHandle, inParams, outParams);
    }

    public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig inParams, OUT_SetNewDevConfig outParams) {
        return body().setNewDevConfig(loginHandle, inParams, outParams);
    }
}
