package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;

/**
 * Class that manages the app config options.
 */
public interface ConfigService extends IBean {

    /**
     * Set a config value.
     * 
     * @param option
     *            Option name.
     * @param value
     *            Option value.
     */
    void set(ConfigOption option, String value);

    /**
     * Get a config value.
     * 
     * @param option
     *            Option name.
     * 
     * @return Option value or null if none was found.
     */
    String get(ConfigOption option);

    /**
     * Refreshes the cache values stored in the session config.
     */
    void refresh();

}
