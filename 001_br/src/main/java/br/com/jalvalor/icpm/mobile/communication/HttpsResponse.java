package br.com.jalvalor.icpm.mobile.communication;

import java.io.InputStream;

/**
 * Reply to an HTTPS GET: its content length and type and the still-open stream of its body, which
 * the caller reads and closes.
 */
public class HttpsResponse {

    private final int contentLength;
    private final String contentType;
    private final InputStream inputStream;

    public HttpsResponse(int contentLength, String contentType, InputStream inputStream) {
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    /**
     * Length in bytes, or -1 when the server did not tell it.
     */
    public int getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

}
