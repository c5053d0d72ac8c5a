package br.com.jalvalor.icpm.mobile.exceptions;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.communication.NetworkMessage;

public class NetworkServerException extends NetworkException {

    private static final long serialVersionUID = 1L;

    private final NetworkMessage response;
    private final int errorCode;
    private final String url;

    /**
     * Filled by the first successful decode in getResponseMessage. It stays null while decoding
     * keeps failing.
     */
    private Message _responseMessage = null;

    /**
     * @param errorCode HTTP Error Code
     * @param url Requisition URL
     * @param response Response (@see getResponseMessage)
     */
    public NetworkServerException(int errorCode, String url, NetworkMessage response) {
        // The message includes the response's string form, which may be long.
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
     * Reqisition Url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Response. It is binary so it can have any byte array as a content, even
     * a java object serialized.
     */
    public NetworkMessage getResponse() {
        return response;
    }

    /**
     * Code of a {@link FaultResponseBody}, or -1 if it can not be read
     */
    public int getFaultCode() {
        // Any failure yields -1: a decode error, a missing body, or a body that is not a
        // FaultResponseBody.
        int i = -1;
        try {
            i = ((FaultResponseBody) getResponseMessage().getBody()).getFaultCode().getValue();
        } catch (Exception e) {}
        return i;
    }

    /**
     * True only when the response decodes without throwing. Decode errors are swallowed here,
     * unlike in getResponseMessage.
     */
    public boolean isValidMessage() {
        boolean z = false;
        try {
            if (getResponseMessage() != null) {
                z = true;
            }
        } catch (Exception e) {}
        return z;
    }

    /**
     * Decodes lazily and caches the result. Codec exceptions propagate to the caller.
     */
    public Message getResponseMessage() {
        if (_responseMessage == null) {
            MessageCodec codec = new MessageCodec();
            Message decoded = codec.decode(response.body.bytes);
            codec.decodeBody(decoded);
            _responseMessage = decoded;
        }
        return _responseMessage;
    }

}
