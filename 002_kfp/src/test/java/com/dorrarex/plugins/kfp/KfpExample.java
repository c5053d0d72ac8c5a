/*
 * Drives KfpPlugin through the calls a host makes, in the order load, setData, run and unload, and
 * prints what each returns. CONFIG goes into a temporary JSON file. dataProvider hands load that
 * file's path, the partner number, the locator and the native library directory. statTarget builds
 * the Bundle that each setData call takes. KfpPluginTest reuses these constants and helpers, so
 * changing them changes those tests too.
 */
package com.dorrarex.plugins.kfp;

import android.app.Application;
import android.os.Bundle;

import com.kavsdk.plugins.SdkDataProvider;
import com.kavsdk.plugins.SdkPluginEventListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Does the SDK's part for KfpPlugin and prints what each call returned:
 * {@code mvn -B test -Dtest=KfpExample}. The non-zero locator needs the stand-in native library
 * (target/native/libkfp.so, built from stubs/native/kfp_stub.c; -Dkfp.native.dir=DIR elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KfpExample {

    /**
     * The 7 must match the digit in CONFIG's "bank7" key; KfpPluginTest shows that a config whose
     * only section is "bank8" fails to load.
     */
    static final int PARTNER_NUMBER = 7;
    static final int LOCATOR = 1;
    /**
     * Overrides nothing, so no event the plug-in sends is checked.
     */
    static final SdkPluginEventListener LISTENER = new SdkPluginEventListener() {
    };

    /** Partner 7's section: one consumer, "42", with every statistics flag the plug-in reads. */
    static final String CONFIG = "{\"bank7\": {\"consumer_id42\": {\"statistics\": {"
            + "\"bases_updated\": true, \"phishing_detect\": true, \"invalid_cert_detect\": true,"
            + " \"malware_detect\": true, \"malware_cured\": true, \"hackdevice_detect\": true,"
            + " \"process_list\": false, \"user_login\": true, \"dns_hijack\": true,"
            + " \"imsi_for_device\": false, \"sdk_coordinates\": false,"
            + " \"mob_application_action\": true, \"emul_detection\": true,"
            + " \"obfuscate_personal_data\": true}}}}";

    /**
     * Writes json as UTF-8 to a new temporary file, deleted when the JVM exits, and returns the
     * path that becomes path_to_plugin_config.
     */
    static String writeConfig(String json) throws IOException {
        File file = File.createTempFile("kfp", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * The provider is the map's get, so any key not put here yields null. The native directory
     * comes from -Dkfp.native.dir, or else target/native, made absolute against the working
     * directory.
     */
    static SdkDataProvider dataProvider(String configPath, int locator) {
        Map<String, Object> data = new HashMap<>();
        data.put("path_to_plugin_config", configPath);
        data.put("partner_number", PARTNER_NUMBER);
        data.put("locator_native_pointer", locator);
        data.put("path_to_native_libraries",
                new File(System.getProperty("kfp.native.dir", "target/native")).getAbsolutePath());
        return data::get;
    }

    static Bundle statTarget(String url, String consumerId) {
        Bundle target = new Bundle();
        target.putString("_url", url);
        // The certificate bytes are built from the URL, so each URL gets its own bytes.
        target.putByteArray("_certificate", ("certificate of " + url).getBytes(StandardCharsets.UTF_8));
        target.putString("_consumerId", consumerId);
        return target;
    }

    @Test
    public void run() throws IOException {
        KfpPlugin plugin = new KfpPlugin();
        plugin.load(dataProvider(writeConfig(CONFIG), LOCATOR), LISTENER);
        System.out.println("load: done");
        // The third URL repeats the first, so its setData prints false, as
        // refusesSecondTargetForSameUrl asserts.
        for (String url : new String[] {"https://bank.example/", "https://pay.example/",
                "https://bank.example/"}) {
            System.out.println("setData(" + url + ", consumer 42): "
                    + plugin.setData("kfp_plugin_add_stat_target", statTarget(url, "42")));
        }
        // CONFIG has no consumer_id9 key, so consumer 9 has no section in it.
        System.out.println("setData(https://other.example/, consumer 9): " + plugin.setData(
                "kfp_plugin_add_stat_target", statTarget("https://other.example/", "9")));
        plugin.run();
        System.out.println("run: done");
        plugin.unload();
        System.out.println("unload: done");
        // After unload this prints false, as loadsAddsTargetRunsAndUnloads asserts.
        System.out.println("setData after unload: " + plugin.setData(
                "kfp_plugin_add_stat_target", statTarget("https://late.example/", "42")));
    }
}
