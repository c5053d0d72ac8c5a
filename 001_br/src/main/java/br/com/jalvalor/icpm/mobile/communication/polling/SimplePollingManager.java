/*
 * Polls every server in the cache for pending challenges on one background thread, started by
 * reallyStart and interrupted by reallyStop. Each pass sends one HTTP GET per server to the URL
 * from UrlHelper.receiveChallengeUrl. Non-empty responses go to challengeListener.onFinished and
 * exceptions go to onFailed. The thread waits ten seconds between passes and one second after a
 * failed server. An interrupt during either wait becomes a ThreadException, which ends the loop
 * and closes the connection.
 */
package br.com.jalvalor.icpm.mobile.communication.polling;

import br.com.jalvalor.icpm.mobile.communication.HttpOutputConnection;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;
import br.com.jalvalor.icpm.mobile.communication.UrlHelper;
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

import java.util.Enumeration;

public class SimplePollingManager extends BasePollingManager implements
        PollingManager {

    /**
     * Holds the single worker thread; reallyStop interrupts and clears it, so it is null before
     * the first start and after each stop.
     */
    private GetChallengeThread challengeThread;

    public SimplePollingManager(ConnectionFactory connectionFactory,
            ConfigService configService, ServerCache serverCache,
            RecordManager recordManager) {
        super(connectionFactory, configService, serverCache, recordManager);
    }

    @Override
    public void reallyStart(ResultListener resultListener) {
        challengeThread = new GetChallengeThread(serverCache);
        challengeThread.start();
        Log.trace(this, "Simple polling started!");
    }

    @Override
    public void reallyStop() {
        // The null check lets reallyStop run before any start, or twice in a row, without failing.
        if (challengeThread != null) {
            if (!challengeThread.isInterrupted())
                challengeThread.interrupt();
            challengeThread = null;
            Log.info(this, "Every get challenge thread was interrupted.");
        }
        Log.trace(this, "Simple polling stopped!");
    }

    private class GetChallengeThread extends EsecThread {

        private ServerCache serverCache;
        /**
         * Read once at construction, so every URL this thread builds keeps that user id until a
         * restart builds a new thread.
         */
        private final String userId;

        public GetChallengeThread(ServerCache serverCache) {
            this.serverCache = serverCache;
            this.userId = getUserId();
        }

        @Override
        public void execute() {
            // One connection serves all servers and all passes for the thread's whole life; it is
            // closed only in the finally block when execute ends.
            HttpOutputConnection outputConnection = connectionFactory
                    .getHttpOutputConnection();
            try {
                while (true) {
                    checkState();
                    // The server list is fetched again at the start of each pass, so cache changes
                    // are seen on the next pass.
                    Enumeration enumeration = serverCache.getAll();
                    while (enumeration.hasMoreElements()) {
                        ServerRecord server = (ServerRecord) enumeration
                                .nextElement();
                        try {
                            String url = UrlHelper.receiveChallengeUrl(
                                    server.getHttpUri(), userId);
                            if (Log.isDebugEnabled()) {
                                Log.debug(this,
                                        "[" + getUserId()
                                                + "] Get challenge on url '"
                                                + url + "'.", null);
                            }
                            // Monitored...
                            long monitorId = PerformanceMonitor.start(this, "get challenge to download message");
                            // The GET is timed between PerformanceMonitor.start and finish; if
                            // sendGet throws, finish is skipped and control goes to the catch
                            // below.
                            NetworkMessage networkMessage = outputConnection.sendGet(url);
                            PerformanceMonitor.finish(this,monitorId);
                            // ...finished.
                            checkState();
                            // A null message, null body, null bytes or a zero-length byte array
                            // all mean nothing to receive: they are only logged, and the listener
                            // is not called.
                            if (networkMessage == null
                                    || networkMessage.body == null
                                    || networkMessage.body.bytes == null
                                    || networkMessage.body.bytes.length == 0) {
                                // Nothing to receive in the server
                                if (Log.isDebugEnabled()) {
                                    Log.debug(this,
                                            "["
                                                    + getUserId()
                                                    + "] 0 messages on the server "
                                                    + server.getHttpUri()
                                                    + ".");
                                }
                            } else {
                                // The shared connection is passed along with the server and
                                // response while it is still open.
                                challengeListener.onFinished(outputConnection,server, networkMessage);
                            }
                        } catch (Exception e) {
                            checkState();
                            challengeListener.onFailed(new EsecRuntimeException(
                                    "Error on simple polling in the server '"
                                            + server.getHttpUri()
                                            + "' with user "
                                            + SimplePollingManager.this.getUserId()
                                            + ".", e));
                            // Object.wait must be called while holding this object's monitor, or
                            // it throws IllegalMonitorStateException.
                            synchronized (this) {
                                try {
                                    this.wait(1000);
                                } catch (InterruptedException ie) {
                                    Log.error(
                                            this,
                                            "["
                                                    + getUserId()
                                                    + "] GetChallengeThread was interrupted on waiting.",
                                            ie);
                                    // Turning the interrupt into a ThreadException takes control
                                    // out of both loops to the handler below, which is how
                                    // reallyStop's interrupt ends the thread.
                                    throw new ThreadException(
                                            "The wait() was interrupted", ie);
                                }
                            }
                        }
                    }
                    checkState();
                    synchronized (this) {
                        try {
                            this.wait(10 * 1000);
                        } catch (InterruptedException ie) {
                            Log.error(
                                    this,
                                    "["
                                            + getUserId()
                                            + "] GetChallengeThread was interrupted on waiting.",
                                    ie);
                            throw new ThreadException(
                                    "The wait() was interrupted", ie);
                        }
                    }
                }
            } catch(ThreadException e){
               Log.info(this, "GetChallengeThread to stopped.");
            } finally {
                // Runs on every exit from execute, including unexpected exceptions, so the
                // connection is closed when the thread ends.
                if( outputConnection != null ){
                    outputConnection.close();
                }
            }
        }
    }

    /**
     * Failures in this manager are reported through challengeListener.onFailed inside the thread,
     * so this hook has no work to do.
     */
    @Override
    protected void onPollingError(ServerRecord server, Exception e) {
        // Polling errors are not handled here
    }

}
