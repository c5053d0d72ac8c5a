package br.com.jalvalor.icpm.mobile.config;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ConfigRecord;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps every option in an array indexed by ordinal. It loads the array lazily on the first get or
 * set and writes each set through to the record manager.
 */
public class ConfigServiceImpl implements ConfigService {

    RecordManager recordManager;

    // Settings cache
    ConfigRecord[] values = new ConfigRecord[ConfigOption.size];

    // Whether the configurations were already loaded
    boolean loaded = false;

    /**
     * @see br.com.jalvalor.icpm.mobile.interfaces.ConfigService#get(br.com.jalvalor.icpm.mobile.config.ConfigOption)
     */
    @Override
    public String get(ConfigOption option) {
        load();
        // After load() every slot is filled, whichever branch ran, so this never sees a null
        // record.
        return values[option.ordinal].getValue();
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.interfaces.ConfigService#set(br.com.jalvalor.icpm.mobile.config.ConfigOption, java.lang.String)
     */
    @Override
    public void set(ConfigOption option, String value) {
        load();

        // The cache is updated before the save. If the save fails, the new value still holds until
        // the next refresh and the failure is only logged.
        values[option.ordinal].setValue(value);
        try {
            // Save
            recordManager.save(values[option.ordinal]);
        } catch (RecordException e) {
            Log.info(this, "Could not save the configuration", e);
        }
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.interfaces.ConfigService#refresh()
     */
    @Override
    public void refresh() {
        // This only marks the cache stale. The next get or set reloads from storage and discards
        // values whose save failed.
        loaded = false;
    }

    /**
     * Loads the stored configurations
     */
    private synchronized void load() {
        if (!loaded) {
            // The flag is set before loading, so a failed load is not retried. Defaults are used
            // until refresh() is called.
            loaded = true;
            try {
                // If the database is empty ...
                if (recordManager.count(ConfigRecord.class) == 0) {
                    Log.info(this,"Creating the database configurations");
                    // ... load the defaults into the object and save in the database
                    for (int i = 0; i < values.length; i++) {
                        loadDefault(i);

                        recordManager.save(values[i]);

                        // A row id of 0 means the save assigned none. Because the store was empty
                        // and records are saved in order, the count is the new row's position. For
                        // example, the first save gives a count of 1.
                        if (values[i].getRowId() == 0) {
                            // If the record was saved, and didnt get an id,
                            // set the rowId
                            int rowId = recordManager
                                    .count(ConfigRecord.class);
                            values[i].setRowId(rowId);
                        }
                    }
                } else {
                    // Else, load all values from the database
                    Log.info(this,"Loading the database configurations");
                    Vector result = recordManager.getAll(ConfigRecord.class);

                    Enumeration elements = result.elements();
                    while (elements.hasMoreElements()) {
                        try {
                            ConfigRecord record = (ConfigRecord) elements.nextElement();
                            // The stored key selects the slot. A key outside 0..27 throws and that
                            // record is skipped.
                            values[record.getKey()] = record;
                        } catch (ArrayIndexOutOfBoundsException me) {
                            // Ignore this
                        }
                    }

                    // Checks if all values were loaded. If some of the values were
                    // not
                    // set, it is presumed that these were added in later
                    // versions.
                    for (int i = 0; i < values.length; i++) {
                        // Options missing from storage get defaults here, but they are not saved
                        // until they are first set.
                        if (values[i] == null) {
                            // Load the default
                            loadDefault(i);
                        }
                    }
                }
            } catch (RecordException me) {
                Log.info(this,"Could not load configurations. Using defaults.", me);
                // All slots are reset, including any already read from storage before the failure.
                for (int i = 0; i < values.length; i++) {
                    // Get the default keys. Throws exception if the record key
                    // was not found.
                    loadDefault(i);
                }
            }
        }
    }

    private void loadDefault(int index) {
        values[index] = new ConfigRecord();
        values[index].setKey(index);
        values[index].setValue(ConfigOption.fromOrdinal(index).getDefaultValue());
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.interfaces.ConfigService#inject()
     */
    @Override
    public void inject() {
        // This must run before the first get or set; load() needs the record manager.
        recordManager = CDI.inject(RecordManager.class);
    }

}
