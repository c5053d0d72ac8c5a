package br.com.jalvalor.icpm.mobile.exceptions;

import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;

/**
 * The server answered with an HTTP client error (4xx).
 */
public class NetworkClientException extends NetworkException {

    private static final long serialVersionUID = 1L;

    private final NetworkMessage response;
    private final int errorCode;
    private final String url;

    /**
     * @param errorCode HTTP Error Code
     * @param url Requisition URL
     * @param response Response; may be null
     */
    public NetworkClientException(int errorCode, String url, NetworkMessage response) {
        super("HTTP error code " + errorCode + " for url \"" + url + "\" with response body:\n" + response);
        this.response = response;
        this.errorCode = errorCode;
        this.url = url;
    }

    /**
     * HTTP Error Code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Requisition Url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Response, or null when none was read.
     */
    public NetworkMessage getResponse() {
        return response;
    }

}
