/*
 * Loads one partner's section of a JSON config file into a map of consumers, each holding a fixed
 * set of boolean statistics flags, and keeps a second map of statistic targets keyed by URL. The
 * constructor parses the file first, and any parsing failure surfaces as IOException, so the
 * constructor never returns a partly loaded object. After that, addStatisticTarget registers
 * targets only for consumers found in the file. It hands each new target to a native method along
 * with the locator given at construction. Both maps are concurrent, and their getters return the
 * live maps rather than copies.
 */
package com.dorrarex.plugins.kfp;

import com.dorrarex.components.utils.annotations.NotObfuscated;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration data for KFP_plugin
 */
class KfpConfig {

    public static final String TAG = KfpConfig.class.getSimpleName();

    private static final String ERORR_INVALID_CONSUMER_NAME
            = "Invalid consumer name";
    private static final String ERROR_CONSUMERS_NOT_FOUND = "Consumers not found";

    /**
     * Required prefix of every key in the partner section; the rest of the key becomes the
     * consumer name, e.g. "consumer_id42" is stored as "42".
     */
    private static final String CONSUMER_PREFIX = "consumer_id";

    /**
     * Keyed by URL; an entry is added once per URL, and later calls with the same URL leave the
     * first target in place.
     */
    private ConcurrentHashMap<String, StatisticTarget> mStatTargets
            = new ConcurrentHashMap<>();
    /**
     * Keyed by consumer name with the prefix stripped; filled by loadProperties during
     * construction.
     */
    private ConcurrentHashMap<String, Consumer> mConsumers
            = new ConcurrentHashMap<>();

    /**
     * Handle passed to the native addStatisticTarget; when it is zero, new targets are kept only
     * in the Java map.
     */
    private int mLocator;

    KfpConfig(

            String pathToConfigFile,
            int partnerNumber,
            int locator
    ) throws IOException {
        // The section key is built from the partner number, e.g. partner 3 reads the object under
        // "bank3". mLocator is assigned only after a successful load, and loading does not read
        // it.
        loadProperties(pathToConfigFile, String.format("bank%d", partnerNumber));
        mLocator = locator;
    }

    @NotObfuscated
    ConcurrentHashMap<String, Consumer> getConsumers() {
        return mConsumers;
    }

    @NotObfuscated
    public ConcurrentHashMap<String, StatisticTarget> getStatTargets() {
        return mStatTargets;
    }

    /**
     * Returns true only when consumerId names a loaded consumer, no target with this URL exists
     * yet, and the locator is non-zero. With a zero locator the new target is still stored in
     * mStatTargets but is not passed to native code, and false is returned. A later call with the
     * same URL then also returns false, because the URL is already present.
     */
    boolean addStatisticTarget(String url, byte[] certificate, String consumerId) {
        Consumer consumer = mConsumers.get(consumerId);
        if (consumer != null) {
            StatisticTarget statisticTarget = new StatisticTarget(
                    url, consumerId, certificate);
            StatisticTarget existStatisticTarget = mStatTargets.get(url);
            if (existStatisticTarget == null) {
                mStatTargets.put(url, statisticTarget);
                if(mLocator != 0) {
                    addStatisticTarget(mLocator, statisticTarget);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole file, selects the partner's object and turns each key into a Consumer. A
     * single key without the prefix aborts the whole load. So does a missing section or a
     * malformed consumer entry. JSON errors are rethrown as IOException, so callers deal with one
     * exception type.
     */
    private void loadProperties(String pathToConfigFile, String bankId) throws IOException {
        final String jsonData = IOUtils.getFileData(new File(pathToConfigFile));
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject jsonBank = jsonObject.getJSONObject(bankId);
            Iterator<String> iterator = jsonBank.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (!checkConsumerName(name)) {
                    throw new IOException(ERORR_INVALID_CONSUMER_NAME);
                }
                String consumerName = getConsumerName(name);
                Consumer consumer = Consumer.fromJson(jsonBank.getJSONObject(name), consumerName);
                mConsumers.put(consumerName, consumer);
            }
            // A section that exists but has no keys still fails, so a constructed config always
            // has at least one consumer.
            if (mConsumers.isEmpty()) {
                throw new IOException(ERROR_CONSUMERS_NOT_FOUND);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean checkConsumerName(String name) {
        // Rejects null or empty names before testing the prefix.
        return !android.text.TextUtils.isEmpty(name)
                && name.startsWith(CONSUMER_PREFIX);
    }

    private static String getConsumerName(String name) {
        // Relies on checkConsumerName having passed, so the prefix is present and the substring
        // starts right after it.
        return name.substring(CONSUMER_PREFIX.length(), name.length());
    }

    /**
     * Native overload, called from the three-argument addStatisticTarget only when the locator is
     * non-zero.
     */
    private native void addStatisticTarget(int locator, StatisticTarget statisticTarget);

    /**
     * Holds the certificate array as passed in, without copying it; only the URL can change after
     * construction.
     */
    private static class StatisticTarget {
        private String mUrl;
        private String mConsumerId;
        private byte[] mCertData;

        public StatisticTarget(String url,
                               String consumerId,
                               byte[] certData) {
            mUrl = url;
            mConsumerId = consumerId;
            mCertData = certData;
        }

        @NotObfuscated
        public String getUrl() {
            return mUrl;
        }

        @NotObfuscated
        public void setUrl(String url) {
            mUrl = url;
        }

        @NotObfuscated
        public String getConsumerId() {
            return mConsumerId;
        }

        @NotObfuscated
        public byte[] getCertData() {
            return mCertData;
        }
    }

    /**
     * Per-consumer switches read from the "statistics" object of its JSON entry: one flag per
     * event name plus a personal-data flag.
     */
    private static class Consumer {
        private static final String FIELD_STATISTICS = "statistics";

        private static final String EVENT_NAME_BASES_UPDATED = "bases_updated";

        private static final String EVENT_NAME_PHISHING_DETECT = "phishing_detect";
        private static final String EVENT_NAME_INVALID_CERT_DETECT = "invalid_cert_detect";

        private static final String EVENT_NAME_MALWARE_DETECT = "malware_detect";
        private static final String EVENT_NAME_MALWARE_CURED = "malware_cured";

        private static final String EVENT_NAME_HACKDEVICE_DETECT = "hackdevice_detect";
        private static final String EVENT_NAME_PROCESS_LIST = "process_list";
        private static final String EVENT_NAME_USER_LOGIN = "user_login";
        private static final String EVENT_NAME_DNS_HIJACK = "dns_hijack";
        private static final String EVENT_NAME_IMSI_FOR_DEVICE = "imsi_for_device";
        private static final String EVENT_NAME_SDK_COORDINATES = "sdk_coordinates";
        private static final String EVENT_NAME_MOB_APP_ACTION = "mob_application_action";
        private static final String EVENT_NAME_EMUL_DETECTION = "emul_detection";
        private static final String PROP_OBFUSCATE_PERSONAL_DATA = "obfuscate_personal_data";
        private boolean mEnableBasesUpdatedEvent;
        private boolean mEnablePhishingDetectEvent;
        private boolean mEnableInvalidCertificateDetectEvent;
        private boolean mEnableMalwareDetectEvent;
        private boolean mEnableMalwareCuredEvent;
        private boolean mEnableHackDeviceDetectEvent;
        private boolean mEnableProcessListEvent;
        private boolean mEnableUserLoginEvent;
        private boolean mEnableDnsHijackEvent;
        private boolean mEnableImsiForDeviceEvent;
        private boolean mEnableSdkCoordinatesEvent;
        private boolean mEnableMobAppActionEvent;
        private boolean mEnableEmulDetectionMessage;
        private boolean mObfuscatePersonalData;

        private String mConsumerId;

        /**
         * All fourteen keys are required. If the statistics object or any key is missing, or a
         * value cannot be read as a boolean, the JSONException becomes an IOException and the
         * whole config load fails.
         */
        private static Consumer fromJson(JSONObject consumerObject, String consumerId)
                throws IOException {
            Consumer consumer = new Consumer();
            consumer.mConsumerId = consumerId;
            try {
                JSONObject statisticsObject =
                        consumerObject.getJSONObject(FIELD_STATISTICS);
                consumer.mEnableBasesUpdatedEvent =
                        statisticsObject.getBoolean(EVENT_NAME_BASES_UPDATED);
                consumer.mEnablePhishingDetectEvent =
                        statisticsObject.getBoolean(EVENT_NAME_PHISHING_DETECT);
                consumer.mEnableInvalidCertificateDetectEvent =
                        statisticsObject.getBoolean(EVENT_NAME_INVALID_CERT_DETECT);
                consumer.mEnableMalwareDetectEvent =
                        statisticsObject.getBoolean(EVENT_NAME_MALWARE_DETECT);
                consumer.mEnableMalwareCuredEvent =
                        statisticsObject.getBoolean(EVENT_NAME_MALWARE_CURED);
                consumer.mEnableHackDeviceDetectEvent =
                        statisticsObject.getBoolean(EVENT_NAME_HACKDEVICE_DETECT);
                consumer.mEnableProcessListEvent =
                        statisticsObject.getBoolean(EVENT_NAME_PROCESS_LIST);
                consumer.mEnableUserLoginEvent =
                        statisticsObject.getBoolean(EVENT_NAME_USER_LOGIN);
                consumer.mEnableDnsHijackEvent =
                        statisticsObject.getBoolean(EVENT_NAME_DNS_HIJACK);
                consumer.mEnableImsiForDeviceEvent =
                        statisticsObject.getBoolean(EVENT_NAME_IMSI_FOR_DEVICE);
                consumer.mEnableSdkCoordinatesEvent =
                        statisticsObject.getBoolean(EVENT_NAME_SDK_COORDINATES);
                consumer.mEnableMobAppActionEvent =
                        statisticsObject.getBoolean(EVENT_NAME_MOB_APP_ACTION);
                consumer.mEnableEmulDetectionMessage =
                        statisticsObject.getBoolean(EVENT_NAME_EMUL_DETECTION);
                consumer.mObfuscatePersonalData =
                        statisticsObject.getBoolean(PROP_OBFUSCATE_PERSONAL_DATA);
                return consumer;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        @NotObfuscated
        boolean enableBasesUpdatedEvent() {
            return mEnableBasesUpdatedEvent;
        }

        @NotObfuscated
        boolean enablePhishingDetectEvent() {
            return mEnablePhishingDetectEvent;
        }

        @NotObfuscated
        boolean enableInvalidCertificateDetectEvent() {
            return mEnableInvalidCertificateDetectEvent;
        }

        @NotObfuscated
        boolean enableMalwareDetectEvent() {
            return mEnableMalwareDetectEvent;
        }

        @NotObfuscated
        boolean enableMalwareCuredEvent() {
            return mEnableMalwareCuredEvent;
        }

        @NotObfuscated
        boolean enableHackDeviceDetectEvent() {
            return mEnableHackDeviceDetectEvent;
        }

        @NotObfuscated
        boolean enableProcessListEvent() {
            return mEnableProcessListEvent;
        }

        @NotObfuscated
        boolean enableUserLoginEvent() {
            return mEnableUserLoginEvent;
        }

        @NotObfuscated
        boolean enableDnsHijackEvent() {
            return mEnableDnsHijackEvent;
        }

        @NotObfuscated
        boolean enableImsiForDeviceEvent() {
            return mEnableImsiForDeviceEvent;
        }

        @NotObfuscated
        boolean enableSdkCoordinatesEvent() {
            return mEnableSdkCoordinatesEvent;
        }

        @NotObfuscated
        boolean enabledMobApplicationActionEvent() {
            return mEnableMobAppActionEvent;
        }

        @NotObfuscated
        boolean enabledEmulDetectionMessage() {
            return mEnableEmulDetectionMessage;
        }


        @NotObfuscated
        boolean isObfuscatePersonalData() {
            return mObfuscatePersonalData;
        }

        @NotObfuscated
        String getConsumerId() {
            return mConsumerId;
        }
    }
}
