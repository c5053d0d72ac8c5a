// Stand-in for the anti-virus SDK's plug-in base class (com.kavsdk.plugins), which can't be had.
// It keeps what the host gives on load, answers the plug-in's data queries from the host's data
// provider and records whether the plug-in runs.
package com.kavsdk.plugins;

public abstract class BaseSdkPlugin {

    private SdkDataProvider mDataProvider;
    private SdkPluginEventListener mEventListener;
    private volatile boolean mRunning;

    public void load(SdkDataProvider dataProvider, SdkPluginEventListener eventListener) {
        mDataProvider = dataProvider;
        mEventListener = eventListener;
    }

    public void run() {
        mRunning = true;
    }

    public void unload() {
        mRunning = false;
        mDataProvider = null;
        mEventListener = null;
    }

    /**
     * True between a run that reached this class and the next unload.
     */
    public boolean isRunning() {
        return mRunning;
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
