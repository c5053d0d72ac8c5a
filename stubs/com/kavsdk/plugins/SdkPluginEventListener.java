// Stand-in for the anti-virus SDK's plug-in event listener (com.kavsdk.plugins), which can't be
// had. The plug-in only passes it on to BaseSdkPlugin.load, so it has no members here.
package com.kavsdk.plugins;

public interface SdkPluginEventListener {
}
