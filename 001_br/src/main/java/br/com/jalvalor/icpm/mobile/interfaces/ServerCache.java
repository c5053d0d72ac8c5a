package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;

import java.util.Enumeration;

/**
 * Server cache.
 */
public interface ServerCache extends IBean {

    /**
     * Push a server to the cache.
     * 
     * @param server
     *            Server to be pushed to the cache.
     */
    void push(ServerRecord server);

    /**
     * Pulls a server from the cache.
     * 
     * @param serverId
     *            Server ID
     * @return The server record.
     */
    ServerRecord pull(int serverId);

    /**
     * Called after saving ServerRecord rows so that cached entries match the database.
     */
    void refresh();

    /**
     * A raw Enumeration, so callers cast each element.
     */
    Enumeration getAll();
}
