// Stand-in for the anti-virus SDK's data provider (com.kavsdk.plugins), which can't be had. The
// host (the SDK, here the example and the tests) gives a plug-in its settings through it; see
// BaseSdkPlugin.getIntSdkData and getStringSdkData.
package com.kavsdk.plugins;

public interface SdkDataProvider {

    /**
     * Returns the value the host holds for the key, or null when it holds none.
     */
    Object getSdkData(String key);
}
