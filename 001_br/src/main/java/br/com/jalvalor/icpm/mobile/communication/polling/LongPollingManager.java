/*
 * Long-polls every active server in the cache, keeping one BlockThread per server in a table keyed
 * by server id. Each thread repeatedly makes an HTTP Basic request for messages. A 200 reply
 * switches the record's URI to https and is parsed. Otherwise, for a non-https URI, the thread
 * fetches a challenge and hands it to the shared ChallengeListener. Errors are turned into a
 * status code and reported to the listener, and the thread then pauses before retrying. reallyStop
 * interrupts all threads, onPollingError ends one, and refresh re-reads the cache and starts
 * threads for servers that have none.
 */
package br.com.jalvalor.icpm.mobile.communication.polling;

import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;
import br.com.jalvalor.icpm.mobile.communication.UrlHelper;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkClientException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.ConnectionFactory;
import br.com.jalvalor.icpm.mobile.util.PerformanceMonitor;

import esec.lang.EsecRuntimeException;
import esec.lang.EsecThread;
import esec.lang.ThreadException;
import esec.util.ResourceBundle;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;

/**
 * Implements the start and stop hooks of BasePollingManager with one thread per server.
 */
public class LongPollingManager extends BasePollingManager implements
		PollingManager {

	/*
	 * Fields
	 */
	private ResultListener listener;

	/*
	 * Private fields
	 */
	private  Hashtable threads;

	/*
	 * Constructors
	 */
	public LongPollingManager(ConnectionFactory connectionFactory,
			ConfigService configService, ServerCache serverCache,
			RecordManager recordManager) {
		
		super(connectionFactory, configService, serverCache, recordManager);
		
		this.threads = new Hashtable();
		
	}

	/*
	 * BasePollingManager abstract methods
	 */
	public void reallyStart(ResultListener listener) {
		// Stored so BlockThreads can report per-server failures through onFailed.
		this.listener = listener;

		createBlockThreads();

		Log.info(this, "Long polling started!");
	}

	/**
	 * Shares its lock with createBlockThreads, so stopping and creating threads cannot interleave.
	 */
	public synchronized void reallyStop() {
		if (threads != null) {
			Enumeration threadsEnumeration = threads.elements();

			while (threadsEnumeration.hasMoreElements()) {
				BlockThread currentThread = (BlockThread) threadsEnumeration.nextElement();
				currentThread.interrupt();
				// Each interrupted thread is removed by server id, so a later createBlockThreads
				// starts a fresh one.
				threads.remove(Integer.valueOf(currentThread.getServerRecord().getServerId()));
			}

			Log.info(this, "Every block thread was interrupted.");
		}

		Log.info(this, "Long polling stopped!");
	}

	/**
	 * Stops only the failing server's thread; a later refresh recreates it if the server is still
	 * active.
	 */
	protected void onPollingError(ServerRecord serverRecord, Exception e) {
		finishBlockThread(serverRecord);
	}

	/**
	 * After the cache reloads, threads are created for new servers and existing threads receive
	 * the updated records.
	 */
	public void refresh() {
		super.refresh();
		createBlockThreads();
	}

	// Private Multithread

	// Synchronized with reallyStop: a flow's thread (refresh, as a handshake does) and the main
	// thread (restart, as Home does) may reach here at once, and must not start two threads for
	// one server.
	private synchronized void createBlockThreads() {
		BlockThread newBlockThread = null;
		Enumeration records = this.serverCache.getAll();
		while (records.hasMoreElements()) {
			ServerRecord record = (ServerRecord) records.nextElement();
			
			// Inactive servers are skipped, but a thread already running for such a server is not
			// stopped here.
			if (!record.getActive()) {
				if (Log.isTraceEnabled())
					Log.trace(this, "[" + getUserId() + "] I will not block on the server " + record.getServerId());
				continue;
			}
			
			Integer key = record.getServerId();
			// A new thread starts when the server has none or its thread was interrupted.
			// Otherwise the running thread just receives the fresh record.
			if (!this.threads.containsKey(key) || ((BlockThread) this.threads.get(key)).isInterrupted()) {
				newBlockThread = new BlockThread(record);
				newBlockThread.setName(newBlockThread.getId() + "-LongPollingThread-" + record.getName());
				newBlockThread.start();
				
				this.threads.put(key, newBlockThread);
				
			} else {
				((BlockThread) this.threads.get(key)).refresh(record);
				
			}
		}
	}

	/**
	 * Not synchronized, unlike createBlockThreads and reallyStop.
	 */
	private void finishBlockThread(ServerRecord serverRecord) {
		BlockThread blockThread = this.getBlockThread(serverRecord);
	
		if (blockThread != null) {
			blockThread.interrupt();
			this.threads.remove(Integer.valueOf(serverRecord.getServerId()));
		}
	}

	private BlockThread getBlockThread(ServerRecord serverRecord) {
		return (BlockThread) this.threads.get(Integer.valueOf(serverRecord.getServerId()));
	}
	
	// Private MultiThread
	private class BlockThread extends EsecThread {

		private ServerRecord serverRecord;
		/**
		 * Captured once at construction, so a changed user id reaches polling only through new
		 * threads.
		 */
		private final String userId;

		// Constructors
		BlockThread(ServerRecord serverRecord) {
			this.serverRecord = serverRecord;
			this.userId = getUserId();
		}

		// EsecThread Interface Methods
		public void execute() {
			// Each thread owns its own connection, which is closed in the finally block when the
			// thread ends.
			HttpOutputConnection out = connectionFactory.getHttpOutputConnection();

			try {
				while (true) {
					// One second of delay before every poll, including right after a 200 reply.
					sleep(1000L);
					checkState();
					
					try {
						String checkChallengeUrl = UrlHelper.waitForChallengeUrl(serverRecord.getHttpUri(), userId);
						String retrieveMessageUrl = UrlHelper.receivePollingUrlV2(serverRecord.getHttpUri());
						// Authenticates with HTTP Basic, using the user id and the configured
						// random password.
						NetworkMessage nwMessage = out.sendHttpBasic(retrieveMessageUrl, userId, configService.get(ConfigOption.RANDOM_PASSWORD), null);
	
						// A null reply is handled like a 404 from the server.
						if (nwMessage == null) {
							throw new NetworkServerException(404,	serverRecord.getHttpUri(), null);
						
						} else if (nwMessage.statusCode == 200) {
							// A 200 reply upgrades the shared record to https; from then on the
							// challenge path below is skipped.
							updateServerUri();
							
							byte[] messagesData = nwMessage.body.bytes;
							parseRetrieveMessageResponse(serverRecord, messagesData);
							
							continue;
						}
						
						// The challenge path runs only when the URI lacks "https", so after an
						// upgrade a non-200 reply just leads to the next poll.
						if (!this.serverRecord.getHttpUri().contains("https")) {
							long id = PerformanceMonitor.start(this, "get challenge to download message");
							NetworkMessage result = out.sendGet(checkChallengeUrl);
							PerformanceMonitor.finish(this, id);
								
							checkState();
								
							// An empty or missing challenge body means the server holds no
							// messages.
							if ((result != null) && (result.body != null) && (result.body.bytes != null) && (result.body.bytes.length != 0))
								challengeListener.onFinished(out, serverRecord, result);
	
							else {
								if (Log.isDebugEnabled())
									Log.debug(this, "[" + getUserId() + "] 0 messages on the server " + serverRecord.getHttpUri());
							}
							
						}
						
					} catch (Exception e) {
						// A poll that stop() cut short (another server's thread stops them all when
						// its messages come) is no failure of this server.
						checkState();
						// Falls back to 404 when no code can be taken from the exception.
						int statusCode = 404;
						
						if (e instanceof NetworkException) {
							if (e instanceof NetworkServerException)
								statusCode = ((NetworkServerException) e).getErrorCode();
							else if (e instanceof NetworkClientException)
								statusCode = ((NetworkClientException) e).getErrorCode();
							else
								try {
									// Other NetworkExceptions carry the JSON reply as their
									// message; if parsing fails, the code stays 404.
									statusCode = getStatus(e.getMessage().getBytes());
								} catch (JSONException e1) {
								}
							
							// 599 is never reported. For example, 411 gives the
							// cannot-authenticate text and 500 gives the generic text with the
							// code inserted.
							if (statusCode != 599 && listener != null) {
								String serverRecordName = serverRecord.getName();
								String message;
								
								switch (statusCode) {
									case 404:
										message = ResourceBundle.get("general.error.server_unavailable", serverRecordName);
										
										break;
										
									case 411:
										message = ResourceBundle.get("internal_error.message.cant_authenticate_message");
										
										break;
										
									default:
										message = ResourceBundle.get("internal_error.message.fault_response_message", Integer.valueOf(statusCode));
									
										break;
								
								}
								
								String serverType = serverRecord.getServerId() == 0 ? "MCC" : "MSS";
								// Produces text such as "<message> statusCode: 404; serverType:
								// MSS"; server id 0 is labelled MCC.
								listener.onFailed(new Exception(String.format("%s statusCode: %d; serverType: %s", message, Integer.valueOf(statusCode), serverType)));
							}
							
							if (listener == null)
								Log.warn(this, "Long polling listener is null, this is a bug.");
							
						} else {
							// Non-network errors go to the shared listener, which refreshes the
							// cache; this thread stays in the table and keeps polling.
							challengeListener.onFailed(new EsecRuntimeException("Error on long polling in the server '"+ serverRecord.getHttpUri() + "' with user "+ getUserId() + ".", e));
	
						}
						
						checkState();
						
						synchronized (this) {
							try {
								// With the sleep at the top of the loop, an error delays the next
								// poll by about two seconds.
								wait(1000L);

							} catch (InterruptedException e1) {
								Log.info(this, "[" + getUserId() + "] BlockThread was interrupted on waiting.", e1);
								
								throw new ThreadException("The wait() was interrupted", e1);
								
							}
						}
					}
				}

			} catch (ThreadException te) {
				Log.info(this, "Block Thread to '" + serverRecord.getHttpUri() + "' stopped.");

			} catch (InterruptedException e) {
				Log.info(this, "Block Thread to '" + serverRecord.getHttpUri() + "' stopped.");
			
			} finally {
				if (out != null)
					out.close();

			}
		}
		
		private void updateServerUri() {
			if (this.serverRecord.getHttpUri().startsWith("http://")) {
				this.serverRecord.setHttpUri("https://" + this.serverRecord.getHttpUri().substring("http://".length()));
			}
		}

		/**
		 * Called by createBlockThreads so the running thread uses the latest record from the
		 * cache.
		 */
		public void refresh(ServerRecord serverRecord) {
			this.serverRecord = serverRecord;
		}
		
		public ServerRecord getServerRecord() {
			return this.serverRecord;
		}
	}

}
