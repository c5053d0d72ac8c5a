/*
 * Adapts the SDK base plugin lifecycle to a KfpManager: load creates the manager, run is forwarded
 * only while the manager reports ready, and unload releases it. setData accepts one key for adding
 * statistic targets, and the package-private getters read settings from the SDK data provider.
 */
package com.dorrarex.plugins.kfp;

import android.os.Bundle;

import com.dorrarex.components.utils.annotations.NotObfuscated;
import com.kavsdk.plugins.BaseSdkPlugin;
import com.kavsdk.plugins.KfpPluginParams;
import com.kavsdk.plugins.SdkDataProvider;
import com.kavsdk.plugins.SdkPluginEventListener;

/**
 * KFP_plugin
 */
@NotObfuscated
public class KfpPlugin extends BaseSdkPlugin {

    private static final boolean DEBUG = false;
    private static final String TAG = KfpPlugin.class.getSimpleName();

    private KfpManager mKfpManager;

    @Override
    public void load(SdkDataProvider dataProvider, SdkPluginEventListener eventListener) {
        super.load(dataProvider, eventListener);

        mKfpManager = new KfpManager(this);
    }

    @Override
    public void run() {
        // Does nothing before load, after unload, or while the manager is not ready.
        if (mKfpManager != null && mKfpManager.isReady()) {
            super.run();
        }
    }

    @Override
    public void unload() {
        // A null manager means unload already ran or load never did, so repeated calls do nothing.
        if (mKfpManager != null) {
            super.unload();
            mKfpManager.release();
            mKfpManager = null;
        }
    }

    /**
     * Returns false for any other key, for a value that fails the parameter check, or when the URL
     * or certificate is missing; consumerId may be null and is passed on unchanged.
     */
    public boolean setData(String key, Object value) {
        if ("kfp_plugin_add_stat_target".equals(key) &&
                KfpPluginParams.checkStatTargetObject(value)) {

            String url = ((Bundle) value).getString("_url");
            byte[] certificate = ((Bundle) value).getByteArray("_certificate");
            String consumerId = ((Bundle) value).getString("_consumerId");

            if (url != null && certificate != null) {
                return addStatisticTarget(url, certificate, consumerId);
            }
        }
        return false;
    }

    int getLocator() {
        return getIntSdkData("locator_native_pointer");
    }

    String getPathToNativeLibraries() {
        return getStringSdkData("path_to_native_libraries");
    }

    String getPathToPluginConfig() {
        return getStringSdkData("path_to_plugin_config");
    }

    int getPartnerNumber() {
        return getIntSdkData("partner_number");
    }

    private boolean addStatisticTarget(String url, byte[] certificate, String consumerId) {

        if (mKfpManager != null) {
            return mKfpManager.addStatisticTarget(url, certificate, consumerId);
        }
        return false;

    }
}
