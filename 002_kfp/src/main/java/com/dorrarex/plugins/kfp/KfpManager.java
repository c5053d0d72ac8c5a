package com.dorrarex.plugins.kfp;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Made by KfpPlugin on load: reads the plug-in's settings from the SDK, loads the native library
 * and builds the configuration. It is ready only when both succeeded.
 */
class KfpManager {

    private static final String TAG = KfpManager.class.getSimpleName();

    /**
     * The library that implements KfpConfig's native methods, looked up in the SDK's directory of
     * native libraries (libkfp.so on Linux and Android).
     */
    private static final String NATIVE_LIBRARY_NAME = "kfp";

    private volatile KfpConfig mKfpConfig;

    KfpManager(KfpPlugin plugin) {
        int locator = plugin.getLocator();
        try {
            // A zero locator never reaches native code (see KfpConfig.addStatisticTarget), so the
            // library is needed only with a nonzero one.
            if (locator != 0) {
                System.load(new File(checkPath(plugin.getPathToNativeLibraries()),
                        System.mapLibraryName(NATIVE_LIBRARY_NAME)).getAbsolutePath());
            }
            mKfpConfig = new KfpConfig(checkPath(plugin.getPathToPluginConfig()),
                    plugin.getPartnerNumber(), locator);
        } catch (IOException | UnsatisfiedLinkError e) {
            Log.e(TAG, "KFP plugin not loaded", e);
        }
    }

    boolean isReady() {
        return mKfpConfig != null;
    }

    void release() {
        mKfpConfig = null;
    }

    boolean addStatisticTarget(String url, byte[] certificate, String consumerId) {
        KfpConfig kfpConfig = mKfpConfig;
        return kfpConfig != null && kfpConfig.addStatisticTarget(url, certificate, consumerId);
    }

    private static String checkPath(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("Path not given");
        }
        return path;
    }
}
