/*
 * Checks the message URLs UrlHelper builds for https and http bases and for auth modes 0 and 2,
 * and that auth mode 1 throws IllegalStateException.
 */
package br.com.jalvalor.icpm.mobile.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlHelperTest {

    @Test
    public void messageUrlFollowsSchemeAndAuthMode() {
        assertEquals("https://h/restful/gateway/messageV2/synch", UrlHelper.sendMessageUrl("https://h", 0, true));
        assertEquals("http://h/restful/gateway/message", UrlHelper.sendMessageUrl("http://h", 0, false));
        assertEquals("https://h/restful/gateway/kaspersky/message", UrlHelper.sendMessageUrl("https://h", 2, false));
        // The polling URL always uses https, even when built from an http base.
        assertEquals("https://h/restful/gateway/messages/retrieveV2", UrlHelper.receivePollingUrlV2("http://h"));
    }

    @Test(expected = IllegalStateException.class)
    public void unknownAuthModeIsRefused() {
        UrlHelper.sendMessageUrl("https://h", 1, false);
    }
}
