package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;

import esec.lang.EsecRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cache of all registered ekeys (servers)
 * @see ServerCache
 *
 */

public class ServerCacheImpl implements ServerCache {
	
	/**
	 * Integer server id to ServerRecord; stays null until first access.
	 */
	private Hashtable _servers;
	private RecordManager recordManager;
	
	public synchronized Hashtable getServers() {
		if (_servers == null) {
			this.refresh();
		}
		return _servers;
	}
	
	/**
	 * Reloads the server cache from the stored records.
	 */
	public synchronized void refresh() {

		// A RecordException is only logged. The table is then left empty but non-null, so
		// getServers does not retry, and pull falls back to per-id queries.
		try {
			Log.debug(this, "Refreshing server cache.", null);
			// A new table replaces the old one, so references taken earlier from getServers keep
			// the old contents.
			_servers = new Hashtable();
			Vector v = recordManager.getAll(ServerRecord.class);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				ServerRecord server = (ServerRecord) e.nextElement();
				Integer id = new Integer(server.getServerId());
				_servers.put(id, server);
			}
		} catch (RecordException e) {
			Log.error(this, "Error on initing server cache.", e);
		}
	}
	
	/**
	 * Gets a ekey by ID
	 * 
	 * @param serverId
	 * @return ServerRecord with the server informantion
	 */
	public ServerRecord pull(int serverId) {
		// A miss falls back to a record query. Hashtable rejects null values, so an id with no
		// stored record is not cached and null is returned.
		Hashtable servers = getServers();
		try {
			Integer id = new Integer(serverId);
			ServerRecord result = (ServerRecord) servers.get(id);
			if (result == null) {
				result = (ServerRecord) recordManager
						.query(ServerRecord.class).where(ServerRecord.SERVER_ID)
						.eq(serverId).uniqueResult();
				if (result != null) {
					servers.put(id, result);
				}
			}
			return result;
		} catch (RecordException e) {
			throw new EsecRuntimeException("Trying to pull server " + serverId
					+ " on cache.", e);
		}
	}
	
	/**
	 * Replaces any entry with the same id in memory only; nothing is written to the record manager
	 * here.
	 */
	public void push(ServerRecord server) {
		Log.debug(this, "Push new server. " + server.getName() + "[" + server.getServerId() + "] " + server.getHttpUri(), null);
		Integer id = new Integer(server.getServerId());
		Hashtable servers = getServers();
		servers.put(id, server);
	}
	
	/**
	 * Enumerates the live table, not a copy.
	 */
	public Enumeration getAll() {
		return getServers().elements();
	}
	
	/**
	 * Inject dependencies.
	 */
	public void inject() {
		recordManager = CDI.inject(RecordManager.class);		
	}
	
}
