package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.mobile.listeners.ResultListener;

public interface SmsOutputConnection {
    /**
     * Encodes the parameter msg in an encoding defined by the implementer and sents it to
     * the given 'destination' number.
     */
    public void send(ResultListener flow, String destination, byte[] msg);
}
