/*
 * Checks KfpPlugin and KfpConfig using KfpExample's config, provider and Bundle helpers, under
 * Robolectric so that Bundle works on the JVM. The tests cover a target added and then refused
 * after unload, and a repeated URL refused. They also cover two malformed configs that make
 * KfpConfig throw IOException, and a zero locator that keeps the target in Java while the add
 * returns false.
 */
package com.dorrarex.plugins.kfp;

import static com.dorrarex.plugins.kfp.KfpExample.CONFIG;
import static com.dorrarex.plugins.kfp.KfpExample.LISTENER;
import static com.dorrarex.plugins.kfp.KfpExample.LOCATOR;
import static com.dorrarex.plugins.kfp.KfpExample.PARTNER_NUMBER;
import static com.dorrarex.plugins.kfp.KfpExample.dataProvider;
import static com.dorrarex.plugins.kfp.KfpExample.statTarget;
import static com.dorrarex.plugins.kfp.KfpExample.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KfpPluginTest {

    private static final String KEY = "kfp_plugin_add_stat_target";
    private static final String URL = "https://bank.example/";

    // The example's path, with the stand-in native library behind the non-zero locator.

    @Test
    public void loadsAddsTargetRunsAndUnloads() throws IOException {
        KfpPlugin plugin = new KfpPlugin();
        plugin.load(dataProvider(writeConfig(CONFIG), LOCATOR), LISTENER);
        assertTrue(plugin.setData(KEY, statTarget(URL, "42")));
        plugin.run();
        plugin.unload();
        assertFalse(plugin.setData(KEY, statTarget("https://pay.example/", "42")));
    }

    @Test
    public void refusesSecondTargetForSameUrl() throws IOException {
        KfpPlugin plugin = new KfpPlugin();
        plugin.load(dataProvider(writeConfig(CONFIG), LOCATOR), LISTENER);
        assertTrue(plugin.setData(KEY, statTarget(URL, "42")));
        // The same URL and consumer a second time returns false while the plug-in is still loaded.
        assertFalse(plugin.setData(KEY, statTarget(URL, "42")));
    }

    // Loading the configuration.

    @Test
    public void configWithoutPartnerSectionFailsToLoad() throws IOException {
        // Renaming the section leaves no "bank7" key for partner 7.
        String path = writeConfig(CONFIG.replace("bank7", "bank8"));
        assertLoadFails(path);
        KfpPlugin plugin = new KfpPlugin();
        // KfpConfig throws here, yet load does not pass the exception on; run still returns and
        // setData then returns false.
        plugin.load(dataProvider(path, LOCATOR), LISTENER);
        plugin.run();
        assertFalse(plugin.setData(KEY, statTarget(URL, "42")));
    }

    @Test
    public void keyWithoutConsumerPrefixFailsToLoad() throws IOException {
        // Consumer keys must carry the "consumer_id" prefix, which "consumer42" lacks.
        assertLoadFails(writeConfig(CONFIG.replace("consumer_id42", "consumer42")));
    }

    // Without a locator the target stays in Java.

    @Test
    public void zeroLocatorStoresTargetAndReturnsFalse() throws IOException {
        // Builds KfpConfig directly with locator 0, without going through the plug-in.
        KfpConfig config = new KfpConfig(writeConfig(CONFIG), PARTNER_NUMBER, 0);
        assertFalse(config.addStatisticTarget(URL, new byte[] {1}, "42"));
        // The add returned false, yet the map holds exactly one entry, keyed by the URL.
        assertEquals(1, config.getStatTargets().size());
        assertTrue(config.getStatTargets().containsKey(URL));
    }

    /**
     * Passes only when the constructor throws IOException; any other exception escapes and fails
     * the test, and a normal return reaches fail.
     */
    private static void assertLoadFails(String path) {
        try {
            new KfpConfig(path, PARTNER_NUMBER, LOCATOR);
            fail("loaded");
        } catch (IOException expected) {
            // The partner section or a consumer key is wrong.
        }
    }
}
