// Stand-in for the anti-virus SDK's plug-in base class (com.kavsdk.plugins), which can't be had.
// It keeps what the host gives on load and answers the plug-in's data queries from the host's data
// provider.
package com.kavsdk.plugins;

public abstract class BaseSdkPlugin {

    private SdkDataProvider mDataProvider;
    private SdkPluginEventListener mEventListener;

    public void load(SdkDataProvider dataProvider, SdkPluginEventListener eventListener) {
        mDataProvider = dataProvider;
        mEventListener = eventListener;
    }

    public void run() {
    }

    public void unload() {
        mDataProvider = null;
        mEventListener = null;
    }

    /**
     * The host's value for the key as an int; 0 when it holds none or nothing is loaded.
     */
    protected int getIntSdkData(String key) {
        Object value = getSdkData(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * The host's value for the key as a String; null when it holds none or nothing is loaded.
     */
    protected String getStringSdkData(String key) {
        Object value = getSdkData(key);
        return value != null ? value.toString() : null;
    }

    private Object getSdkData(String key) {
        SdkDataProvider dataProvider = mDataProvider;
        return dataProvider != null ? dataProvider.getSdkData(key) : null;
    }
}
