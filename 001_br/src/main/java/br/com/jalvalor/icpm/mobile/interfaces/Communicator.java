package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.listeners.MessageHandler;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;

/**
 * Communication with the servers.
 */
public interface Communicator extends IBean {

    /**
     * Send a message and wait for the response, which will have to correlate
     * with this one with the same transaction ID. This response is identified
     * by the transaction ID and the type also supplied. All this operations are
     * delegated to the transport layer. The network listener will receive the
     * response.
     * 
     * @param message
     *            the message to be send to the server
     * @param transactionId
     *            the transaction ID
     * @param mode
     *            the send mode
     * @param respMsgType
     *            type of the message that must be received as a response, or 0
     *            if a response is not expected
     * @param listener
     *            the network listener
     */
    void send(Message message, int transactionId, SendMode mode, int respMsgType, NetworkListener listener);

    /**
     * Send a message quietly.
     * 
     * @param message
     *            The message to be sent.
     * @param serverId
     *            The server ID.
     */
    void sendQuietly(Message message, int serverId);

    /**
     * Request a document to the corresponding server.
     * 
     * @param type
     *            The document type
     * @param text
     *            The document text
     * @param resultListener
     *            The result listener
     */
    void requestDocument(final int type, final String text, ResultListener resultListener);

    /**
     * Register to receive messages from the server.
     * 
     * @param listener
     *            the message receiver
     * @param resultListener
     *            the result listener
     */
    void startPolling(MessageHandler listener, ResultListener resultListener);

    /**
     * Stops polling messages from the transport layer.
     */
    void stopPolling();

    /**
     * Send a message asynchronously. This operation is delegated to the
     * transport layer.
     * 
     * @param message
     *            the message to be send to the server
     * @param serverId
     *            the <code>Id</code> of the message destination
     * @param mode
     *            the send mode
     * @param transactionId
     *            the transaction ID
     * @param listener
     *            the network listener
     */
    void sendAsync(Message message, int serverId, SendMode mode, int transactionId, NetworkListener listener);

    /**
     * Resend a message. This operation is delegated to the transport layer.
     * 
     * @param message
     *            the message to be send to the server
     * @param documentId
     *            the Id of the document
     * @param mode
     *            the send mode
     * @param respMstType
     *            type of the message that must be received as a response
     * @param listener
     *            the network listener
     */
    void update(Message message, int documentId, SendMode mode, int respMstType, NetworkListener listener);

    /**
     * Takes the certificate as raw bytes; the outcome comes through listener, not a return value.
     */
    void importCertificate(byte[] certificadoEmViteStr, final ResultListener listener);

    /**
     * Takes a threat name; completion is reported through resultListener, not by return or
     * exception.
     */
    void registerKaspersky(String threatName, ResultListener resultListener);

    /**
     * Checks if the device is connected.
     * 
     * @return The connection state.
     */
    boolean isConnected();

}
