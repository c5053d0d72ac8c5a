// Stand-in for the anti-virus SDK's KFP plug-in parameters (com.kavsdk.plugins), which can't be
// had. Only the check that KfpPlugin.setData calls is here.
package com.kavsdk.plugins;

import android.os.Bundle;

public final class KfpPluginParams {

    private KfpPluginParams() {
    }

    /**
     * A statistic target travels as a Bundle; the plug-in reads its fields itself.
     */
    public static boolean checkStatTargetObject(Object value) {
        return value instanceof Bundle;
    }
}
